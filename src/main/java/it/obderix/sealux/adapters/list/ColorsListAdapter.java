/*
 * Turns a dimmer's stored color memories into a row of buttons and works out which memory matches
 * the dimmer's current value. setUpdate parses the dimmer's semicolon-separated value, id and
 * description lists into ColorObject entries, picks the selected index with chooseSelectedColor
 * and redraws; nothing shows before it runs. Binding tags each button with the dimmer oid, memory
 * id and position and attaches one shared click listener, which identifies the memory from those
 * tags. Whether the panels manager reports UI v2 decides the layout, the button drawable and
 * whether utility memories appear at all. The getters turn the selected or any position back into
 * an RGBWvalue.
 */
package it.obderix.sealux.adapters.list;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.objects.DimmerRgbw;
import it.obderix.sealux.objects.RGBWvalue;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColorsListAdapter extends RecyclerView.Adapter<ColorsListAdapter.ViewHolder> {

    private static Logger Log = LoggerFactory.getLogger(ColorsListAdapter.class.getSimpleName());
    private static void DEBUG(String s) {Log.debug(s);}
    private static void ERROR(String s) {Log.error(s); }
    private static void ERROR(String s, Throwable t) {Log.error(s, t); }

    /**
     * Index into colorsArray, or -1 when no memory matches the current value.
     */
    private int selectedItem=0;
    private float dimmingLevel=0;
    private View.OnClickListener onClickLstener;
    private DimmerRgbw dimmerRgbw;
    /**
     * Largest LAB distance at which a memory still counts as matching an RGB value.
     */
    private static final double DISTANCE_THRESHOLD = 6;

    private static final int TAG_COLOR_ID = 0;
    private static final int TAG_POSITION_ID = 1;

    /**
     * One parsed memory: white1 of -1 marks a color memory, while color -1 with white1 and white2
     * set marks a white memory.
     */
    public class ColorObject{
        public int color=-1;
        public int white1=-1;
        public int white2=-1;
        public String memId;
        public String descrMem;
        public String memColor;
    }

    private ArrayList<ColorObject> colorsArray =new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public Button btn;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            btn = itemView.findViewById(R.id.btn_rgbw_mem_state);

        }
    }


    /**
     * Rebuilds the whole list from the dimmer each time, dropping earlier entries.
     */
    public void setUpdate(DimmerRgbw dr){
        dimmerRgbw = dr;
        // The three lists are read in parallel, so entry i of each describes the same memory.
        String[] vals = dr.getValuelist().split(";");
        String[] mems = dr.getMemidlist().split(";");
        String[] descs = dr.getMemdesclist().split(";");

        colorsArray.clear();
        for(int i=0; i< vals.length; i++) {
            String[] colorSplit = vals[i].split(",");
            // Entries with fewer than two comma-separated parts are skipped.
            if(colorSplit.length < 2) continue;

            String name = StringEscapeUtils.unescapeJava(descs[i]);
            String memId = mems[i];

            try {

                int r = Integer.parseInt(colorSplit[0]);
                int g = Integer.parseInt(colorSplit[1]);
                int b = Integer.parseInt(colorSplit[2]);

                ColorObject co = null;

                // Only descriptions with these prefixes become memories; any other entry is
                // dropped.
                if(name.startsWith("utility:") || name.startsWith("rgb:")
                        || name.startsWith("w:")){

                    co = new ColorObject();
                    // A B value of -1 marks a white memory whose R and G are the two white levels,
                    // e.g. "40,60,-1" gives white1 40 and white2 60.
                    if(b==-1) {
                        co.color=-1;
                        co.white1=r;
                        co.white2=g;
                    }else {
                        co.color = Color.rgb(r, g, b);
                    }
                    co.descrMem = name;
                    co.memId = memId;
                }

                if(co != null) {
                    // Utility memories get color 0 and go to the front, so several of them end up
                    // in reverse order of the lists.
                    if(co.descrMem.startsWith("utility")){
                        co.color=0;
                        // Do not enable utility memory on UI v2.
                        if (ArcaApp.get().getPanelsManager().getUiPresentaion() != PanelsManager.UIPresentation.UI_PRESENTATION_V2)
                            colorsArray.add(0, co );
                    } else {
                        // Other memories are appended in list order.
                        colorsArray.add(colorsArray.size(), co);

                    }
                }

            }catch(Throwable th){
                // A parse failure logs and skips only this entry; the loop continues.
                ERROR("An exception occurred on parsing data" + name, th);
            }
        }

        // The selection is recomputed on every update because the list can change size and order.
        selectedItem=chooseSelectedColor(dimmerRgbw, colorsArray);
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        final View v;
        // The row layout follows the UI presentation reported at creation time.
        if (ArcaApp.get().getPanelsManager().getUiPresentaion() == PanelsManager.UIPresentation.UI_PRESENTATION_V2)
            v = LayoutInflater.from(vg.getContext()).inflate(R.layout.rgb_dimmer_ui2_color_item, vg, false);
        else
            v = LayoutInflater.from(vg.getContext()).inflate(R.layout.rgb_dimmer_color_item, vg, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {

        final ColorObject co = colorsArray.get(pos);
        final Button btn = holder.btn;

        // The click listener reads {dimmer oid, memory id} from this tag; a non-numeric memId
        // makes parseInt throw here.
        int[] tmp = new int[2];
        tmp[0] = dimmerRgbw.getOid();
        tmp[1] = Integer.parseInt(co.memId);

        holder.btn.setTag(R.id.TAG_COLOR_ID, tmp);
        // The position tag also lets the translation callback check that the button still shows
        // this row.
        holder.btn.setTag(R.id.TAG_POSITION_ID, pos);
        holder.btn.setTag(R.id.TAG_RGB_MEMORY_TYPE, "color");
        holder.btn.setOnClickListener(onClickLstener);

        boolean isRgb = false;
        boolean isUtilityV1 = false;
        // Only utility and white memories get a label: the text after the first colon is
        // translated, e.g. "w:warm" looks up "warm".
        if (co.descrMem.startsWith("utility") || co.descrMem.startsWith("w")) {
            String name = StringEscapeUtils.unescapeJava(co.descrMem);
            String splitName[] = name.split(":");
            ArcaApp.get().getI18NManager().getLightColorString(dimmerRgbw, splitName[1], new OnTranslate(this) {
                @Override
                public void translated(String translation) {
                    // The holder may have been rebound to another position meanwhile
                    if (((int) btn.getTag(R.id.TAG_POSITION_ID)) == pos)
                        btn.setText(translation);
                }
            });
        } else {
            // Clearing the text stops a recycled button from showing a label from another row.
            holder.btn.setText("");
        }

        // White memories get a white background and gray text; isRgb makes setBackColor use white
        // as the base color.
        if (co.descrMem.startsWith("w")) {
            holder.btn.setBackgroundResource(R.drawable.color_white);
            holder.btn.setTextColor(Color.GRAY);
            isRgb = true;
        }
        if (co.descrMem.startsWith("utility")) isUtilityV1 = true;
        setBackColor(pos, holder.btn, isRgb, isUtilityV1);
    }

    @Override
    public int getItemCount() {
        return colorsArray.size();
    }

    private int convertRGBtoColor(int r,int g,int b){
        return Color.rgb(r,g,b);
    }

    /**
     * Paints a button according to the UI presentation and whether it is the selected row.
     */
    private void setBackColor(int pos, Button btn, boolean isRgb, boolean isUtilityV1) {
        if (ArcaApp.get().getPanelsManager().getUiPresentaion() == PanelsManager.UIPresentation.UI_PRESENTATION_V2) {
            // mutate gives this button its own drawable state, so stroke and color changes do not
            // reach other buttons drawn from the same resource.
            LayerDrawable layerDrawable = (LayerDrawable) btn.getResources()
                    .getDrawable(R.drawable.btn_rgbw_circle_btn).mutate();
            GradientDrawable foregroundShape =
                    (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.foreground_circle);
            // The selected button gets a 2 dp dashed white ring with 6 dp dashes and 2 dp gaps;
            // the others get the same stroke in transparent, so every button keeps the same size.
            if (getSelectedItem() == pos)
                foregroundShape.setStroke(Utils.dpToPx(2), Color.WHITE,
                        Utils.dpToPx(6), Utils.dpToPx(2));
            else
                foregroundShape.setStroke(Utils.dpToPx(2), Color.TRANSPARENT,
                        Utils.dpToPx(6), Utils.dpToPx(2));
            GradientDrawable backgroundShape =
                    (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background_circle);
            // The fill is the memory's color at full brightness.
            backgroundShape.setColor(prepareColor(pos));
            btn.setBackground(layerDrawable);
        } else {
            // In v1 utility memories use a fixed drawable and white text instead of a color
            // gradient.
            if (isUtilityV1) {
                btn.setBackgroundResource(R.drawable.rgbw_utility_v1_btn);
                btn.setTextColor(Color.WHITE);
            } else {
                btn.setTextColor(Color.GRAY);
                int backColor;
                if (isRgb) backColor = Color.WHITE;
                else backColor = prepareColor(pos);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                int shadow = Color.BLACK;
                // Selected: the first gradient stop is blended 80% toward black. Otherwise the
                // first two stops are blended 40% and 60% toward white, giving a lighter start.
                if (getSelectedItem() == pos)     //aggiungi ombra nera
                    gradientDrawable.setColors(new int[]{ColorUtils.blendARGB(backColor, shadow, 0.8f), backColor, backColor, backColor});
                else    //chiara
                    gradientDrawable.setColors(new int[]{ColorUtils.blendARGB(backColor, Color.WHITE, 0.4f), ColorUtils.blendARGB(backColor, Color.WHITE, 0.6f), backColor, backColor, backColor, backColor});

                // For white memories this gradient replaces the white background set during
                // binding.
                btn.setBackground(gradientDrawable);
            }
        }
    }

    /**
     * Returns the index of the memory closest to the dimmer's current value, or -1 if none is
     * close enough.
     */
    private int chooseSelectedColor(DimmerRgbw dimmerRgbw, ArrayList<ColorObject> colorsArray) {
        int nearerColor = -1;

        RGBWvalue rgbwVal = dimmerRgbw.getValue();
        RGBWvalue rgbwMax = dimmerRgbw.getMax();
        RGBWvalue rgbwMin = dimmerRgbw.getMin();

        // A channel whose max equals its min counts as inactive and is ignored in the white case.
        double rGap = rgbwMax.getR() - rgbwMin.getR();
        double gGap = rgbwMax.getG() - rgbwMin.getG();
        double bGap = rgbwMax.getB() - rgbwMin.getB();

        boolean rActive = rGap > 0;
        boolean gActive = gGap > 0;
        boolean bActive = bGap > 0;

        // The RGB case scales each channel into 0–255 within its min..max range, e.g. R 50 with
        // min 0 and max 100 gives 127.
        if (rgbwVal.isRGB()) {
            // caso rgb
            int r_value = (int) ((float)(rgbwVal.getR()-rgbwMin.getR()) / (float)(rgbwMax.getR()-rgbwMin.getR())* 255f);
            int g_value = (int) ((float)(rgbwVal.getG()-rgbwMin.getG()) / (float)(rgbwMax.getG()-rgbwMin.getG())* 255f);
            int b_value = (int) ((float)(rgbwVal.getB()-rgbwMin.getB()) / (float)(rgbwMax.getB()-rgbwMin.getB())* 255f);

            float[] hsv = {0f,0f,0f};
            Color.RGBToHSV(r_value, g_value, b_value, hsv);
            // Brightness is forced to full only when all three channels are nonzero; otherwise the
            // measured brightness is kept.
            if(!(r_value == 0 || g_value == 0 || b_value == 0)) hsv[2] = 1f;

            double[] rgbColorScoreArr = {0,0,0};
            int c = Color.HSVToColor(hsv);
            // Colors are compared in LAB so the distance follows perceived difference more closely
            // than raw RGB.
            ColorUtils.colorToLAB(c, rgbColorScoreArr);

            // Starting at the threshold means only memories closer than 6 can win; on a tie the
            // earlier index is kept.
            double minDist = DISTANCE_THRESHOLD;        //massima distanza tollerata
            for (int i = 0; i < colorsArray.size(); i++) {

                double cSS[] = {0, 0, 0};

                ColorObject cobj = colorsArray.get(i);
                // Memory colors are also brought to full brightness, so white memories (color -1)
                // and utility memories (color 0) both compare as white.
                Color.RGBToHSV(Color.red(cobj.color), Color.green(cobj.color), Color.blue(cobj.color), hsv);
                hsv[2] = 1f;
                c = Color.HSVToColor(hsv);

                ColorUtils.colorToLAB(c, cSS);
                double dist = ColorUtils.distanceEuclidean(rgbColorScoreArr, cSS);

                if (dist < DISTANCE_THRESHOLD) {
                    if (dist < minDist) {
                        minDist = dist;
                        nearerColor = i;
                    }
                }

            }
        } else {
            // caso con led white
            int wh1 = rgbwVal.getR();
            // In the white case R and G are the two white levels and B is the color marker.
            int wh2 = rgbwVal.getG();
            int wh_color = rgbwVal.getB();

            // The tolerance is 10% of each active channel's range: with rGap 100, value 50 against
            // a memory at 45 (25 ≤ 100) is kept, and against 62 (144 > 100) it is skipped.
            double distCD = 0.1f;
            double distScoreTot=Float.MAX_VALUE;
            for (int i = 0; i < colorsArray.size(); i++) {
                float distScore=0;
                ColorObject cobj = colorsArray.get(i);
                float current_wh1 = cobj.white1;
                float current_wh2 = cobj.white2;
                // Inactive channels neither filter nor add to the score.
                if (rActive) {
                    if (Math.pow(wh1 - current_wh1, 2) > Math.pow(distCD*rGap, 2)) continue;
                    distScore+=Math.pow(wh1 - current_wh1, 2);
                }
                if (gActive) {
                    if (Math.pow(wh2 - current_wh2, 2) > Math.pow(distCD*gGap, 2)) continue;
                    distScore+=Math.pow(wh2 - current_wh2, 2);
                }
                // B is compared with -1, the white marker, not with the memory, so this channel
                // filters on the current value alone.
                if (bActive) {
                    if (Math.pow(wh_color - (-1f), 2) > Math.pow(distCD * bGap, 2))
                        continue;
                    distScore+=Math.pow(wh_color - (-1f), 2);
                }

                // The smallest sum of squared differences wins; starting from Float.MAX_VALUE lets
                // the first surviving memory be taken, and ties keep the earlier one.
                if(distScore<distScoreTot){
                    distScoreTot=distScore;
                    nearerColor=i;
                }
            }
        }

        return nearerColor;
    }

    /**
     * Keeps hue and saturation but sets brightness to full, e.g. rgb(128,0,0) becomes (255,0,0).
     */
    public int prepareColor(int num){
        int thisColor = colorsArray.get(num).color;
        float[] hsv = {0,0,0};
        Color.colorToHSV(thisColor, hsv);
        hsv[2]=1f;
        return Color.HSVToColor(hsv);      //brightness 100% -> colori vividi
    }

    public int getSelectedItem(){
        return selectedItem;
    }

    /**
     * One full-brightness color per memory, in list order.
     */
    public int[] prepareRainbowArr(){
        int[] rainbowArr = new int[colorsArray.size()];
        for(int i=0;i<colorsArray.size();i++){
            rainbowArr[i]=prepareColor(i);
        }
        return rainbowArr;
    }

    public RGBWvalue getSelectedColor(){
        return getColorAtPosition(selectedItem);
    }

    public RGBWvalue getColorAtPosition(int position){
        // No match (-1) gives all zeros.
        if(position==-1) return new RGBWvalue(0,0,0,0);
        else{
            ColorObject obj = colorsArray.get(position);
            // Color memories come back as RGB with W 0; white memories return their levels with B
            // and W set to -1, the same marker setUpdate reads.
            if(obj.white1==-1){
                return new RGBWvalue((int)Color.red(obj.color),(int)Color.green(obj.color),
                        (int)Color.blue(obj.color),0);
            }else{
                return new RGBWvalue(obj.white1,obj.white2,-1,-1);
            }
        }
    }

    /**
     * Buttons bound earlier keep the previous listener until they are rebound.
     */
    public void setOnClickLstener(View.OnClickListener onClickLstener) {
        this.onClickLstener = onClickLstener;
    }
}
