package it.obderix.sealux.views.utils;

/**
 * Degrees to radians, and polar to canvas coordinates around a centre.
 */
public class CanvasGeometry {

    public static double getRadianAngle(double degrees) {
        return Math.toRadians(degrees);
    }

    /** The x of the point at the given radius and angle from centre x. */
    public static int calculateX(int centre, int radius, double radians) {
        return (int) Math.round(centre + radius * Math.cos(radians));
    }

    /** The y of the point at the given radius and angle from centre y. */
    public static int calculateY(int centre, int radius, double radians) {
        return (int) Math.round(centre + radius * Math.sin(radians));
    }
}
