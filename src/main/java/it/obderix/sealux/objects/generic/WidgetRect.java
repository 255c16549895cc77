/*
 * Parses a semicolon-separated string into a rectangle's x, y, width and height as doubles.
 */
package it.obderix.sealux.objects.generic;

public class WidgetRect {
    public double rectX;
    public double rectY;

    public double rectWidth;
    public double rectHeight;

    public WidgetRect(String rect) throws Exception {
        // Parts map by position, so "10;20;100;50" gives x 10, y 20, width 100, height 50; fewer
        // than four parts throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        String[] pieces = rect.split(";");

        this.rectX       = Double.parseDouble(pieces[0]);
        this.rectY       = Double.parseDouble(pieces[1]);
        this.rectWidth   = Double.parseDouble(pieces[2]);
        this.rectHeight  = Double.parseDouble(pieces[3]);
    }
}
