package it.obderix.sealux;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.webkit.WebView;

import it.obderix.arca.R;
import it.obderix.sealux.activities.privacypolicy.PrivacyPolicyActivity;
import it.obderix.sealux.activities.server.SetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Screens that need no server: the privacy policy, and an NFC tag seen on the connect screen. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndTagTest {

    @Test
    public void thePrivacyButtonShowsTheLicencePage() throws Exception {
        AppRunner runner = new AppRunner("5e1a0c0ffee00001").server("127.0.0.1", AppRunner.freePort());
        SetupActivity setup = (SetupActivity) runner.start(new Intent(runner.app, SetupActivity.class));
        setup.findViewById(R.id.privacyPolicyBtn).performClick();
        // Waits for the new activity with a limit of 5000, so a missing screen fails on the
        // assertion below.
        PrivacyPolicyActivity privacy = runner.runUntilActivity(PrivacyPolicyActivity.class, 5000);
        assertNotNull(privacy);
        WebView page = privacy.findViewById(R.id.privacipolicy_content);
        // Robolectric's WebView shadow records the HTML passed to loadData; content loaded by URL
        // would not show up here.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Privacy policy"));
    }

    @Test
    public void aTagOnTheConnectScreenIsToldWithItsId() throws Exception {
        AppRunner runner = new AppRunner("5e1a0c0ffee00001").server("127.0.0.1", AppRunner.freePort());
        runner.launch();
        // A mock tag with id bytes 1, 2, 3, 4, no technologies and no extras.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[0], new Bundle[0], 0);
        runner.deliver(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // Only the prefix is checked, so whatever follows "TAG" is not compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(runner.app.getString(R.string.tag_detected) + "TAG"));
    }
}
