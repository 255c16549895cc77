/*
 * Puts a widget into a list row after the row's fixed first child and ties the row's check button
 * to the shared SceneDevicesMap. bindWidget drops the previous widget view, then styles and sizes
 * the new one. It shows the check button only for decorated, selectable widgets, checked when the
 * map already holds the widget's id. Toggling the button adds or removes that id through
 * onButtonChangedStatus.
 */
package it.obderix.sealux.holders;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.helpers.SceneDevicesMap;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.widgets.ArcaWidget;
import it.obderix.sealux.widgets.FancoilExtendedWidget;
import it.obderix.sealux.widgets.PButtonWidget;
import it.obderix.sealux.widgets.PushButtonWidget;
import it.obderix.sealux.widgets.ToggleButtonWidget;

public class WidgetOmolistViewHolder extends OmolistBaseRVHolder {

    /**
     * Row container whose child at index 0 is kept across binds; widget views are appended after
     * it.
     */
    private LinearLayout mContentView;
    private ArcaWidget mArcaWidget;

    public WidgetOmolistViewHolder(View itemView) {
        super(itemView);
        mContentView = (LinearLayout) itemView.findViewById(R.id.omolist_item_content);
    }

    public void bindWidget(ArcaWidget arcaWidget) {
        mArcaWidget = arcaWidget;
        int childCount = mContentView.getChildCount();
        // First child must be the btn_check_item
        if (mContentView.getChildCount() > 1) {
            // Removes children 1 to childCount-1; with 3 children, for example, 2 views are
            // removed starting at index 1.
            mContentView.removeViews(1, childCount-1);
        }
        // A null widget, or one without a view, leaves only the first child, and the check button
        // is left untouched.
        if (mArcaWidget == null)
            return;
        View v = mArcaWidget.getView();
        if (null == v) return;
        if (v.getParent() != null) ((ViewGroup)v.getParent()).removeView(v);
        // The background drawable depends on the UI presentation; only V2 uses the ui2 variant.
        if (ArcaApp.get().getPanelsManager().getUiPresentaion() != PanelsManager.UIPresentation.UI_PRESENTATION_V2)
            v.setBackground(ContextCompat.getDrawable(itemView.getContext(),R.drawable.omolist_item_background));
        else
            v.setBackground(ContextCompat.getDrawable(itemView.getContext(),R.drawable.omolist_ui2_item_background));

        // Button-type widgets get a fixed 40 dp height, the fancoil widget uses its own getHeight
        // value, and anything else wraps its content; width always matches the row.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (this.mArcaWidget instanceof PushButtonWidget ||
                (this.mArcaWidget instanceof ToggleButtonWidget) ||
                (this.mArcaWidget instanceof PButtonWidget)) {
            height = Utils.dpToPx(40);
        } else if(this.mArcaWidget instanceof FancoilExtendedWidget){
            height = mArcaWidget.getHeight();
        }

        mContentView.addView(v,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));

        arcaWidget.update();
        if (getCheckButton() != null) {
            // The device id is the widget instrument's value parsed as an int, the same key
            // onButtonChangedStatus uses, so the checked state reflects membership in
            // SceneDevicesMap.
            if (mArcaWidget.getDecorator() != null && mArcaWidget.getWidgetObject().isSelectable()) {
                int id = Integer.parseInt(OmoListPanel.getInstrument(mArcaWidget).getValue());
                getCheckButton().setVisibility(View.VISIBLE);
                if (SceneDevicesMap.get().contains(id)) {
                    getCheckButton().setChecked(true);
                } else {
                    getCheckButton().setChecked(false);
                }
            } else {
                getCheckButton().setVisibility(View.GONE);
            }
        }

    }

    /**
     * Overrides the empty base listener: checked adds the widget's id to SceneDevicesMap,
     * unchecked removes it. It requires bindWidget to have set a non-null widget.
     */
    @Override
    public void onButtonChangedStatus(View button, boolean isChecked) {
        int id = Integer.parseInt(OmoListPanel.getInstrument(mArcaWidget).getValue());
        if (isChecked) {
            SceneDevicesMap.get().add(id);
        } else {
            SceneDevicesMap.get().remove(id);
        }
    }
}
