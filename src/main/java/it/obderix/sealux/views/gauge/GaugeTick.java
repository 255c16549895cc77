package it.obderix.sealux.views.gauge;

import it.obderix.sealux.views.utils.CanvasCoordinates;
import it.obderix.sealux.views.utils.CanvasGeometry;
import it.obderix.sealux.views.utils.CanvasHeading;
import it.obderix.sealux.views.utils.CanvasLine;

public class GaugeTick {

    private CanvasCoordinates center;
    /**
     * This object is reused across builds; each build overwrites its endpoints in place.
     */
    private CanvasLine line = new CanvasLine();
    /**
     * This is null unless build ran with text; GaugeView checks for null before drawing a label.
     */
    private CanvasHeading heading = null;
    private float angle;
    private int lineSize;
    private int startRadius;
    private String text;
    private int textDist;

    /**
     * Class constructor
     */
    public GaugeTick() {
    }

    /**
     * Function to set the center around which calculate the new coordinates
     *
     * @param center
     */
    public void setCenter(CanvasCoordinates center) {
        this.center = center;
    }

    /**
     * Function to set the rotation angle
     *
     * @param angle
     */
    public void setAngle(float angle) {
        // The angle takes the same 90 degree offset as GaugeCover, so ticks line up with the arc
        // drawn there.
        this.angle = angle + 90;
    }

    /**
     * Function to set the lenght of the line that will represent the tick
     *
     * @param size
     */
    public void setLineSize(int size) {
        this.lineSize = size;
    }

    /**
     * Function to set from where start the line
     *
     * @param radius
     */
    public void setStartRadius(int radius) {
        this.startRadius = radius;
    }


    /**
     * Function to get the tick as a CanvasLine
     *
     * @return The tick line
     */
    public CanvasLine getLine() {
        return line;
    }

    /**
     * Function to get the inner text
     *
     * @return The inner text
     */
    public CanvasHeading getHeading() {
        return this.heading;
    }

    /**
     * Function to set the text to print
     *
     * @param text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Funciton to set the distance from the text and the line of the tick
     *
     * @param dist
     */
    public void setTextDist(int dist) {
        this.textDist = dist;
    }

    /**
     * Function that perform the calulation to find the coordinate and prepare the drawing elements
     */
    public void build() {
        // center must be set before build. The line is always computed; the label is computed only
        // when text is set.
        double radianAngle = CanvasGeometry.getRadianAngle(this.angle);

        // The tick runs radially from startRadius to startRadius + lineSize along the angle. For
        // example, radius 160 and size 20 give a segment from 160 to 180.
        line.setStartXY(CanvasGeometry.calculateX(this.center.getCood_X(), this.startRadius, radianAngle), CanvasGeometry.calculateY(this.center.getCood_Y(), this.startRadius, radianAngle));
        line.setEndXY(CanvasGeometry.calculateX(this.center.getCood_X(), this.startRadius + this.lineSize, radianAngle), CanvasGeometry.calculateY(this.center.getCood_Y(), this.startRadius + this.lineSize, radianAngle));

        // The label sits textDist beyond the outer end of the tick on the same ray. With no text
        // the previous heading is kept.
        if (this.text != null) {
            this.heading = new CanvasHeading();
            heading.setHeading(this.text);
            heading.setCoordinates(CanvasGeometry.calculateX(this.center.getCood_X(), this.startRadius + this.lineSize + this.textDist, radianAngle), CanvasGeometry.calculateY(this.center.getCood_Y(), this.startRadius + this.lineSize + this.textDist, radianAngle));
        }
    }


}
