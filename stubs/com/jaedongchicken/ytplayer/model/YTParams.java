// Stand-in for com.jaedongchicken:ytplayer (YouTube player parameters; not served by any registry here).
package com.jaedongchicken.ytplayer.model;

public class YTParams {
}
