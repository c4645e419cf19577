/*
 * Robolectric tests of start-up from SplashActivity. Most tests serve a JSON config on loopback
 * and point the app at it through the "config_url" system property. A test then waits for the
 * consent dialog, taps a button, and checks which activity start-up opens and what it stored. The
 * cases are no config server, a subscription offer, an existing subscriber, ads through the
 * app-open path, non-personalised consent, and consent already stored.
 */
package com.velderia.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.velderia.mod.utility.GlobalVariable;
import com.velderia.mod.utility.adMobDialogSelect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Before
    public void setUp() {
        AppHost.reset();
    }

    /**
     * Builds a config with three mods, typed "Free", "Premium" and "lock", plus the ad id blocks
     * that the tests read back from GlobalVariable.
     */
    private void serveConfig(boolean ads, boolean subscription) throws Exception {
        // %1$d puts the index into each field and %2$s the type, so mod 2 has the title T2 and the
        // URL U2.
        String mod = "{\"title\":\"T%1$d\",\"description\":\"D%1$d\",\"image\":\"I%1$d\",\"mod_url\":\"U%1$d\",\"content_type\":\"%2$s\"}";
        String json = "{\"Ads\":" + ads + ",\"Subscription\":" + subscription
                + ",\"AdMob\":[{\"app_open_id\":\"ao\",\"banner_id\":\"b\",\"interstitiel_id\":\"i\",\"native_id\":\"n\",\"rewarded_id\":\"r\"}]"
                + ",\"Startapp\":[{\"startapp_id\":\"s\",\"test\":true}],\"Ironsource\":[{\"ironsource_id\":\"is\"}]"
                + ",\"Unity_id\":[{\"unity_id\":\"u\",\"unity_rew\":\"ur\",\"unity_int\":\"ui\"}],\"Mods\":["
                + String.format(mod, 0, "Free") + "," + String.format(mod, 1, "Premium") + "," + String.format(mod, 2, "lock") + "]}";
        // EncHelper.decryptMsg returns this property, so the splash screen fetches from this URL.
        System.setProperty("config_url", AppHost.serve("/config.json", json.getBytes(StandardCharsets.UTF_8)));
    }

    /** Starts the splash screen and waits for the consent dialog. */
    private Dialog startToConsent() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Start-up fetches over the network off the main thread, so this waits in real time until
        // the consent dialog is the latest one.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof adMobDialogSelect);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a consent button and returns the screen that start-up opens then. */
    private String choose(Dialog dialog, int button) throws Exception {
        dialog.findViewById(button).performClick();
        // nextStarted passes over permission requests and returns the first screen started.
        return AppHost.nextStarted().getComponent().getClassName();
    }

    @Test
    public void withoutConfigServerStartUpStillAsksConsentAndOpensMain() throws Exception {
        // No server is started for this loopback URL, so the config fetch fails.
        System.setProperty("config_url", "http://127.0.0.1:9/config.json");
        Dialog dialog = startToConsent();
        // Start-up still reaches MainActivity and applies the chosen consent.
        assertEquals(MainActivity.class.getName(), choose(dialog, R.id.btn_personalized));
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(dialog.getContext()).getConsentStatus());
    }

    @Test
    public void configLandsInGlobalVariableAndUnpaidSubscriptionOpensStartTrial() throws Exception {
        serveConfig(false, true);
        Dialog dialog = startToConsent();
        // With the subscription switch on and no purchase, start-up offers the trial screen.
        assertEquals(StartTrialActivity.class.getName(), choose(dialog, R.id.btn_personalized));
        assertFalse(GlobalVariable.Ads);
        assertEquals("ao", GlobalVariable.app_open_id);
        assertEquals("ur", GlobalVariable.unity_rew);
        assertEquals(3, GlobalVariable.mods_list.size());
        assertEquals("T2", GlobalVariable.mods_list.get(2).getTitle());
        assertEquals("lock", GlobalVariable.mods_list.get(2).getContent_type());
        assertEquals("U1", GlobalVariable.mods_list.get(1).getMod_url());
        SharedPreferences price = dialog.getContext().getSharedPreferences("sub_price", Context.MODE_PRIVATE);
        assertEquals("4.99", price.getString("price", null));
        // The offer's price and period land in the "sub_price" preferences; "P1M" is one month in
        // ISO 8601 duration form.
        assertEquals("P1M", price.getString("periode", null));
        // The read defaults to true, so passing shows that false was written.
        assertFalse(dialog.getContext().getSharedPreferences("sub", Context.MODE_PRIVATE).getBoolean("premium_familly", true));
    }

    @Test
    public void subscriberGoesToMain() throws Exception {
        // Set before start, so the billing query reports this product as bought.
        BillingClient.purchasedSku = "premium_familly";
        serveConfig(false, true);
        Dialog dialog = startToConsent();
        assertEquals(MainActivity.class.getName(), choose(dialog, R.id.btn_personalized));
        // The purchase is stored as true under "premium_familly" in the "sub" preferences.
        assertTrue(dialog.getContext().getSharedPreferences("sub", Context.MODE_PRIVATE).getBoolean("premium_familly", false));
    }

    @Test
    public void withAdsOnStartUpGoesThroughTheAppOpenManagerToMain() throws Exception {
        serveConfig(true, false);
        // With ads on, start-up goes through the app-open ad, whose callbacks each end by starting
        // the next screen.
        assertEquals(MainActivity.class.getName(), choose(startToConsent(), R.id.btn_personalized));
    }

    @Test
    public void nonPersonalisedChoiceIsStoredAndApplied() throws Exception {
        serveConfig(false, false);
        Dialog dialog = startToConsent();
        choose(dialog, R.id.btn_non_personalized);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dialog.getContext());
        // The button's choice is kept in the default preferences and applied to the consent
        // status.
        assertEquals("NON_PERSONALIZED", prefs.getString("admob_consent", null));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(dialog.getContext()).getConsentStatus());
    }

    @Test
    public void storedConsentIsAppliedWithoutAsking() throws Exception {
        serveConfig(false, false);
        // A stored answer should let start-up skip the dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("admob_consent", "NON_PERSONALIZED").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // No dialog was ever created.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).getConsentStatus());
    }
}
