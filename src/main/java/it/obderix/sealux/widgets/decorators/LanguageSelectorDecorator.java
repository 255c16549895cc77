/*
 * Button that shows the active UI or media language, as a flag image or as its code, and changes
 * that language when pressed. With two languages a press toggles between them; with more, a list
 * popup opens. If LocaleManager rejects using the same language for UI and AV, a warning popup
 * must be confirmed before the change. A single PopupWindow field holds whichever popup is open,
 * and dismissPopup closes and clears it, including on destroy. An alert marker is shown while the
 * UI and AV locales differ.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.adapters.locale.LocaleSelectorListAdapter;
import it.obderix.sealux.adapters.locale.OnSelectedLanguage;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.helpers.popups.ListPopup;
import it.obderix.sealux.helpers.popups.TextPopup;
import it.obderix.sealux.helpers.popups.listener.ListPopupListener;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.views.ExactFitTextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

public class LanguageSelectorDecorator extends BaseDecorator implements OnSelectedLanguage {

    //<editor-fold desc="Members">
    private boolean mIsUI;
    /**
     * Holds at most one open popup at a time; each new popup overwrites it and dismissPopup clears
     * it.
     */
    private PopupWindow mPopupWindow;
    /**
     * The set of language codes; its size decides toggle versus list, and an empty set hides the
     * button.
     */
    private HashSet<String> mCurrentLangsMap = new HashSet<>();
    private ExactFitTextView mAlertText;
    //</editor-fold>

    //<editor-fold desc="Start">
    public LanguageSelectorDecorator(boolean isUI, View view, Widget widget) {
        super(view, widget);
        mAlertText = (ExactFitTextView) view.findViewById(R.id.button_alert);
        mIsUI = isUI;

        String targetMedia = getSettingsString("locale-target");
        // "locale-target":"media" switches the target to media languages; any other value keeps
        // the caller's isUI choice.
        if (targetMedia != null && targetMedia.equals("media")) // Is UI the deafult target
            mIsUI = false;

        // Copying the list into a set drops duplicates, e.g. ["it","en","it"] becomes two entries
        // and gives toggle behaviour.
        ArrayList<String> tmpLangs = mIsUI ? LocaleManager.getAvailabeLocales() : LocaleManager.getAvailabeMultimediaLocales();
        for (String s : tmpLangs) mCurrentLangsMap.add(s);

        mPopupWindow = null;

        // Hidden until decorate compares the UI and AV locales.
        mAlertText.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //prevent leak of the popup window
        ArcaApp.get().getMainUIHandler().post(new Runnable() {
            @Override
            public void run() {
                dismissPopup();
            }
        });
    }

    //</editor-fold>

    public void setLocaleFeedbackIcon() {
        // Forces the "locale-feedback" setting to "icon" in the shared settings object, so the
        // next decorate shows the flag image; any exception from put is ignored.
        JSONObject json = super.settingsJO;
        try {
            json.put("locale-feedback", "icon");
        } catch (Throwable t) {

        }

    }




    //<editor-fold desc="Display">

    @Override
    public View decorate() {
        super.decorate();

        // Null when no languages are available, which hides the button below.
        String currentLangCode = currentLanguage();
        if (currentLangCode != null) {
            mView.setVisibility(View.VISIBLE);
            String feedBack = getSettingsString("locale-feedback");
            final ExactFitTextView labelText = (ExactFitTextView) mView.findViewById(R.id.button_text);
            // "icon" and "browse_av_ipad" both show a flag image, e.g. code "en" gives the path
            // /remotes/en/__locale_flag__.png resolved through LinkUtil, and the text label is
            // hidden.
            if (feedBack != null && (feedBack.equals("icon") || feedBack.equals("browse_av_ipad"))) {
                String url = LinkUtil.getLink(String.format("/remotes/%s/__locale_flag__.png", currentLangCode), "");
                setBackgroundImage(url);
                labelText.setVisibility(View.INVISIBLE);
            } else {
                labelText.setVisibility(View.VISIBLE);
                final String lang = currentLangCode;
                // The label is set to the language code when the callback fires.
                ArcaApp.get().getI18NManager().getGenericString(lang, new OnTranslate(this) {
                    @Override
                    public void translated(String string) {
                        labelText.setText(lang);
                        labelText.setVisibility(View.VISIBLE);
                    }
                });
            }

            // The alert marker shows whenever the UI and AV locales differ.
            if (!LocaleManager.isUiEqualsAvLocale()) {
                mAlertText.setVisibility(View.VISIBLE);
            } else {
                mAlertText.setVisibility(View.GONE);
            }
        } else {
            // no language to show, hide the button
            mView.setVisibility(View.INVISIBLE);
        }
        return mView;
    }


    @Override
    protected void prepareWidgetLabel() {
        ExactFitTextView buttonLabel = (ExactFitTextView) mView.findViewById(R.id.button_text);
        // Layouts without a button_text view skip label setup.
        if (buttonLabel != null) {
            setupTextLabel(buttonLabel);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Interface from base class">
    @Override
    protected void handleCustomMessage() {
        super.handleCustomMessage();
        // With zero or one language a press does nothing beyond the base handling.
        if (mCurrentLangsMap.size() == 2) {
            // only two lang, switch between them
            String newLanguageToSet = nextLanguage();
            sendCommandNewLanguage(newLanguageToSet);
        } else if (mCurrentLangsMap.size() > 2) {
            // popup with all the languages
            selectLanguagePopup();
        }
    }

    private void sendCommandNewLanguage(final String newLanguageToSet) {
        if (newLanguageToSet != null) {
            // Any list popup is closed first, because the warning popup reuses the same field.
            dismissPopup();
            // if I cannot select same av and ui and I'm trying so, show a popup informing the user of the switch
            if (!LocaleManager.canSelectSameUiAndAVLang(newLanguageToSet)) {
                // The language changes only on OK; Cancel leaves everything as it was.
                showWarningPopup(new TextPopupListener() {
                    @Override
                    public void onOK(View view, String text, int value) {
                        LocaleManager.setLocaleUIAndAV(ArcaApp.get().getApplicationContext(), newLanguageToSet);
                        dismissPopup();
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                });
            } else {
                LocaleManager.setLocaleUIAndAV(ArcaApp.get().getApplicationContext(), newLanguageToSet);
            }

            // Redraws right away, so while the warning is open the button still shows the old
            // language.
            decorate();
        }
    }


    /**
     * A popup to handle multiple language set
     */
    private void selectLanguagePopup() {
        String feedBack = getSettingsString("locale-feedback");
        final ExactFitTextView labelText = (ExactFitTextView) mView.findViewById(R.id.button_text);

        if (feedBack != null) {
            feedBack.equals("icon");
        }

        // The set is copied into a list for the adapter, in the set's iteration order.
        ArrayList<String> tmp = new ArrayList<>();
        for (java.util.Iterator<String> i = mCurrentLangsMap.iterator(); i.hasNext(); ) {
            String item = i.next();
            tmp.add(item);

        }

        String title = mView.getResources().getString(R.string.locale_selector_title);
        // The adapter marks the active language and reports a choice back through
        // OnSelectLanguage.
        LocaleSelectorListAdapter adapter = new LocaleSelectorListAdapter(tmp, true, currentLanguage());
        adapter.setListener(this);
        ListPopup popup = ListPopup.newInstance(title, adapter, R.string.generic_user_cancel, new ListPopupListener() {
            @Override
            public void onOK(View view) {
                dismissPopup();
            }
        });
        View v = popup.createView(mView.getContext());
        // Wraps its width and is fixed at 320 dp high.
        mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpToPx(320));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismissal by an outside touch or by back also clears the field through dismissPopup.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopup();
            }
        });
    }

    /**
     * Can be called repeatedly; after the first call the field is null and nothing more happens.
     */
    private void dismissPopup() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    /**
     * @return current active language / dialect code
     */
    private String currentLanguage() {
        // An empty set gives null whichever target is active.
        if (mCurrentLangsMap == null || mCurrentLangsMap.size() == 0)
            return null;
        return mIsUI
                ? LocaleManager.getUILanguage()
                : LocaleManager.getMultimediaSelectedLanguage();
    }


    /**
     * Returns the first element of the set that is not the active language; it is used only when
     * the set holds exactly two entries.
     */
    private String nextLanguage() {
        String currentLang = currentLanguage();
        for (String lang : mCurrentLangsMap) {
            if (!lang.equals(currentLang)) {
                return lang;
            }
        }
        return null;
    }

    //</editor-fold>


    //<editor-fold desc="Warning feedback">

    private void showWarningPopup(TextPopupListener listener) {
        // The title names the current target, and the detail text names the other target.
        String titleText = mIsUI
                ? mView.getResources().getString(R.string.locale_selection_not_available_on_ui_title) :
                mView.getResources().getString(R.string.locale_selection_not_available_on_media_title);

        String detailText = mIsUI ?
                mView.getResources().getString(R.string.locale_selection_not_available_on_media_message)
                : mView.getResources().getString(R.string.locale_selection_not_available_on_ui_message);

        TextPopup popup = TextPopup.newInstance(titleText,
                detailText,
                null,
                null,
                65536,
                R.string.generic_user_confirm,
                -1,
                -1,
                listener);
        View v = popup.createView(mView.getContext());
        mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopup();
            }
        });
    }


    public void OnSelectLanguage(String lang) {
        // Called by the list adapter when the user picks a language; it closes the list and
        // applies the choice.
        sendCommandNewLanguage(lang);
    }

    @Override
    protected boolean setIcon() {
        return false;
    }
    //</editor-fold>
}
