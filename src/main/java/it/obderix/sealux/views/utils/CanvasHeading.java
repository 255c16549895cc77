/*
 * Holds a text and its anchor point; setCoordinates replaces the point with a new object, so a
 * point fetched earlier keeps its old values.
 */
package it.obderix.sealux.views.utils;

/**
 * A text drawn on a canvas at its anchor point.
 */
public class CanvasHeading {
    private String heading;
    private CanvasCoordinates coordinates = new CanvasCoordinates(0, 0);

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getHeading() {
        return heading;
    }

    public void setCoordinates(int x, int y) {
        coordinates = new CanvasCoordinates(x, y);
    }

    public CanvasCoordinates getCoordinates() {
        return coordinates;
    }
}
