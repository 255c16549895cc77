/*
 * Returns a device id cached first in a static field and then in private SharedPreferences. On the
 * first call with nothing stored, it reads Settings.Secure.ANDROID_ID and saves it, so later runs
 * reuse the stored value.
 */
package it.obderix.sealux.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class UUIDHelper {

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String uniqueID = null;

    public static String getUUID(Context context) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                // commit writes synchronously on the calling thread, unlike apply.
                editor.commit();
            }
        }
        return uniqueID;
    }
}
