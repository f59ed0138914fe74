// Stand-in for com.jaedongchicken:ytplayer (YoutubePlayerView; not served by any registry here, and playing a
// video needs the network): it records the video it was given and whether it plays, and draws a plain frame.
package com.jaedongchicken.ytplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jaedongchicken.ytplayer.model.YTParams;

public class YoutubePlayerView extends View {

    public enum STATE { UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE }

    public interface YouTubeListener {
        void onReady();

        void onStateChange(STATE state);

        void onPlaybackQualityChange(String quality);

        void onPlaybackRateChange(String rate);

        void onError(String error);

        void onApiChange(String change);

        void onCurrentSecond(double second);

        void onDuration(double duration);

        void logs(String log);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String videoId;
    private YouTubeListener listener;
    private STATE state = STATE.NONE;

    public YoutubePlayerView(Context context) {
        this(context, null);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Gives the player a 16:9 height for the screen width. */
    public void setAutoPlayerHeight(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = width * 9 / 16;
            setLayoutParams(params);
        }
    }

    public void initialize(String videoId, YTParams params, YouTubeListener listener) {
        this.videoId = videoId;
        this.listener = listener;
        setState(STATE.CUED);
        // The listener hears the CUED state change and then onReady synchronously, before
        // initialize returns. The library's player reports readiness only later, once its embedded
        // YouTube page has loaded.
        if (listener != null) listener.onReady();
    }

    public void play() {
        setState(STATE.PLAYING);
    }

    public void setWhiteBackgroundColor() {
        setBackgroundColor(Color.WHITE);
    }

    public void onDestroy() {
        videoId = null;
        listener = null;
        state = STATE.NONE;
    }

    public String getVideoId() {
        return videoId;
    }

    private void setState(STATE state) {
        this.state = state;
        if (listener != null) listener.onStateChange(state);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.rgb(60, 60, 60));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (videoId == null) return;
        paint.setColor(Color.WHITE);
        float h = getHeight() / 4f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        android.graphics.Path triangle = new android.graphics.Path();
        triangle.moveTo(cx - h / 2, cy - h / 2);
        triangle.lineTo(cx + h / 2, cy);
        triangle.lineTo(cx - h / 2, cy + h / 2);
        triangle.close();
        canvas.drawPath(triangle, paint);
    }
}
