/*
 * Adapts TextWatcher so subclasses implement only afterTextChanged; the before and on-change
 * callbacks are final no-ops that subclasses cannot override.
 */
package it.obderix.sealux.utils;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class AfterTextChangedWatcher implements TextWatcher {

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    @Override
    public abstract void afterTextChanged(Editable s);

}
