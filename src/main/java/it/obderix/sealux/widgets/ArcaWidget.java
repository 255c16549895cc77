package it.obderix.sealux.widgets;

import android.content.Context;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.utils.AnimationUtil;
import it.obderix.sealux.widgets.decorators.BaseDecorator;

import org.json.JSONObject;

/**
 * Base of every widget: it holds the widget object of the configuration, the view that the
 * subclass inflates in createView() and the decorator that draws the view from the object store.
 */
public abstract class ArcaWidget {

    protected Context mContext;
    private int mPanelId;
    private Widget mWidgetObject;
    private View mView;
    private BaseDecorator mDecorator;
    private int mPosX;
    private int mPosY;

    /**
     * Builds a widget of the given class for a panel: the class is instantiated through its
     * no-argument constructor, then init() inflates its view.
     */
    public static <T extends ArcaWidget> T getInstance(Class<T> cls, int panelId, Context ctx, Widget w) throws Exception {
        T widget = cls.getDeclaredConstructor().newInstance();
        widget.init(panelId, ctx, w);
        return widget;
    }

    /**
     * Stores the panel, context and widget object, then inflates the view: createView() may read
     * all three.
     */
    protected void init(int panelId, Context context, Widget widgetObject) {
        mPanelId = panelId;
        mContext = context;
        mWidgetObject = widgetObject;
        mView = createView();
    }

    protected abstract View createView();

    public View getView() {
        return mView;
    }

    public Widget getWidgetObject() {
        return mWidgetObject;
    }

    public JSONObject getSettingsJson() {
        return getWidgetObject().getSettingsObj();
    }

    int getPanelID() {
        return mPanelId;
    }

    public BaseDecorator getDecorator() {
        return mDecorator;
    }

    /**
     * Widgets with no decorator class of their own, such as images, are drawn by the base decorator.
     */
    public void setDecorator() {
        setDecorator(new BaseDecorator(getView(), getWidgetObject()));
    }

    /** Keeps the decorator and draws the view with it once. */
    public void setDecorator(BaseDecorator decorator) {
        mDecorator = decorator;
        decorator.decorate();
    }

    /** enableChooser changes nothing in how the widget is drawn. */
    public void setDecorator(BaseDecorator decorator, boolean enableChooser) {
        setDecorator(decorator);
    }

    /** Draws the view again from the object store. */
    public void update() {
        if (mDecorator != null) mDecorator.decorate();
    }

    /** The value of the widget's first instrument, the id that object updates carry; "" without one. */
    public String getID() {
        Instrument instrument = BasePanel.getInstrument(getWidgetObject());
        if (instrument == null || instrument.getValue() == null) return "";
        return instrument.getValue();
    }

    /** Width in pixels of the widget's popup. */
    public int getWidth() {
        return Utils.getDefaultWidgetSize();
    }

    /** Height in pixels of the widget's popup and list row. */
    public int getHeight() {
        return Utils.getDefaultWidgetSize();
    }

    public void setPosX(int x) {
        mPosX = x;
    }

    public void setPosY(int y) {
        mPosY = y;
    }

    boolean isInCreateScenarioMode() {
        return ArcaApp.get().getScenarioContext().isInScenarioMode();
    }

    /** Shows the scene-selection check button of a selectable widget while a scene is being created. */
    public void prepareCheckButton(boolean inSceneCreationMode) {
        View checkButton = mView == null ? null : mView.findViewById(R.id.btn_check_item);
        if (checkButton == null) return;
        if (inSceneCreationMode && getWidgetObject().isSelectable()) AnimationUtil.showCheckButton(checkButton);
        else AnimationUtil.hideCheckButton(checkButton);
    }

    public void onDestroy() {
        if (mDecorator != null) mDecorator.onDestroy();
        mDecorator = null;
        mContext = null;
    }
}
