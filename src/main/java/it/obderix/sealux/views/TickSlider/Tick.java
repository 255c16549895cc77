/*
 * Places a vertical tick mark at a fractional horizontal position across a canvas, centred
 * vertically, with an optional text label below it; the setters only store values, and build()
 * must run after them to compute the line and heading coordinates.
 */
package it.obderix.sealux.views.TickSlider;

import it.obderix.sealux.views.utils.CanvasHeading;
import it.obderix.sealux.views.utils.CanvasLine;

public class Tick {
    private int offset;
    private int lineSize;
    private float percentage; //in range [0;1]
    private int canvasW, canvasH;
    private CanvasLine line = new CanvasLine();
    private CanvasHeading heading = null;
    private String text;
    private int textDist;

    public Tick() { }

    public void setOffset(int offset) { this.offset = offset; }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public void setPosPerc(float percentage) {
        this.percentage = percentage;
    }

    public void setCanvasDimension(int w, int h) {
        canvasW = w;
        canvasH = h;
    }

    public CanvasLine getLine() {
        return line;
    }

    public CanvasHeading getHeading() {
        return heading;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextDist(int distance) {
        textDist = distance;
    }

    public void build() {
        // With canvasH 100 and lineSize 20 the line runs from y 40 to y 60; x is percentage times
        // canvasW, truncated, plus offset.
        line.setStartXY((int)(percentage * canvasW) + offset, canvasH - (canvasH / 2 + lineSize/2));
        line.setEndXY((int)(percentage * canvasW) + offset, canvasH - canvasH / 2 + lineSize/2);
        // Without text no heading is created here, so getHeading() can return null.
        if (text != null) {
            heading = new CanvasHeading();
            heading.setHeading(text);
            //must match line position.
            heading.setCoordinates((int)(percentage*canvasW) + offset, canvasH - canvasH/2 + lineSize/2 + textDist);
        }
    }

}
