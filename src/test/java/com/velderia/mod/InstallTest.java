/*
 * Robolectric tests of the install screen. Each test puts one mod in the shared list, opens
 * InstallModActivity at position 0, lets four seconds of looper time pass and taps Install. It
 * then checks which activity comes next, what the toast says and whether the screen closes. The
 * cases are a subscriber's premium download, which is saved under the downloads folder and handed
 * to the game app by an import URI; a failed download; a premium mod without a subscription; ads
 * on with no game installed; and the up button.
 */
package com.velderia.mod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.velderia.mod.utility.GlobalVariable;
import com.velderia.mod.utility.ModModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    @Before
    public void setUp() {
        // Stops the previous test's server and clears static state, because GlobalVariable and the
        // billing class's static field outlive each test.
        AppHost.reset();
    }

    /** Opens the install screen for that mod and taps Install once it shows. */
    private InstallModActivity install(String contentType, String modUrl) {
        // A single mod at position 0, which is the position the intent's extra selects.
        GlobalVariable.mods_list.add(new ModModel(0, "Dragons", "Ride dragons", "http://127.0.0.1:9/mod.png", modUrl, contentType));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallModActivity.class).putExtra("position", 0);
        InstallModActivity activity = Robolectric.buildActivity(InstallModActivity.class, intent).setup().get();
        // Moves the main looper's clock four seconds so that work posted at start-up has run
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity.findViewById(R.id.btn_install).performClick();
        return activity;
    }

    @Test
    public void subscriberDownloadsAPremiumModIntoMcpeAndHandsItToMinecraft() throws Exception {
        byte[] mod = "a small mod file".getBytes(StandardCharsets.UTF_8);
        // Served on a free loopback port; the last segment of the path becomes the saved file's
        // name.
        String url = AppHost.serve("/dragons.mcaddon", mod);
        AppHost.subscribe();
        // The game app must exist as an installed package for the install to go on.
        AppHost.installMinecraft();

        InstallModActivity activity = install("Premium", url);
        // The app first starts MainActivity and then the import intent, and nextStarted takes them
        // in that order.
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        Intent imported = AppHost.nextStarted();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MCPE/dragons.mcaddon");
        // The game app receives the file through a URI whose import query is the saved file's
        // path.
        assertEquals(Uri.parse("minecraft://?import=" + file.getPath()), imported.getData());
        assertArrayEquals(mod, Files.readAllBytes(file.toPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadSaysSoAndClosesTheScreen() throws Exception {
        AppHost.installMinecraft();
        // No server was started for this loopback URL, so the download fails.
        InstallModActivity activity = install("Free", "http://127.0.0.1:9/dragons.mcaddon");
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // Waits in real time as well, because the download runs off the main thread.
        AppHost.idleUntil(activity::isFinishing);
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumModWithoutSubscriptionOpensTheTrial() throws Exception {
        InstallModActivity activity = install("Premium", "http://127.0.0.1:9/dragons.mcaddon");
        // With no stored subscription, a Premium mod is refused with this toast.
        assertEquals("You have to be a premium member.", ShadowToast.getTextOfLatestToast());
        assertEquals(StartTrialActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAdsOnAndNoMinecraftTheInstallGoesOnToAskForIt() throws Exception {
        GlobalVariable.Ads = true;
        // No game app is installed here, so a toast asks for it.
        install("Free", "http://127.0.0.1:9/dragons.mcaddon");
        assertEquals("Please install Minecraft", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void upButtonClosesTheScreen() {
        InstallModActivity activity = install("Free", "http://127.0.0.1:9/dragons.mcaddon");
        // android.R.id.home is the item that the action bar's up arrow sends.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
