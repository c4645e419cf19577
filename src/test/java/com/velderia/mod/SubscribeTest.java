/*
 * Robolectric tests of StartTrialActivity, the subscription trial screen. Before each test,
 * AppHost is reset, a stored price is seeded and a fresh activity is built. The tests then check
 * what the screen shows, which Intents AppHost.nextStarted() returns, how the video player follows
 * its surface, and whether tapping start-trial sets the "premium_familly" flag. Purchases come
 * from the billing stub, which cancels the flow unless a test sets BillingClient.purchasedSku
 * first.
 */
package com.velderia.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    private StartTrialActivity trial;

    @Before
    public void setUp() {
        AppHost.reset();
        // What start-up stores from the store.
        RuntimeEnvironment.getApplication().getSharedPreferences("sub_price", Context.MODE_PRIVATE).edit()
                .putString("price", "4.99").putString("periode", "P1M").commit();
        // The prefs are written with commit(), which is synchronous, before setup() drives the
        // activity to resumed, so the screen reads "4.99" and "P1M" when it first lays out; the
        // first test expects them as "4.99/MONTH".
        trial = Robolectric.buildActivity(StartTrialActivity.class).setup().get();
    }

    /**
     * Gives false when the key was never written.
     */
    private boolean subscribed() {
        return trial.getSharedPreferences("sub", Context.MODE_PRIVATE).getBoolean("premium_familly", false);
    }

    @Test
    public void trialScreenShowsThePriceThenTheCloseIconAndOpensLinks() throws Exception {
        assertEquals("4.99/MONTH", ((TextView) trial.findViewById(R.id.txt_price)).getText().toString());
        View close = trial.findViewById(R.id.close_icon);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // Advances the paused main looper 3.5 s so that delayed posts due by then run; the close
        // icon is expected to show only after this wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.VISIBLE, close.getVisibility());

        // Each click is matched to the next Intent from AppHost, in click order: the terms link
        // first, then close.
        trial.findViewById(R.id.link_terms_of_use).performClick();
        Intent terms = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://apphost.example/terms-and-conditions.html", terms.getDataString());
        close.performClick();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theVideoPlayerGoesWithItsSurfaceAndComesBackWithIt() {
        // Registers an empty MediaInfo for the raw video's resource URI so that ShadowMediaPlayer
        // accepts that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.velderia.mod/" + R.raw.video_app),
                new ShadowMediaPlayer.MediaInfo());
        SurfaceHolder holder = ((SurfaceView) trial.findViewById(R.id.video_player)).getHolder();
        // Calls the SurfaceHolder.Callback methods directly; the first player is kept so its state
        // can be checked after destroy.
        trial.surfaceCreated(holder);
        MediaPlayer first = trial.mediaPlayer;
        trial.surfaceDestroyed(holder);
        // END is the state a released player reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        trial.surfaceCreated(holder);
        // trial.mediaPlayer is read again, so this checks the player made by the second create.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(trial.mediaPlayer).getState());
    }

    @Test
    public void unpaidTrialEndsInMainStillNotSubscribed() throws Exception {
        // With purchasedSku null, the stub ends the flow as USER_CANCELED and the flag stays
        // false.
        trial.findViewById(R.id.btn_start_trial).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertFalse(subscribed());
    }

    @Test
    public void purchaseMakesTheUserSubscribed() throws Exception {
        // Must be set before the click, because launchBillingFlow reports PURCHASED only when the
        // flow's SKU equals this value.
        BillingClient.purchasedSku = "premium_familly";
        trial.findViewById(R.id.btn_start_trial).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(subscribed());
        assertEquals("Purchase done. you are now a premium member.", ShadowToast.getTextOfLatestToast());
    }
}
