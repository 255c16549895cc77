package it.obderix.sealux.views.gauge;

import android.graphics.Path;
import android.graphics.RectF;

import it.obderix.sealux.views.utils.CanvasCoordinates;

/**
 * This class is responsable to calculate and to provide fast access to 3 canvas Path elements:
 * 1 used to draw the arc of the gauge
 * 1 used as a cover in front of the ticks of the gauge to hide the part of arc overlapped to the circle
 * 1 used to draw the colored band of the gauge
 */
public class GaugeCover {

    Path mArc;
    Path mCircle;
    Path mBandColor;
    CanvasCoordinates mCenter;
    int mCircleSize;
    int mBandSize;
    RectF rectF = new RectF();

    //GaugeView coordinates to start arc
    private float minAngle = 0;
    //GaugeView degrees to complete
    private float sweepAngle = 0;

    /**
     * Class constructor
     */
    public GaugeCover(float start, float end) {
        mArc = new Path();
        // Gauge degrees are shifted by 90 because Canvas arcs start at 3 o'clock and run
        // clockwise. A start of 45 becomes 135 on the canvas.
        this.minAngle = 90 + start;
        // The sweep is normalized into [0, 360). Start 45 and end 315 give 270. Start 300 and end
        // 60 give -240, then + 360 = 120. A span of exactly 360 yields 0.
        this.sweepAngle = (end - start) % 360;
        this.sweepAngle = this.sweepAngle < 0 ? this.sweepAngle + 360 : this.sweepAngle;
        mCircle = new Path();
        mBandColor = new Path();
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
     * Function to set the size of the circle
     *
     * @param size
     */
    public void setCircleSize(int size) {
        mCircleSize = size;
    }

    /**
     * Function to get the Path that descrive a gauge arc
     *
     * @return The arc Path
     */
    public Path getArc() {
        return mArc;
    }

    /**
     * Function to set the rectangle inside do indicate the base size of the arc
     *
     * @param left
     * @param top
     * @param rigth
     * @param bottom
     */
    public void setRect(int left, int top, int rigth, int bottom) {
        rectF.set(left, top, rigth, bottom);
    }

    /**
     * Function to get the circle to us as cover of the ticks to hide the part of the ticks inside the circle
     * @return
     */
    public Path getCircle() {
        return mCircle;
    }

    public Path getBandColor(){
        return mBandColor;
    }

    /**
     * Function to set the thickness of the band
     * @param size
     */
    public void setBandSize(int size){
        mBandSize = size;
    }

    /**
     * Function that perform the math calculation and to prepare the Paths
     */
    public void build() {
        // Each call appends to the same Paths, so build is meant to run once per instance.
        // forceMoveTo makes the arc a new contour instead of joining it to the previous point.
        mArc.arcTo(rectF, this.minAngle, this.sweepAngle, true);

        // The hub circle is added only once a center has been set; otherwise mCircle stays empty.
        if (mCenter != null) {
            mCircle.addCircle(mCenter.getCood_X(), mCenter.getCood_Y(), mCircleSize, Path.Direction.CW);
        }

        float top = rectF.top;
        float bottom = rectF.bottom;

        // This is negative half the band thickness, so the rectangle below is inset rather than
        // grown. With mBandSize 40, padding is -20 and each side moves 20 inward. A stroke as wide
        // as mBandSize is centered on this path, so its outer edge lands on the arc of mArc.
        float padding = -mBandSize / 2;
        RectF targetBand = new RectF(rectF.left - padding, rectF.top - padding, rectF.right + padding, rectF.bottom + padding);

        mBandColor.arcTo(targetBand,this.minAngle, this.sweepAngle, true);


    }
}
