/*
 * Builds a camera view from the widget's settings and adds it, filling the parent, to the
 * decorated LinearLayout. The start, stop and isPlaying methods then forward to that view. The
 * constructor runs initView right after the base constructor, so the view exists before any other
 * call. If building fails inside the try, the field stays null: the forwarding methods then do
 * nothing, and isPlaying reports false.
 */
package it.obderix.sealux.widgets.decorators;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.views.CCTVIPDraweeView;

public class CCTVCamera2Decorator extends BaseDecorator {
    private CCTVIPDraweeView cctTVView;

    public CCTVCamera2Decorator(View view, Widget widget) {
        super(view, widget);
        initView();
    }

    @Override
    public View decorate() {
        return super.decorate();
    }

    public void initView(){

        LinearLayout llCCTVCamera = (LinearLayout) mView;

        try {

            int cameraID = getSettingsInt("camera");

            int frameWidth = getSettingsInt("frameWidth");
            int frameHeight = getSettingsInt("frameHeight");

            float fps = getSettingsFloat("fps", 0f);
            boolean buttons = getSettingsBoolean("ptzButtons", false);

            boolean neededResize = false;

            // The next steps give these results. An opened widget always asks for resizing. A
            // widget not yet opened never does, and it gets 300 by 300 only when a stored side is
            // zero or negative. For example, 0 by 480 on an unopened widget becomes 300 by 300
            // with no resize.
            if (frameWidth<=0||frameHeight<=0)
                neededResize = true;

            // widget alreadyOpen
            if (!neededResize)
                neededResize = getSettingsBoolean("alreadyOpen",false);

            // missing frame size on a widget not yet opened: fall back to a default size
            if (neededResize && !getSettingsBoolean("alreadyOpen", false)){
                neededResize = false;
                frameWidth = 300;
                frameHeight = 300;
            }



            cctTVView = new CCTVIPDraweeView(mView.getContext(),neededResize);

            cctTVView.setFps(fps);
            cctTVView.setCameraID(cameraID);

            cctTVView.setCurrentHeight(frameHeight);
            cctTVView.setCurrentWidth(frameWidth);

            cctTVView.setHasPtzButtons(buttons);

            if (!getSettingsBoolean("alreadyOpen", false))
                cctTVView.setNeedResize(false);

            cctTVView.init(mView.getContext());

            LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            //add to layout
            llCCTVCamera.addView(cctTVView, imgLp);

        }catch (Throwable t){
            // Any failure in the try, including one from init or addView, is logged and leaves no
            // view reference. The cast to LinearLayout sits before the try, so a wrong root view
            // type is not caught here.
            Log.e("CCTVCamera2Decorator", "Unable to create camera view", t);
            cctTVView = null;
        }
    }

    public void start(){
        if (cctTVView!=null)
            cctTVView.start();
    }

    public void stop(){
        if (cctTVView!=null)
            cctTVView.stop();
    }

    public boolean isPlaying(){
        if (cctTVView!=null)
            return cctTVView.isPlaying();

        return false;
    }
}
