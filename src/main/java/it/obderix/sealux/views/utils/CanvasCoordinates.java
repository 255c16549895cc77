package it.obderix.sealux.views.utils;

/**
 * A point on a canvas, in pixels.
 */
public class CanvasCoordinates {
    private int x;
    private int y;

    public CanvasCoordinates(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getCood_X() {
        return x;
    }

    public int getCood_Y() {
        return y;
    }
}
