package com.velderia.mod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.sun.net.httpserver.HttpServer;
import com.velderia.mod.utility.GlobalVariable;
import com.velderia.mod.utility.ModModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** Test helpers: the app's static state reset, the main looper run until a condition holds, a loopback server. */
final class AppHost {
    private static HttpServer server;

    private AppHost() {
    }

    /**
     * Run before each test, since static state outlives a test within the JVM. The previous server
     * is stopped first so its port is freed.
     */
    static void reset() {
        if (server != null) {
            server.stop(0);
        }
        GlobalVariable.mods_list.clear();
        GlobalVariable.Ads = false;
        GlobalVariable.Subscription = false;
        // Clears the purchase the billing client reports, so no test starts as a subscriber.
        BillingClient.purchasedSku = null;
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    /** Runs the main looper, letting real time pass for the app's network threads, until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s, before the assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A real sleep lets the app's background threads move on; idle only runs the main
            // looper.
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Stores the subscription as the store's answer at start-up would. */
    static void subscribe() {
        // commit, not apply, so the value is on disk before the app reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("sub", Context.MODE_PRIVATE).edit().putBoolean("premium_familly", true).commit();
    }

    /** Marks Minecraft installed on the device, as the install needs. */
    static void installMinecraft() {
        PackageInfo minecraft = new PackageInfo();
        minecraft.packageName = "com.mojang.minecraftpe";
        // Without this package the install path stops to ask for Minecraft.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(minecraft);
    }

    /** Waits for the app to start an activity and takes its intent; the host's permission requests are passed over. */
    static Intent nextStarted() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        idleUntil(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        // Each call consumes the intents it passes over, recursing past permission requests.
        return PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) ? nextStarted() : intent;
    }

    /** Serves body at path on a free loopback port until the next reset, and returns its URL. */
    static String serve(String path, byte[] body) throws IOException {
        // Port 0 picks a free port. Only the latest server is kept, so reset stops only that one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            // The length is declared up front, so the whole body must be written before close.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Adds "Mod N" of each content type to the mod list, as the config would. */
    static void addMods(String... types) {
        for (String type : types) {
            // Index and "Mod N" follow the list size, so repeated calls add on after earlier mods.
            // Nothing listens on loopback port 9, so those images and downloads fail.
            int i = GlobalVariable.mods_list.size();
            GlobalVariable.mods_list.add(new ModModel(i, "Mod " + i, "About mod " + i,
                    "http://127.0.0.1:9/mod.png", "http://127.0.0.1:9/mod" + i + ".mcaddon", type));
        }
    }
}
