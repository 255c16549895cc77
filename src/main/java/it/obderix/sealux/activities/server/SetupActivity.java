/*
 * Lets the user set the server address and port, toggle whether the area is remembered and open
 * the privacy policy, and shows the app version. On creation it fills the address field from
 * PreferenceUtil, adding ":port" only when the stored port is not 6900, and then calls ClientFsm's
 * diconnect. Pressing Enter in that field checks the text with isIPAddress. Text that passes
 * resets the preferences, stores the parsed host and port and calls reloadPanels. Text that fails
 * only shows a short toast. The remember-area switch writes its state to PreferenceUtil on each
 * click, and the popup callbacks dismiss and drop any open popup.
 */
package it.obderix.sealux.activities.server;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.activities.BaseActivity;
import it.obderix.sealux.helpers.ClientFsm;
import it.obderix.sealux.helpers.popups.listener.TextPopupListener;
import it.obderix.sealux.storage.PreferenceUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupActivity extends BaseActivity
        implements
        TextWatcher,
        TextPopupListener {

    public static final String EXTRA_AREA_ID = "it.obderix.sealux.areaId";

    private static final String TAG = "SetupActivity";

    private static Logger Log = LoggerFactory.getLogger(SetupActivity.class.getSimpleName());

    /**
     * Debug output is written only when ArcaApp.ENABLE_LOGS_LAYOUT is set, while the ERROR helpers
     * below always log.
     */
    private static void DEBUG(String msg) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) Log.debug(msg);
    }

    private static void ERROR(String msg) { Log.error(msg); }

    private static void ERROR(String msg, Throwable e) { Log.error(msg, e); }

    private TextView tv_version;
    private EditText et_gateway;

    private SwitchCompat mRememberAreaSwitch;
    private Button mPrivacyBtn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setup);

        // Show app version
        PackageManager manager = this.getPackageManager();
        // If the package lookup fails, the version stays empty and the label is still filled, with
        // a blank value.
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText(getString(R.string.setup_version_value, version));

        et_gateway = (EditText) findViewById(R.id.setupGatewayIpAddr);
        et_gateway.setText(PreferenceUtil.getServerAddress() + ((PreferenceUtil.getServerPort()==6900)?"":String.format(":%d",PreferenceUtil.getServerPort())));
        et_gateway.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down half of an Enter press is handled, so one press saves once;
                // every other key returns false and reaches the field as usual.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String gateway = et_gateway.getText().toString();
                    if (isIPAddress(gateway)) {
                        PreferenceUtil.reset();

                        // Text with exactly one colon is split into host and port. Anything else,
                        // such as "fe80::1", which splits into three parts, is stored whole with
                        // port 6900.
                        String[] vals = gateway.split("\\:");
                        if (vals.length == 2)
                            try {
                                PreferenceUtil.setServerAddress(vals[0]);
                                PreferenceUtil.setServerPort(Integer.parseInt(vals[1]));
                            } catch (Throwable t) {
                                PreferenceUtil.setServerAddress(gateway);
                                PreferenceUtil.setServerPort(6900);
                            }
                        else {
                            PreferenceUtil.setServerAddress(gateway);
                            PreferenceUtil.setServerPort(6900);
                        }
                        // Returning true consumes the Enter press once the address is saved; after
                        // the toast the method falls through and returns false.
                        reloadPanels();
                        return true;
                    } else {
                        Toast.makeText(
                                SetupActivity.this,
                                R.string.connection_view_illegal_address_title,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
                return false;
            }
        });

        mRememberAreaSwitch = (SwitchCompat)findViewById(R.id.setupRememberArea);
        // The switch starts from the stored value and saves each change at once, with no confirm
        // step.
        mRememberAreaSwitch.setChecked(PreferenceUtil.getRememberArea());
        mRememberAreaSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PreferenceUtil.setRememberArea(((SwitchCompat) v).isChecked());
            }
        });

        mPrivacyBtn = (Button)findViewById(R.id.privacyPolicyBtn);
        mPrivacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicyPage();
            }
        });


        ClientFsm.get().diconnect();
    }

    public static Boolean isIPAddress(String gateway) {
        if (gateway.isEmpty()) return false;

        String[] vals = gateway.split("\\:");
        if (vals.length == 2) {
            gateway = vals[0];
        }

        try {
            // The lookup runs on a thread of its own, since Android refuses a host name lookup on
            // the main thread, where the Enter key calls this.
            final String host = gateway;
            FutureTask<InetAddress> lookup = new FutureTask<>(() -> InetAddress.getByName(host));
            new Thread(lookup).start();
            // get() blocks the calling thread until the lookup ends, so the Enter handler waits
            // for the result; any failure, including an unknown host, arrives as an exception and
            // yields false.
            InetAddress addr = lookup.get();
            if (!(addr instanceof Inet4Address) && !(addr instanceof Inet6Address))
                return false;
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable editable) { }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    /**
     * Both popup callbacks dismiss the popup and clear the field, so a second call finds null and
     * does nothing.
     */
    @Override
    public void onOK(View v, String str, int id) {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    public void onCancel(View v) {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
