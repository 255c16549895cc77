package it.obderix.sealux.views.gauge;

import it.obderix.sealux.views.utils.CanvasCoordinates;
import it.obderix.sealux.views.utils.CanvasGeometry;
import it.obderix.sealux.views.utils.CanvasHeading;

public class GaugeText {
    /**
     * This stays null until build runs with non-null text, so callers must allow for null.
     */
    private CanvasHeading heading = null;

    private CanvasCoordinates center;
    private float angle;
    private String text;
    private int startRadius;

    /**
     * Function to set the center
     *
     * @param center
     */
    public void setCenter(CanvasCoordinates center) {
        this.center = center;
    }

    /**
     * Function to set the angle degrees respect the center
     *
     * @param angle
     */
    public void setAngle(float angle) {
        // The angle is stored with the same 90 degree offset as GaugeCover and GaugeTick, so all
        // gauge elements share one angle convention.
        this.angle = angle + 90;
    }

    /**
     * Function to set the start radius where the text begin
     *
     * @param radius
     */
    public void setStartRadius(int radius) {
        this.startRadius = radius;
    }

    /**
     * Funciont to get the text feed
     *
     * @return The inner text
     */
    public CanvasHeading getHeading() {
        return this.heading;
    }

    /**
     * Function to set the text to print
     *
     * @param value
     */
    public void setText(String value) {
        this.text = value;
    }


    /**
     * Function that perform the calulation to find the coordinate and prepare the drawing elements
     */
    public void build() {
        double radianAngle = CanvasGeometry.getRadianAngle(this.angle);

        // With no text the heading is not rebuilt; it keeps its previous value. center is only
        // read on this branch, so it must be set before building with text.
        if (this.text != null) {
            this.heading = new CanvasHeading();
            heading.setHeading(this.text);
            heading.setCoordinates(CanvasGeometry.calculateX(center.getCood_X(), startRadius, radianAngle), CanvasGeometry.calculateY(center.getCood_Y(), startRadius, radianAngle));
        }
    }
}
