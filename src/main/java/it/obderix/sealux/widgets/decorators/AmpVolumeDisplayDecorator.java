/*
 * Shows an amplifier zone's volume in a text label, formatted with the widget's translated string.
 * The volume comes from setVolume and the format string from the translation callback, and they
 * can arrive in either order. Each one stores its value and calls decorate, which writes the label
 * only once both are known. The zone, terminal and absolute-volume flag are read from the widget
 * settings in the constructor and exposed through the AmpVolumeDecorator methods.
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

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * specialized and configurable label to display the amplifier volume
 */
public class AmpVolumeDisplayDecorator extends BaseDecorator implements AmpVolumeDecorator {

  private static Logger Log = LoggerFactory.getLogger(
          AmpVolumeDisplayDecorator.class.getSimpleName());

  private static void DEBUG(String msg) {
    if (ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(msg);
  }

  private static void ERROR(String msg) {
    Log.error(msg);
  }

  private static void ERROR(String msg, Throwable t) {
    Log.error(msg, t);
  }

  /**
   * Null until the first setVolume, which keeps decorate from formatting before any volume is
   * known.
   */
  private Float mVolume = null;
  private String mFormattedString;
  private ExactFitTextView mLabel;
  private boolean mAbsoluteVolume;
  private int mZoneID;
  private int mAvTerminalID;


  public AmpVolumeDisplayDecorator(View view, Widget widget) {
    super(view, widget);
    OmoListPanel.getInstrument(mWidget);
    mAbsoluteVolume = getSettingsBoolean("absolute_volume", false);
    try {
      // getInt throws when "zone" is missing. The terminal is read first so that it is still
      // set in that case.
      mAvTerminalID = getSettingsInt("avTerminal");
      // If this throws, mZoneID keeps the int default of 0.
      mZoneID = settingsJO.getInt("zone");
    } catch (JSONException e) {
      ERROR("Exception parsing settings", e);
    }
    initView();
    try {
      ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
        @Override
        public void translated(String translation) {
          // Stored and shown at once if a volume is already known.
          mFormattedString = translation;
          decorate();
        }
      });
    } catch (Throwable t) {
      ERROR("Exception on decorate AmpVolumeDisplayDecorator", t);
    }
    mLabel.setAdjustSizeMode(5);

  }

  /**
   * shows the volume in the label using the translated format string
   */
  @Override
  public View decorate() {

    View result = super.decorate();

    try {
      if (mVolume != null && mFormattedString != null) {
        // The translation is used as a format pattern; for example "%.1f dB" with a volume of 42.5
        // gives "42.5 dB", and a pattern that does not fit a float throws and is logged below.
        String s = String.format(mFormattedString, mVolume);
        mLabel.setText(s);
      }
    } catch (Throwable t) {
      ERROR("Exception on decorate AmpVolumeDisplayDecorator", t);
    }
    return result;
  }


  public void initView() {
    mLabel = (ExactFitTextView) mView.findViewById(R.id.sensorLabel);
    setupTextLabel(mLabel);
  }

  @Override
  protected Drawable getPlaceholderImage() {
    return mView.getResources().getDrawable(R.mipmap.handcrafted_pulsanti_display);
  }

  @Override
  public void setVolume(float volume) {
    mVolume = volume;
    decorate();
  }

  @Override
  public int getZoneID() {
    return mZoneID;
  }

  @Override
  public boolean isDbVolume() {
    // Taken from the absolute_volume setting, with false passed as its default.
    return mAbsoluteVolume;
  }

  @Override
  public int getAVTid() {
    // A value of -1 defers to the terminal selected in the preferences.
    if (mAvTerminalID == -1)
      return PreferenceUtil.getSelectedAVTerminalId();
    else
      return mAvTerminalID;
  }
}
