/*
 * Keeps the crop box in the shared Edge coordinates and draws it. The constructor sets a square of
 * the display width so the box exists before layout, and onSizeChanged then resizes it to the
 * laid-out view. onDraw reads the four edges to draw the border and, when enabled, two vertical
 * and two horizontal lines at the thirds. getImageBounds turns the same edges into an integer
 * Rect, with the same signature as PhotoView.ImageBoundsListener's method.
 */
package mobi.quarador.music.standard.cropper.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import mobi.quarador.music.standard.cropper.cropoverlay.edge.Edge;

/**
 * Draws the crop box over the photo: the whole (square) view, with rule-of-thirds guidelines
 * while they are on. Until it is laid out, the box is the square of the screen's width, the size
 * the compose screen gives its preview.
 */
public class CropOverlayView extends View {
    private final Paint borderPaint = new Paint();
    private final Paint guidelinePaint = new Paint();
    private boolean guidelines = true;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        // Half-transparent white (alpha 0x80 in ARGB), so the guidelines stay fainter than the
        // solid border.
        guidelinePaint.setColor(0x80FFFFFF);
        guidelinePaint.setStrokeWidth(1);
        int side = getResources().getDisplayMetrics().widthPixels;
        setEdges(side, side);
    }

    /**
     * The Edge values are static, so every overlay writes the same four numbers, and the last view
     * constructed or sized sets the box for all readers.
     */
    private static void setEdges(int width, int height) {
        Edge.LEFT.coordinate = 0;
        Edge.TOP.coordinate = 0;
        Edge.RIGHT.coordinate = width;
        Edge.BOTTOM.coordinate = height;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setEdges(w, h);
    }

    /** The crop box. */
    public Rect getImageBounds() {
        // Casting truncates the float edges, but only whole pixel values are ever stored here, so
        // nothing is lost.
        return new Rect((int) Edge.LEFT.coordinate, (int) Edge.TOP.coordinate,
                (int) Edge.RIGHT.coordinate, (int) Edge.BOTTOM.coordinate);
    }

    public void setGuidelines(boolean guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = Edge.LEFT.coordinate;
        float top = Edge.TOP.coordinate;
        float right = Edge.RIGHT.coordinate;
        float bottom = Edge.BOTTOM.coordinate;
        if (guidelines) {
            float thirdWidth = Edge.getWidth() / 3;
            float thirdHeight = Edge.getHeight() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(left + thirdWidth * i, top, left + thirdWidth * i, bottom, guidelinePaint);
                canvas.drawLine(left, top + thirdHeight * i, right, top + thirdHeight * i, guidelinePaint);
            }
        }
        // Drawn last so the border lies over the ends of the guidelines.
        canvas.drawRect(left, top, right, bottom, borderPaint);
    }
}
