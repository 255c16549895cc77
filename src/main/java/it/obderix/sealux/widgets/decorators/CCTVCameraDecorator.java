/*
 * Reads connection details, camera id, frame size, quality and the PTZ-button flag from the
 * widget's settings. It configures a camera view with them and adds it, filling the parent, to the
 * decorated LinearLayout. The constructor calls initView right after the base constructor, so the
 * view is built once per decorator instance. The start, stop and isPlaying methods forward to that
 * view, and when building failed they do nothing or report false.
 */
package it.obderix.sealux.widgets.decorators;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.views.CCTVDraweeView;
import it.obderix.sealux.widgets.CCTVCameraWidget;

public class CCTVCameraDecorator extends BaseDecorator {

    private CCTVDraweeView cctTVView;

    public CCTVCameraDecorator(View view, Widget widget) {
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
            String host = getSettingsString("serverIp");
            String server = getSettingsString("server");
            String login = getSettingsString("login");
            String pwd = getSettingsString("password");
            String cameraID = getSettingsString("camera");

            int frameWidth = getSettingsInt("frameWidth");
            int frameHeight = getSettingsInt("frameHeight");
            // Quality uses the widget class's default quality as its fallback value.
            int quality = getSettingsInt("quality",CCTVCameraWidget.DEFAULT_QUALITY);

            boolean buttons = getSettingsBoolean("ptzButtons", false);

            boolean neededResize = false;

            // Taken together, an opened widget always asks for resizing. One not yet opened never
            // does, and when either stored side is zero or negative, both sides take the widget
            // class's default frame size. For example, 0 by 240 on an unopened widget gives the
            // defaults and no resize.
            if (frameWidth<=0||frameHeight<=0)
                neededResize = true;

            //some widget already dynamic configured (no use default settings)
            if (!neededResize)
                neededResize = getSettingsBoolean("alreadyOpen",false);

            // missing frame size on a widget not yet opened: fall back to the default size
            if (neededResize && !getSettingsBoolean("alreadyOpen", false)){
                neededResize = false;
                frameWidth = CCTVCameraWidget.DEFAULT_FRAME_WIDTH;
                frameHeight = CCTVCameraWidget.DEFAULT_FRAME_HEIGHT;
            }



            cctTVView = new CCTVDraweeView(mView.getContext(),neededResize);

            cctTVView.setHost(host);

            cctTVView.setLogin(login);
            cctTVView.setPwd(pwd);
            cctTVView.setServerID(server);
            cctTVView.setCameraID(cameraID);

            cctTVView.setCurrentHeight(frameHeight);
            cctTVView.setCurrentWidth(frameWidth);

            cctTVView.setQuality(quality);

            cctTVView.setHasPtzButtons(buttons);

            if (!getSettingsBoolean("alreadyOpen", false))
                cctTVView.setNeedResize(false);

            // The view is marked initialized only after all its connection, size, quality and
            // button setters have run, and before init receives the context.
            cctTVView.setInitialized();

            cctTVView.init(mView.getContext());

            LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            //add to layout
            llCCTVCamera.addView(cctTVView, imgLp);

        }catch (Throwable t){
            // A failure anywhere in the try is logged and leaves the field null, so start and stop
            // do nothing and isPlaying returns false. The cast to LinearLayout sits before the
            // try, so a wrong root view type is not caught here.
            Log.e("CCTVCameraDecorator", "Unable to build camera view", t);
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
