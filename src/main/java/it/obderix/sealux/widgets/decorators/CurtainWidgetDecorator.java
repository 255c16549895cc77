/*
 * Drives a curtain widget. It resolves the widget's first curtain instrument to a Curtain in the
 * selected area and wires the open, close and stop buttons and a 0 to 100 seek bar. It also fills
 * the label through the translation manager. The decorate method then shows either the button row
 * or the seek bar, depending on the curtain's maximum, and sets the bar to the current percentage.
 * Commands from buttons and the seek bar are sent to every curtain instrument of the widget,
 * looked up again at each command, while the displayed state comes only from the first one.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.Curtain;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;

public class CurtainWidgetDecorator extends DomoticDecorator {

    private TextView mLabelTextView;


    private SeekBar mSeekBar;

    private Button stopCurtains;
    private Button openCurtains;
    private Button closeCurtains;
    private Button openSeekCurtain;
    private Button closeSeekCurtain;
    private ImageView mCurtainImageOpen;
    private ImageView mCurtainImageClose;
    private TextView mCurtainTextOpen;
    private TextView mCurtainTextClose;

    /**
     * Curtain of the widget's first instrument, fetched once in the constructor. It is null when
     * the store has no such object in the selected area; the layout then keeps its default
     * visibility and the bar its default progress.
     */
    private Curtain curtain;

    private ViewGroup ll_curtain_btns;
    private ViewGroup rl_curtain_seek;

    /**
     * Touch listener shared by all five buttons. It returns true for every event, so the touch is
     * consumed and the button's own click handling never runs. Move events fall through the switch
     * and do nothing.
     */
    private View.OnTouchListener buttonListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch(event.getAction()){
                // Darkens the pressed button with a translucent black filter drawn over its
                // background until release or cancel.
                case MotionEvent.ACTION_DOWN:
                    ((Button)view).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    view.invalidate();
                    break;
                // A cancelled touch only clears the filter and sends no command.
                case MotionEvent.ACTION_CANCEL:
                    ((Button)view).getBackground().clearColorFilter();
                    view.invalidate();
                    break;
                // A release sends the command. The command goes to
                // every curtain instrument of the widget, not only the one shown. Open sends 0 and
                // close sends 100.
                case MotionEvent.ACTION_UP:
                    // A curtain missing from the store is skipped. An instrument value that is not
                    // a number makes parseInt throw before the filter is cleared.
                    for ( Instrument instrument : OmoListPanel.getInstruments(mWidget) ){
                        Curtain cu_t = ObjectStore.get().getObjectById(Curtain.class, Integer.parseInt(instrument.getValue()), ObjectStore.get().getSelectedAreaId());
                        if(cu_t != null){
                            switch (view.getId()){
                                case R.id.seek_view_open:
                                case R.id.buttonOpenItem:
                                    cu_t.setPerc(0);
                                    break;
                                case R.id.seek_view_close:
                                case R.id.buttonCloseItem:
                                    cu_t.setPerc(100);
                                    break;
                                case R.id.buttonStopItem:
                                    cu_t.stop();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    ((Button)view).getBackground().clearColorFilter();
                    view.invalidate();
                    break;
            }
            return true;
        }
    };

    /**
     * Only the final position is sent. onStopTrackingTouch runs once when the finger is lifted, so
     * values passed while dragging send nothing.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            for ( Instrument instrument : OmoListPanel.getInstruments(mWidget) ) {
                Curtain cu_t = ObjectStore.get().getObjectById(Curtain.class, Integer.parseInt(instrument.getValue()), ObjectStore.get().getSelectedAreaId());
                if ( cu_t != null ) {
                    // Progress runs 0 to 100 because initCurtain sets that maximum, matching the 0
                    // for open and 100 for close used by the buttons.
                    cu_t.setPerc(seekBar.getProgress());
                }
            }
        }
    };


    public CurtainWidgetDecorator(View view, Widget widget) {
        super(view, widget);
        Instrument instrument = OmoListPanel.getInstrument(mWidget);
        // parseInt throws on a non-numeric instrument value, which aborts the constructor before
        // any view is wired.
        int curtainId = Integer.parseInt(instrument.getValue());
        curtain = ObjectStore.get().getObjectById(Curtain.class, curtainId, ObjectStore.get().getSelectedAreaId());
        initViews();
        // The translation arrives through a callback that writes to mLabelTextView, which is why
        // initViews must run first.
        ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
            @Override
            public void translated(String translation) {
                mLabelTextView.setText(translation);
            }
        });
    }

    @Override
    public View decorate() {
        super.decorate();

        initCurtain();

        return mView;
    }

    private void initViews(){

        mLabelTextView = (TextView) mView.findViewById(R.id.curtain_title);

        mSeekBar = (SeekBar) mView.findViewById(R.id.seek_bar);

        stopCurtains = (Button) mView.findViewById(R.id.buttonStopItem);
        openCurtains = (Button) mView.findViewById(R.id.buttonOpenItem);
        closeCurtains = (Button) mView.findViewById(R.id.buttonCloseItem);
        openSeekCurtain = (Button) mView.findViewById(R.id.seek_view_open);
        closeSeekCurtain = (Button) mView.findViewById(R.id.seek_view_close);

        ll_curtain_btns = (ViewGroup) mView.findViewById(R.id.ll_curtain_btns);

        rl_curtain_seek = (ViewGroup) mView.findViewById(R.id.rl_curtain_seek_view);

        mCurtainImageClose = (ImageView) mView.findViewById(R.id.curtain_image_close);
        mCurtainImageOpen = (ImageView) mView.findViewById(R.id.curtain_image_open);
        mCurtainTextClose = (TextView) mView.findViewById(R.id.min_value_text);
        mCurtainTextOpen = (TextView) mView.findViewById(R.id.max_value_text);

        String packageName  = ArcaApp.get().getApplicationContext().getPackageName();

        // The end labels switch between images and text only when all four views exist in the
        // inflated layout. A matching package name shows the images; any other shows the text.
        if(mCurtainImageClose != null && mCurtainImageOpen != null && mCurtainTextClose != null && mCurtainTextOpen != null){
            if(packageName.equals("it.obderix.ibest")){
                mCurtainImageClose.setVisibility(View.VISIBLE);
                mCurtainImageOpen.setVisibility(View.VISIBLE);
                mCurtainTextClose.setVisibility(View.INVISIBLE);
                mCurtainTextOpen.setVisibility(View.INVISIBLE);
            }else{
                mCurtainImageClose.setVisibility(View.INVISIBLE);
                mCurtainImageOpen.setVisibility(View.INVISIBLE);
                mCurtainTextClose.setVisibility(View.VISIBLE);
                mCurtainTextOpen.setVisibility(View.VISIBLE);
            }

        }

        // The three main buttons and the seek bar are used without null checks, so every layout
        // must contain them. The two seek-side buttons are optional.
        closeCurtains.setOnTouchListener(buttonListener);
        openCurtains.setOnTouchListener(buttonListener);
        stopCurtains.setOnTouchListener(buttonListener);

        if ( openSeekCurtain != null ) {
            openSeekCurtain.setOnTouchListener(buttonListener);
        }
        if ( closeSeekCurtain != null ) {
            closeSeekCurtain.setOnTouchListener(buttonListener);
        }

        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    public void showHideBtns() {

        if (curtain != null) {

            int max = curtain.getMax();

            // A maximum of 1 means the curtain is driven by open, close and stop buttons; any
            // other value shows the seek bar instead. Stop is hidden as INVISIBLE rather than
            // GONE, so the other buttons keep their positions.
            if (max == 1) {

                if (curtain.isStoppable())
                    stopCurtains.setVisibility(View.VISIBLE);
                else
                    stopCurtains.setVisibility(View.INVISIBLE);

                ll_curtain_btns.setVisibility(View.VISIBLE);

                rl_curtain_seek.setVisibility(View.GONE);
            }
            else {

                ll_curtain_btns.setVisibility(View.GONE);

                rl_curtain_seek.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initCurtain() {

        showHideBtns();

        // The maximum is set before the progress, so the current percentage lands on the 0 to 100
        // scale. This progress change is not from the user, and the seek listener sends nothing
        // for it.
        mSeekBar.setMax(100);
        if (curtain != null)
            mSeekBar.setProgress(curtain.getPerc());
    }

}
