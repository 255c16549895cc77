/*
 * Turns a button widget into a source selector that looks "on" when its configured source equals
 * the source last passed to setSource. The constructor reads the zone, terminal, source and
 * optional on/off icon names from the widget settings. It then finds the label and asks for the
 * translated widget text, which is written to the label when it arrives. Each setSource call
 * stores the value and redraws through decorate, which picks the on or off background and either
 * hides the label behind an icon or shows it in white.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.drawable.Drawable;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.views.ExactFitTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * specialized button showing whether its amplifier source is the selected one
 */
public class AmpSourceDecorator extends BaseDecorator {

  private static Logger Log = LoggerFactory.getLogger(
          AmpSourceDecorator.class.getSimpleName());

  private static void DEBUG(String msg) {
    if (ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(msg);
  }

  private static void ERROR(String msg) {
    Log.error(msg);
  }

  private static void ERROR(String msg, Throwable t) {
    Log.error(msg, t);
  }
  private ExactFitTextView mLabel;
  private int mZoneID;
  private int mAvTerminalID;

  private int mSource;
  private String mIconOn;
  private String mIconOff;
  /**
   * Starts at 0 until setSource is called, so a button whose configured source is 0 is drawn as
   * selected from the first decorate.
   */
  private int mSelectedSource;


  public AmpSourceDecorator(View view, Widget widget) {
    super(view, widget);
    OmoListPanel.getInstrument(mWidget);
    mZoneID = getSettingsInt("zone");
    mAvTerminalID = getSettingsInt("avTerminal");
    mIconOn = getSettingsString("icon-on");
    mIconOff = getSettingsString("icon-off");
    mSource = getSettingsInt("source");
    initView();
    //update i18n string
    ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
      @Override
      public void translated(String translation) {
        mLabel.setText(translation);
      }
    });
  }

  /**
   * updates background and label according to the selected source
   */
  @Override
  public View decorate() {
    View result = super.decorate();

    ExactFitTextView label;
    try {
      label = (ExactFitTextView) mView.findViewById(R.id.button_text);
      if (mSource == mSelectedSource) {
        setBackgroundImage(mView.getResources().getDrawable(R.mipmap.menutop_ico_no_txt_on));
        if (mIconOn != null) {
          label.setVisibility(View.GONE);
          // An icon name is applied after the plain on background set just above, and the label is
          // hidden so the icon stands alone.
          setBackgroundImage(mIconOn);
        } else {
          label.setVisibility(View.VISIBLE);
          label.setTextColor(label.getResources().getColor(R.color.bianco));
        }
      } else {
        setBackgroundImage(mView.getResources().getDrawable(R.mipmap.menutop_ico_no_txt));
        if (mIconOff != null) {
          label.setVisibility(View.GONE);
          setBackgroundImage(mIconOff);
        } else {
          label.setVisibility(View.VISIBLE);
          label.setTextColor(label.getResources().getColor(R.color.bianco));
        }
      }
    } catch (Throwable t) {
      ERROR("Exception on decorate AmpSourceDecorator", t);
    }

    return result;
  }

  public void initView() {
    mLabel = (ExactFitTextView) mView.findViewById(R.id.button_text);
    setupTextLabel(mLabel);
  }

  @Override
  protected Drawable getPlaceholderImage() {
    return mView.getResources().getDrawable(R.mipmap.handcrafted_pulsanti_display);
  }

  public void setSource(int source) {
    mSelectedSource = source;
    decorate();
  }

  public int getZoneID() {
    return mZoneID;
  }

  public int getAVTid() {
    // A configured terminal of -1 means follow the terminal currently selected in the preferences;
    // any other value is used as given.
    if (mAvTerminalID == -1)
      return PreferenceUtil.getSelectedAVTerminalId();
    else
      return mAvTerminalID;
  }
}
