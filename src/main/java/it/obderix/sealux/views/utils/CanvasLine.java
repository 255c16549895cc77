package it.obderix.sealux.views.utils;

/**
 * A segment on a canvas; its end points are replaced on each set.
 */
public class CanvasLine {
    private CanvasCoordinates start = new CanvasCoordinates(0, 0);
    private CanvasCoordinates end = new CanvasCoordinates(0, 0);

    public void setStartXY(int x, int y) {
        start = new CanvasCoordinates(x, y);
    }

    public void setEndXY(int x, int y) {
        end = new CanvasCoordinates(x, y);
    }

    public CanvasCoordinates getStartXY() {
        return start;
    }

    public CanvasCoordinates getEndXY() {
        return end;
    }
}
