package it.obderix.sealux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.storage.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings panel: the device user logs in with the right password only and logs out, the
 * superman login shows its panel, and the switches keep their state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest extends WithServerTest {
    private AppRunner runner;

    @Test
    public void theUserLogsInAndOutAndTheSwitchesKeepTheirState() throws Exception {
        runner = started();
        runner.topBar("Settings");
        assertTrue(runner.shows("Anonymous"));
        login("anna", "wrong");
        assertTrue(runner.runUntil(() -> server.received.stream().anyMatch(c -> "wrong".equals(c.str("pass"))), 5000));
        runner.run(500);
        assertEquals("", PreferenceUtil.getLoggedUser());
        assertTrue(runner.shows("Anonymous"));

        // a password with a "!", which must not end the command, is kept as typed
        login("anna", "Secret!2024");
        assertTrue("the login was not confirmed", runner.runUntil(() -> AppRunner.windowTexts().contains("Logged in as anna"), 5000));
        assertEquals("Secret!2024", PreferenceUtil.getLoggedPasswd());
        assertTrue("the app did not reconnect as the user", runner.runUntil(() -> server.received.stream()
                .anyMatch(c -> c.type() == 1 && c.subtype() == 4 && "anna".equals(c.str("user"))), 30000));
        assertTrue("not back on the settings as the user", runner.runUntil(() -> runner.current() instanceof it.obderix.sealux.activities.PanelsActivity
                && runner.current().findViewById(R.id.tv_user_login) != null
                && "anna".equals(((TextView) runner.current().findViewById(R.id.tv_user_login)).getText().toString()), 30000));

        // logout asks first, then clears the user and reconnects
        runner.current().findViewById(R.id.settings_user_field).performClick();
        runner.step();
        runner.press(AppRunner.windows().get(AppRunner.windows().size() - 1), "Yes");
        assertTrue("the user was not logged out", runner.runUntil(() -> runner.current() instanceof it.obderix.sealux.activities.PanelsActivity
                && runner.shows("Anonymous") && "".equals(PreferenceUtil.getLoggedUser()), 30000));

        // the language selector switches to Italian: the terminal takes the locale, and the app
        // reloads on the same panel with the server's Italian labels
        runner.topBar("Services");
        runner.tap("en");
        assertTrue("the terminal did not take the locale", runner.runUntil(() -> "it".equals(server.avTerminal(4).optString("media-locale")), 5000));
        assertTrue("the panel was not reloaded in Italian", runner.runUntil(() -> runner.current() instanceof it.obderix.sealux.activities.PanelsActivity
                && runner.shows("Servizi", "Serratura", "it"), 30000));

        // the media selector lists the terminal's three languages; French, which the interface
        // lacks, asks first, then the terminal takes it
        runner.tapIcon("/it/__locale_flag__.png");
        assertTrue(runner.runUntil(() -> AppRunner.windowTexts().containsAll(java.util.Arrays.asList("en", "it", "fr")), 5000));
        runner.press(AppRunner.windows().get(AppRunner.windows().size() - 1), "fr");
        assertTrue("no warning", runner.runUntil(() -> AppRunner.windowTexts().contains("Confirm"), 5000));
        runner.press(AppRunner.windows().get(AppRunner.windows().size() - 1), "Confirm");
        assertTrue("the terminal did not take French", runner.runUntil(() -> "fr".equals(server.avTerminal(4).optString("media-locale")), 5000));

        runner.topBar("Settings");
        assertTrue(runner.runUntil(() -> runner.current().findViewById(R.id.settings_user_field) != null, 10000));
        // the superman login shows the port-forwarding settings and the panel-id overlay
        login("666", "102611");
        assertEquals(View.VISIBLE, runner.current().findViewById(R.id.settings_panel_superman).getVisibility());
        assertTrue(runner.runUntil(() -> runner.current().findViewById(R.id.superman_view) != null
                && runner.current().findViewById(R.id.superman_view).isShown(), 5000));

        // the switches keep their state when the panel is shown again
        runner.current().findViewById(R.id.sw_remember_area).performClick();
        runner.current().findViewById(R.id.sw_screen_power_audio_play).performClick();
        runner.topBar("Home");
        runner.topBar("Settings");
        assertTrue(runner.runUntil(() -> runner.current().findViewById(R.id.sw_remember_area) != null, 5000));
        assertTrue(((android.widget.CompoundButton) runner.current().findViewById(R.id.sw_remember_area)).isChecked());
        assertTrue(((android.widget.CompoundButton) runner.current().findViewById(R.id.sw_screen_power_audio_play)).isChecked());
        assertTrue(PreferenceUtil.getRememberArea() && PreferenceUtil.getForceAudioPlay());

        // the logs go out zipped through the share chooser, with the device's details
        runner.current().findViewById(R.id.settings_send_logs).performClick();
        assertTrue("no share of the logs", runner.runUntil(() -> !runner.external.isEmpty(), 5000));
        android.content.Intent chooser = runner.external.get(runner.external.size() - 1);
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("application/zip", share.getType());
        assertTrue(share.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("Serial number: 5e1a0c0ffee00001"));
        android.net.Uri zip = share.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertTrue(zip.getLastPathSegment().endsWith(".zip"));
        java.io.File file;
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(runner.current().getCacheDir().toPath())) {
            file = files.filter(f -> f.getFileName().toString().equals(zip.getLastPathSegment())).findFirst().get().toFile();
        }
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(file))) {
            java.util.zip.ZipEntry entry = in.getNextEntry();
            assertTrue("the zip holds no log", entry != null && entry.getName().endsWith(".log"));
        }

        // the privacy policy opens from its row
        runner.current().findViewById(R.id.settings_privacy_policy).performClick();
        assertTrue(runner.runUntil(() -> runner.current() instanceof it.obderix.sealux.activities.privacypolicy.PrivacyPolicyActivity, 5000));

        // back on the panels, the server row leads to the setup screen with the server's address
        runner.current().finish();
        assertTrue(runner.runUntil(() -> runner.current() instanceof it.obderix.sealux.activities.PanelsActivity, 5000));
        runner.current().findViewById(R.id.change_server).performClick();
        assertTrue(runner.runUntil(() -> runner.current() instanceof it.obderix.sealux.activities.server.SetupActivity, 5000));
        assertEquals("127.0.0.1:" + server.getTextPort(), ((TextView) runner.current().findViewById(R.id.setupGatewayIpAddr)).getText().toString());
    }

    private void login(String user, String password) {
        runner.current().findViewById(R.id.settings_user_field).performClick();
        runner.step();
        ((TextView) runner.current().findViewById(R.id.et_user_name)).setText(user);
        ((TextView) runner.current().findViewById(R.id.et_user_password)).setText(password);
        runner.current().findViewById(R.id.btn_user_login).performClick();
        runner.step();
    }
}
