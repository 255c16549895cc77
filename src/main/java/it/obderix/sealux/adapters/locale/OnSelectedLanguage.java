/*
 * Callback that receives the language code of the row tapped in the selector list.
 */
package it.obderix.sealux.adapters.locale;

public interface OnSelectedLanguage {
    void OnSelectLanguage(String locale);
}
