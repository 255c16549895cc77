/*
 * Builds a list of stored "utility" color memories of an RGBW dimmer, shows each one as a labeled
 * button, and picks the entry closest to the dimmer's current output. setUpdate parses the
 * dimmer's parallel semicolon-separated lists into ColorObject entries, then runs
 * chooseSelectedColor and refreshes the list. Binding and the color getters all read that same
 * list afterwards, so setUpdate must run before they give useful results. Every button shares one
 * click listener, which tells buttons apart through tags set during binding. prepareColor,
 * prepareRainbowArr and getColorAtPosition turn entries back into display colors and RGBWvalue
 * objects.
 */
package it.obderix.sealux.adapters.list;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.DimmerRgbw;
import it.obderix.sealux.objects.RGBWvalue;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilitiesListAdapter
        extends RecyclerView.Adapter<UtilitiesListAdapter.ViewHolder> {
    /**
     * Indices into the two-element int array stored under the R.id.TAG_COLOR_ID view tag; they are
     * array slots, not the tag keys themselves.
     */
    private final static int TAG_COLOR_ID           = 0;
    private final static int TAG_POSITION_ID        = 1;

    /**
     * Largest CIELAB Euclidean distance accepted for an RGB match; if the current color is 6 or
     * more from every entry, nothing is selected.
     */
    private final static double DISTANCE_THRESHOLD = 6;

    /**
     * Stays null until setUpdate runs; binding reads its oid, which works because the list is
     * empty before then.
     */
    private DimmerRgbw dimmerRgbw = null;

    private ArrayList<ColorObject> utilitiesArray = new ArrayList<>();

    /**
     * Index into utilitiesArray of the entry matching the dimmer's current value, or -1 when no
     * entry is close enough.
     */
    private int selectedItem = 0;

    private View.OnClickListener onClickLstener;

    private static Logger Log = LoggerFactory.getLogger(UtilitiesListAdapter.class.getSimpleName());
    private static void DEBUG(String mess) { Log.debug(mess); }
    private static void ERROR(String mess) { Log.error(mess); }
    private static void ERROR(String mess, Throwable th) { Log.error(mess, th); }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public Button btn;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            btn = (Button) this.view.findViewById(R.id.btn_rgbw_utility_state);
        }
    }

    public UtilitiesListAdapter() { }

    public void setUpdate(DimmerRgbw model) {
        this.dimmerRgbw = model;
        // The three lists are read with the same index i, so memdesclist and memidlist need at
        // least as many entries as valuelist; each value entry has the form "r,g,b".
        String []arrayValue = dimmerRgbw.getValuelist().split(";");
        String []arrayIds = dimmerRgbw.getMemidlist().split(";");
        String []arrayDesc = dimmerRgbw.getMemdesclist().split(";");

        utilitiesArray.clear();

        for (int i=0; i<arrayValue.length; i++){
            String []singleItem = arrayValue[i].split(",");
            // Entries with fewer than two comma parts are skipped silently; any parse failure
            // inside the try, including a missing third part, is logged and drops only that entry.
            if (singleItem.length >= 2) {
                String descItem = StringEscapeUtils.unescapeJava(arrayDesc[i]);
                String idItem = arrayIds[i];
                ColorObject colorObject = null;
                try {
                    int r = Integer.parseInt(singleItem[0]);
                    int g = Integer.parseInt(singleItem[1]);
                    int b = Integer.parseInt(singleItem[2]);

                    if (descItem.startsWith("utility:") || descItem.startsWith("rgb:") || descItem.startsWith("w:")) {
                        colorObject = new ColorObject();
                        // A blue part of -1 marks a white memory, e.g. "40,60,-1" gives white1 40,
                        // white2 60 and color -1.
                        if (b == -1){
                            colorObject.color = -1;
                            colorObject.white1 = r;
                            colorObject.white2 = g;
                        } else {
                            colorObject.color = Color.rgb(r, g, b);
                        }
                        colorObject.descrMem = descItem;
                        colorObject.memId = idItem;
                    }


                    //Add in order to move to start
                    if (colorObject != null && colorObject.descrMem.startsWith("utility"))
                        utilitiesArray.add(0, colorObject);

                } catch (final Throwable th){
                    ERROR("An exception occurred on parsing data" + descItem, th);
                }
            }
        }

        // Runs after the list is rebuilt because the returned index points into it; a -1 result
        // means no selection.
        selectedItem = chooseSelectedColor(dimmerRgbw, utilitiesArray);

        notifyDataSetChanged();
    }

    @Override
    public UtilitiesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.rgb_dimmer_utility_item, parent, false);

        UtilitiesListAdapter.ViewHolder vh = new UtilitiesListAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final UtilitiesListAdapter.ViewHolder holder, final int position) {
        ColorObject cObj                    = utilitiesArray.get(position);


        // Only "utility" entries are ever stored, so the label is the translated text after the
        // first colon, e.g. "utility:night" looks up "night"; the button text is set whenever the
        // translation callback fires.
        if (!cObj.descrMem.startsWith("utility") && !cObj.descrMem.startsWith("w")) {
            holder.btn.setText("");
        } else {
            String str = StringEscapeUtils.unescapeJava(cObj.descrMem);
            String s[] = str.split(":");

            ArcaApp.get().getI18NManager().getLightColorString(dimmerRgbw, s[1], new OnTranslate(this) {
                @Override
                public void translated(String key) {
                    holder.btn.setText(key);
                }
            });
        }

        // Slot 0 holds the dimmer oid and slot 1 the numeric memory id; memId must parse as an
        // int, or binding throws NumberFormatException.
        int colorData[]                   = new int[2];
        colorData[TAG_POSITION_ID]        =  Integer.parseInt(cObj.memId);
        colorData[TAG_COLOR_ID]           = dimmerRgbw.getOid();

        // The shared click listener reads these three tags to learn which memory, at which
        // position, was pressed.
        holder.btn.setTag(R.id.TAG_COLOR_ID, colorData);
        holder.btn.setTag(R.id.TAG_POSITION_ID, position);
        holder.btn.setTag(R.id.TAG_RGB_MEMORY_TYPE, "utility");
        holder.btn.setOnClickListener(onClickLstener);
    }

    @Override
    public int getItemCount() {
        return utilitiesArray.size();
    }

    /**
     * Returns the index of the entry nearest to the dimmer's current value, or -1 if none
     * qualifies. Channels whose max does not exceed min are left out of the white comparison.
     */
    private int chooseSelectedColor (DimmerRgbw model, ArrayList<ColorObject> arr) {
        int idToReturn  = -1;

        double labColorsInt[] = new double[3];

        double  d1,  minRdist;

        double  distance;

        RGBWvalue rgbVal = model.getValue();
        RGBWvalue rgbMax = model.getMax();
        RGBWvalue rgbMin = model.getMin();
        double dr     =    rgbMax.getR() - rgbMin.getR();
        double dg     =    rgbMax.getG() - rgbMin.getG();
        double db     =    rgbMax.getB() - rgbMin.getB();

        boolean USE_R = (dr <= 0) ? false : true;
        boolean USE_G = (dg <= 0) ? false : true;
        boolean USE_B = (db <= 0) ? false : true;

        // Each channel is rescaled from its min..max range to 0..255, e.g. min 0, max 100, value
        // 50 gives (int)(255*0.5) = 127. Brightness is then forced to full, so only hue and
        // saturation affect the LAB distance.
        if (rgbVal.isRGB()){
            int r   = (int) (255 *((float)(rgbVal.getR() - rgbMin.getR())/(rgbMax.getR() - rgbMin.getR())));
            int g   = (int)( 255 *((float)(rgbVal.getG() - rgbMin.getG())/(rgbMax.getG() - rgbMin.getG())));
            int b   = (int) (255*((float)(rgbVal.getB() - rgbMin.getB())/(rgbMax.getB() - rgbMin.getB())));

            float myColorsLab[] = new float[3];

            Color.RGBToHSV(r, g, b, myColorsLab);
            myColorsLab[2] = 1;
            ColorUtils.colorToLAB(Color.HSVToColor(myColorsLab), labColorsInt);


            distance = DISTANCE_THRESHOLD;
            for (int i = 0; i < arr.size(); i++){

                double arrColorsLab[] = new double[3];
                ColorObject lf = arr.get(i);
                // White memories are skipped here; only plain color entries are compared.
                if (lf.white1 != -1) continue;
                int lightColorFromSrv = lf.color;
                Color.RGBToHSV(Color.red(lightColorFromSrv), Color.green(lightColorFromSrv), Color.blue(lightColorFromSrv), myColorsLab);
                myColorsLab[2] = 1;
                ColorUtils.colorToLAB(Color.HSVToColor(myColorsLab), arrColorsLab);


                d1 = ColorUtils.distanceEuclidean(labColorsInt, arrColorsLab);
                // Keeps the closest entry under the threshold; on a tie the earlier index wins
                // because the comparison is strict.
                if (d1 < DISTANCE_THRESHOLD && d1 < distance) {
                    distance = d1;
                    idToReturn = i;
                }
            }
        } else {
            // White mode compares the raw channel values with white1, white2 and a fixed blue of
            // -1, with no rescaling.
            int r = rgbVal.getR();
            int g = rgbVal.getG();
            int b = rgbVal.getB();
            minRdist = Float.MAX_VALUE;
            double r1 = 0.0;
            double g1 = 0.0;
            double b1 = 0.0;

            for (int i = 0; i < arr.size(); i++) {
                ColorObject lf      = arr.get(i);
                float white1Value   = lf.white1;
                float white2Value   = lf.white2;
                float blueValue     = -1;

                //  d  =  (r1-r2)^2 + (g1-g2)^2 + (b1-b2)^2
                if (USE_R) {
                    r1 = Math.pow(r - white1Value, 2);
                    // An entry is rejected when a channel differs by more than 10% of its range,
                    // e.g. dr 100 allows a squared gap of up to 100, so r 50 against white1 58
                    // (64) passes while 50 against 62 (144) does not.
                    if (r1 > Math.pow(0.1F * (dr), 2)) {
                        continue;
                    }
                }

                if (USE_G) {
                    g1 = Math.pow(g - white2Value, 2);
                    if (g1 > Math.pow(0.1F * (dg), 2)) {
                        continue;
                    }
                }

                if (USE_B) {
                    b1 = Math.pow(b - blueValue, 2);
                    if (b1 > Math.pow(0.1F * (db), 2)) {
                        continue;
                    }
                }

                // the sum is accumulated in float precision
                d1 = (float) ((float) ((float) r1 + g1) + b1);
                // The smallest summed squared difference wins; unused channels stay at 0 and add
                // nothing.
                if (d1 < minRdist) {
                    minRdist = d1;
                    idToReturn = i;


                }
            }
        }

        return idToReturn;
    }

    /**
     * Position 0 keeps its stored brightness, while every later position is forced to full
     * brightness. A white entry's color of -1 equals 0xFFFFFFFF, so it shows as opaque white.
     */
    public int prepareColor(int pos){
        float arrColorsLab[]  = new float[3];
        ColorObject lf        = utilitiesArray.get(pos);
        int lightColorFromSrv = lf.color;

        Color.colorToHSV(lightColorFromSrv, arrColorsLab);
        if (pos > 0) arrColorsLab[2] = 1;
        return Color.HSVToColor(arrColorsLab);
    }

    public int getSelectedItem(){
        return selectedItem;
    }

    /**
     * Holds one display color per entry, in list order, each built by prepareColor.
     */
    public int [] prepareRainbowArr (){
        int arr[] = new int[utilitiesArray.size()];
        for (int i = 0; i < utilitiesArray.size(); i++){
            arr[i] = prepareColor(i);
        }
        return arr;
    }

    /**
     * selectedItem may be -1, which yields the all-zero value below.
     */
    public RGBWvalue getSelectedColor(){
        return getColorAtPosition(selectedItem);
    }

    public RGBWvalue getColorAtPosition(int pos){
        if (pos == -1) return new RGBWvalue(0, 0, 0, 0);
        ColorObject lf = utilitiesArray.get(pos);

        // Color entries become r, g, b with white 0; white entries return their two white levels
        // with the last two fields set to -1.
        if (lf.white1 == -1) {
            float r = Color.red  (lf.color);
            float g = Color.green(lf.color);
            float b = Color.blue (lf.color);

            return new RGBWvalue((int)r, (int)g, (int)b, 0);
        } else {
            return new RGBWvalue(lf.white1, lf.white2,-1, -1);
        }
    }


    /**
     * A white1 of -1 marks a color entry, and that is the test used throughout; color is -1 for
     * white entries.
     */
    public class ColorObject {
        public int      color   = -1;
        public int      white1  = -1;
        public int      white2  = -1;
        public String   descrMem;
        public String   memId;
        public String   memColor;
    }

    /**
     * Set this before items are bound, because each bind hands the current listener to its button;
     * a later change reaches only rows bound afterwards.
     */
    public void setOnClickListener(View.OnClickListener onClickLstener) {
        this.onClickLstener = onClickLstener;
    }
}
