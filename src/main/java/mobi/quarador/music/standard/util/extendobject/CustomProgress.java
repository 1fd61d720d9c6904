/*
 * Draws a solid red bar from the left edge whose width is progress's share of the total; either
 * setter redraws the view, so values can change mid-recording.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The Camera tab's recording bar: filled from the left by progress out of the total.
 */
public class CustomProgress extends View {
    private final Paint paint = new Paint();
    private int mTotalProgress = 100;
    private int progress;

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setmTotalProgress(int totalProgress) {
        mTotalProgress = totalProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Progress is capped at the total, so the bar never overflows. Example: width 200 with
        // progress 30 of 100 gives a 60-pixel bar, and progress 150 gives the full 200.
        canvas.drawRect(0, 0, getWidth() * Math.min(progress, mTotalProgress) / (float) mTotalProgress,
                getHeight(), paint);
    }
}
