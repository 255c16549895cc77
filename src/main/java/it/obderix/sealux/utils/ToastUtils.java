/*
 * Shows short toasts with the application context, from literal text or a string resource.
 */
package it.obderix.sealux.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

import it.obderix.sealux.ArcaApp;

/**
 * Centralized place for standard toast messages
 *
 */
public class ToastUtils {

    public static void showNotImplemented() {
        showSimpleToast("Not implemented");
    }

    public static void showSimpleToast(String text) {
        Toast.makeText(ArcaApp.get(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showSimpleToast(@StringRes int text){
        // toString drops any styling held in the resource text.
        showSimpleToast(ArcaApp.get().getText(text).toString());
    }

}
