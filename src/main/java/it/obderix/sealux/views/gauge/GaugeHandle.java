package it.obderix.sealux.views.gauge;

import android.graphics.Path;

import it.obderix.sealux.views.utils.CanvasCoordinates;
import it.obderix.sealux.views.utils.CanvasGeometry;

public class GaugeHandle {

    Path mHandle;
    CanvasCoordinates mCenter;
    int mCircleSize;

    private int angle;
    private int handleLen = 200;

    /**
     * Class Constructor
     */
    public GaugeHandle(int baseAngle) {
        // This uses the same convention as GaugeCover: 90 is added to the gauge angle before it is
        // used on the canvas.
        this.angle = baseAngle + 90;
    }


    /**
     * Function to set the center
     *
     * @param center
     */
    public void setCenter(CanvasCoordinates center) {
        mCenter = center;
    }

    /**
     * Function to set the size of the center of the handle
     *
     * @param circleSize
     */
    public void setCircleSize(int circleSize) {
        mCircleSize = circleSize;
    }

    /**
     * Function to set the angle of the handler
     *
     * @param angle
     */
    public void setAngle(int angle) {
        // As in the constructor, 90 is added to the gauge angle before it is used on the canvas.
        this.angle = angle + 90;
    }

    /**
     * Function to set the lenght of the handle
     *
     * @param len
     */
    public void setHandleLen(int len) {
        this.handleLen = len;
    }


    /**
     * Function to get the Path that describe the handle
     *
     * @return The path of the handle
     */
    public Path getHandle() {
        return mHandle;
    }

    /**
     * Function that perform the math calculation and prepare the handle path
     */
    public void build() {
        // Without a center nothing is built, and getHandle keeps returning the previous Path, or
        // null before the first build.
        if (mCenter == null) return;

        // A fresh Path is made on every build, so repeated builds do not pile up shapes.
        mHandle = new Path();
        mHandle.addCircle(mCenter.getCood_X(), mCenter.getCood_Y(), mCircleSize, Path.Direction.CW);

        double radAngle = CanvasGeometry.getRadianAngle(angle);
        // The two base corners lie at plus and minus 90 degrees from the pointer direction,
        // mCircleSize from the center, so the base is as wide as the hub circle.
        double radLatAngle_SX = CanvasGeometry.getRadianAngle(angle + 90);
        double radLatAngle_DX = CanvasGeometry.getRadianAngle(angle - 90);

        Path line = new Path();
        line.moveTo(CanvasGeometry.calculateX(mCenter.getCood_X(), handleLen, radAngle), CanvasGeometry.calculateY(mCenter.getCood_Y(), handleLen, radAngle));
        line.lineTo(CanvasGeometry.calculateX(mCenter.getCood_X(), mCircleSize, radLatAngle_SX), CanvasGeometry.calculateY(mCenter.getCood_Y(), mCircleSize, radLatAngle_SX));
        line.lineTo(CanvasGeometry.calculateX(mCenter.getCood_X(), mCircleSize, radLatAngle_DX), CanvasGeometry.calculateY(mCenter.getCood_Y(), mCircleSize, radLatAngle_DX));
        // Returning to the tip closes the triangle: tip, first corner, second corner, tip.
        line.lineTo(CanvasGeometry.calculateX(mCenter.getCood_X(), handleLen, radAngle), CanvasGeometry.calculateY(mCenter.getCood_Y(), handleLen, radAngle));

        mHandle.addPath(line);

    }
}
