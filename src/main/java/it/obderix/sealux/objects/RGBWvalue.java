/*
 * Holds a four-channel R, G, B, W light value in a Bundle keyed by channel letter, built from
 * ints, from a copied Bundle or from its own toString text. The dimming and colour methods map
 * each channel between caller-supplied min and max values: getDimmingLevel reads a percentage,
 * setDimmingLevel rewrites the channels for a new level, and getColor gives an opaque Android
 * colour.
 */
package it.obderix.sealux.objects;

import android.graphics.Color;
import android.os.Bundle;

public class RGBWvalue {
    private static String TAG = RGBWvalue.class.getSimpleName();

    Bundle values;

    public RGBWvalue(int r, int g, int b, int w) {
        values = new Bundle();
        values.putInt("R", r);
        values.putInt("G", g);
        values.putInt("B", b);
        values.putInt("W", w);
    }

    public RGBWvalue(Bundle bundle) {
        values = new Bundle(bundle);
    }

    /**
     * Removes uppercase labels together with their colon, so "R:10,G:20,B:30,W:40" becomes
     * "10,20,30,40" and the toString format reads back. Fewer than four numbers, or a non-integer
     * token, throws.
     */
    public RGBWvalue(String r) {
        values = new Bundle();
        r = r.replaceAll("[A-Z]+:", "");
        String[] tokens = r.split(",");

        values.putInt("R", Integer.parseInt(tokens[0]));
        values.putInt("G", Integer.parseInt(tokens[1]));
        values.putInt("B", Integer.parseInt(tokens[2]));
        values.putInt("W", Integer.parseInt(tokens[3]));
    }

    public boolean isOff() {
        return values.getInt("R") <= 0 && values.getInt("G") <= 0 &&
               values.getInt("B") <= 0 && values.getInt("W") <= 0;
    }

    public Bundle getBundle() {
        return values;
    }

    @Override
    public String toString() {
        return String.format("R:%d,G:%d,B:%d,W:%d",
                values.getInt("R"), values.getInt("G"), values.getInt("B"), values.getInt("W"));
    }

    public int getR() { return values.getInt("R"); }

    public int getG() { return values.getInt("G"); }

    public int getB() { return values.getInt("B"); }

    public int getW() { return values.getInt("W"); }

    public void setR(int v) { values.putInt("R", v); }

    public void setG(int v) { values.putInt("G", v); }

    public void setB(int v) { values.putInt("B", v); }

    public void setW(int v) { values.putInt("W", v); }

    /**
     * Each channel is scaled to a percent of its min..max range and truncated, and the largest of
     * these is returned, never below 0. Example with min 0 and max 255: R=128 gives 50 and W=51
     * gives 20, so the result is 50. Non-RGB values return 0.
     */
    public float getDimmingLevel(RGBWvalue max, RGBWvalue min) {
        float result = 0.0f;
        if(isRGB()) {
            int r = (int) ((getR() - min.getR()) / (float)(max.getR() - min.getR()) * 100);
            int g = (int) ((getG() - min.getG()) / (float)(max.getG() - min.getG()) * 100);
            int b = (int) ((getB() - min.getB()) / (float)(max.getB() - min.getB()) * 100);
            int w = (int) ((getW() - min.getW()) / (float)(max.getW() - min.getW()) * 100);
            result = r > result ? r : result;
            result = g > result ? g : result;
            result = b > result ? b : result;
            result = w > result ? w : result;
        }

        return result;
    }

    /**
     * l is a 0..1 fraction. The RGB brightness v (the HSV value) and the W fraction _v keep their
     * ratio: the brighter of the two is set to l and the other is scaled. Example: v=0.8, _v=0.4
     * and l=0.5 set the RGB value to 0.5 and W to 0.25 of its range.
     */
    public void setDimmingLevel(float l, RGBWvalue max, RGBWvalue min) {
        if(isRGB()) {
            float _l = l;
            int r = (int) ((getR() - min.getR()) / (float)(max.getR() - min.getR()) * 255);
            int g = (int) ((getG() - min.getG()) / (float)(max.getG() - min.getG()) * 255);
            int b = (int) ((getB() - min.getB()) / (float)(max.getB() - min.getB()) * 255);
            float[] hsv = new float[3];
            Color.RGBToHSV(r, g, b, hsv);
            float v = hsv[2];
            float _v = (getW() - min.getW()) / (float)(max.getW() - min.getW());
            if(v > _v) {
                l = _v * l / v;
            } else {
                _l = v * l / _v;
            }
            hsv[2] = _l;
            int color = Color.HSVToColor(hsv);
            r = (int)(Color.red(color) / 255.0f * (max.getR() - min.getR()) + min.getR());
            g = (int)(Color.green(color) / 255.0f * (max.getG() - min.getG()) + min.getG());
            b = (int)(Color.blue(color) / 255.0f * (max.getB() - min.getB()) + min.getB());
            setR(r);
            setG(g);
            setB(b);
            setW((int) (l * (max.getW() - min.getW()) + min.getW()));

        }
    }

    public int getColor(RGBWvalue max, RGBWvalue min) {
        int r = (int) ((getR() - min.getR()) / (float)(max.getR() - min.getR()) * 255);
        int g = (int) ((getG() - min.getG()) / (float)(max.getG() - min.getG()) * 255);
        int b = (int) ((getB() - min.getB()) / (float)(max.getB() - min.getB()) * 255);

        return Color.argb(0xff, r, g, b);
    }

    /**
     * A negative R, G or B marks a value without colour channels, and the dimming methods then
     * leave it unchanged.
     */
    public boolean isRGB() {
        return getB() >= 0 && getG() >= 0 && getR() >= 0;
    }
}
