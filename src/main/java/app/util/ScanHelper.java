package app.util;

import android.content.Intent;

/**
 * Builds the request for an installed barcode scanner app (the ZXing scan intent) and reads the
 * scanned text from its answer.
 */
public abstract class ScanHelper {
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    public static Intent createIntent(String prompt) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra("PROMPT_MESSAGE", prompt);
        return intent;
    }

    /**
     * The scanned text, or null when there is none.
     */
    public static String parseResult(Intent data) {
        return data == null ? null : data.getStringExtra("SCAN_RESULT");
    }
}
