/*
 * Holds the crop box as four mutable coordinates shared by the whole app, with width as right
 * minus left and height as bottom minus top.
 */
package mobi.quarador.music.standard.cropper.cropoverlay.edge;

/**
 * The four edges of the crop box, in the overlay's pixels. CropOverlayView sets them.
 */
public enum Edge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    public float coordinate;

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
