// Stand-in for com.github.sujithkanna:smileyrating (SmileRating; not served by any registry here): a row of five
// faces, TERRIBLE to GREAT, that the user taps to pick one; only the members the app calls.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmileRating extends View {
    public static final int NONE = -1;
    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    private static final int[] COLOURS = {
            Color.rgb(229, 57, 53), Color.rgb(251, 140, 0), Color.rgb(253, 216, 53),
            Color.rgb(124, 179, 66), Color.rgb(67, 160, 71)};
    private final String[] names = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedSmile = NONE;
    private boolean indicator;
    private OnSmileySelectionListener listener;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getSelectedSmile() {
        return selectedSmile;
    }

    public void setSelectedSmile(int smile) {
        selectedSmile = smile >= TERRIBLE && smile <= GREAT ? smile : NONE;
        invalidate();
    }

    /** When set, the faces are shown only and taps do not change the selection. */
    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setNameForSmile(int smile, int stringRes) {
        setNameForSmile(smile, getResources().getString(stringRes));
    }

    private void setNameForSmile(int smile, String name) {
        names[smile] = name;
        invalidate();
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }

    /**
     * A tap picks a face by fifths of the width with no dragging or sliding animation as in the
     * library, e.g. lifting at x 130 on a 500 px view gives 130*5/500 = 1, BAD.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || getWidth() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int smile = Math.max(TERRIBLE, Math.min(GREAT, (int) (event.getX() * 5 / getWidth())));
            boolean reselected = smile == selectedSmile;
            setSelectedSmile(smile);
            if (listener != null) listener.onSmileySelected(smile, reselected);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * A coloured circle and a name stand for each face instead of the library's drawn smileys.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / 5f;
        float radius = Math.min(cell, getHeight()) * 0.3f;
        paint.setTextSize(radius * 0.7f);
        for (int i = TERRIBLE; i <= GREAT; i++) {
            paint.setColor(COLOURS[i]);
            paint.setAlpha(i == selectedSmile || selectedSmile == NONE ? 255 : 90);
            float cx = cell * i + cell / 2;
            canvas.drawCircle(cx, radius + 4, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(names[i], cx, radius * 2 + radius * 0.9f, paint);
        }
    }
}
