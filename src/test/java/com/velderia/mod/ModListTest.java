/*
 * Robolectric tests of the mod list in MainActivity. Each test fills the shared mod list with
 * AppHost.addMods, opens MainActivity, and reads the RecyclerView's cards by adapter position. The
 * tests cover type labels and their colours, and lock icons set by the "unlocked" and "sub"
 * preferences. They also cover native ad rows when ads are on, and the path from a card to the mod
 * page, then its download page, then the install activity.
 */
package com.velderia.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.TemplateView;
import com.velderia.mod.fragments.HomeFragment;
import com.velderia.mod.fragments.ModDownloadFragment;
import com.velderia.mod.fragments.ModStartFragment;
import com.velderia.mod.utility.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The 1200dp height lets the list lay out every card these tests read;
 * findViewHolderForAdapterPosition returns null for rows that are not bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ModListTest {
    /**
     * Each open reassigns it, so a second open reads the new activity's list.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.reset();
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted work, such as the first fragment commit and the list's layout, before any
        // card is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View card(int position) {
        RecyclerView rv = main.findViewById(R.id.rv);
        // Throws a NullPointerException when the row at that position is not bound.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView type(int position) {
        return card(position).findViewById(R.id.txt_type);
    }

    private boolean locked(int position) {
        return card(position).findViewById(R.id.img_lock).getVisibility() == View.VISIBLE;
    }

    private Fragment shown() {
        // The fragment in the container, which each page change replaces.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void showsACardPerModWithItsTypeAndLocksLockedMods() {
        // Creates Mod 0 as "Free", Mod 1 as "Premium" and Mod 2 as "lock", each titled by its
        // index.
        AppHost.addMods("Free", "Premium", "lock");
        open();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Mod 1", ((TextView) card(1).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Free", type(0).getText().toString());
        // Free shows grey and Premium green; a locked card shows the lock and hides its type row.
        assertEquals(Color.GRAY, type(0).getCurrentTextColor());
        assertEquals("Premium", type(1).getText().toString());
        assertEquals(Color.GREEN, type(1).getCurrentTextColor());
        assertTrue(locked(2));
        assertEquals(View.GONE, card(2).findViewById(R.id.type_content_layout).getVisibility());
    }

    @Test
    public void unlockedAndSubscribedModsShowFreeContent() {
        AppHost.addMods("Premium", "lock", "lock");
        // Unlocks are stored per mod title in the "unlocked" preferences, so "Mod 2" is open here
        // while "Mod 1" stays locked.
        RuntimeEnvironment.getApplication().getSharedPreferences("unlocked", Context.MODE_PRIVATE).edit().putBoolean("Mod 2", true).commit();
        open();
        assertEquals("Premium", type(0).getText().toString());
        assertTrue(locked(1));
        assertFalse(locked(2));
        // An unlocked lock mod reads "Free content", while Premium keeps its own label.
        assertEquals("Free content", type(2).getText().toString());

        // After subscribing and reopening, every card reads "Free content" and the lock on Mod 1
        // is gone.
        AppHost.subscribe();
        open();
        for (int i = 0; i < 3; i++) {
            assertEquals("Free content", type(i).getText().toString());
        }
        assertFalse(locked(1));
    }

    @Test
    public void withAdsOffEveryFourthModIsBoundAndOpens() {
        // Five mods reach adapter position 4, the row that an ad takes when ads are on.
        AppHost.addMods("Free", "Free", "Free", "Free", "Free");
        open();
        assertEquals("Mod 4", ((TextView) card(4).findViewById(R.id.txt_title)).getText().toString());
        card(4).performClick();
        // The tapped row's position is passed on as the page's "position" argument.
        assertEquals(4, shown().getArguments().getInt("position"));
    }

    @Test
    public void withAdsOnEveryFourthRowIsANativeAd() {
        // Set before open, so the list is built with ads on.
        GlobalVariable.Ads = true;
        AppHost.addMods("Free", "Free", "Free", "Free", "Free");
        open();
        // The row at position 4 is a native ad template rather than a mod card.
        assertTrue(card(4) instanceof TemplateView);
    }

    @Test
    public void modPageShowsTheModAndOpensItsDownloadPage() {
        AppHost.addMods("Free", "Premium");
        open();
        card(1).performClick();
        assertTrue(shown() instanceof ModStartFragment);
        View page = shown().getView();
        assertEquals("Mod 1", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("About mod 1", ((TextView) page.findViewById(R.id.txt_description)).getText().toString());
        // The start button replaces the mod page with the download page for the same position.
        page.findViewById(R.id.btn_start).performClick();
        assertTrue(shown() instanceof ModDownloadFragment);
        assertEquals(1, shown().getArguments().getInt("position"));
        // Back pops the replace recorded on the back stack and brings the mod page back.
        main.onBackPressed();
        assertTrue(shown() instanceof ModStartFragment);
    }

    @Test
    public void downloadPageShowsItsButtonAfterFourSecondsAndStartsTheInstall() throws Exception {
        AppHost.addMods("Free", "Free");
        open();
        Bundle args = new Bundle();
        args.putInt("position", 1);
        Fragment download = new ModDownloadFragment();
        download.setArguments(args);
        ((HomeFragment) shown()).setFragmentManager(download, "download");
        View button = download.getView().findViewById(R.id.btn_download);
        // The button is hidden at first and shows after four seconds of looper time.
        assertEquals(View.GONE, button.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The install opens as an activity and carries the mod's position as an int extra.
        Intent install = AppHost.nextStarted();
        assertEquals(InstallModActivity.class.getName(), install.getComponent().getClassName());
        assertEquals(1, install.getIntExtra("position", -1));
    }

    @Test
    public void lockedModAsksToWatchAVideoAndNoJustCloses() {
        AppHost.addMods("lock");
        open();
        card(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog: the list stays and nothing is stored.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shown() instanceof HomeFragment);
        assertFalse(main.getSharedPreferences("unlocked", Context.MODE_PRIVATE).getBoolean("Mod 0", false));

        card(0).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button opens the mod page and marks "Mod 0" as unlocked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof ModStartFragment);
        assertTrue(main.getSharedPreferences("unlocked", Context.MODE_PRIVATE).getBoolean("Mod 0", false));
    }

    @Test
    public void subscriberOpensALockedModWithoutTheDialogAndUnlocksIt() {
        AppHost.addMods("lock");
        AppHost.subscribe();
        open();
        card(0).performClick();
        // A subscriber gets no dialog at all, yet the mod is still recorded as unlocked.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shown() instanceof ModStartFragment);
        assertTrue(main.getSharedPreferences("unlocked", Context.MODE_PRIVATE).getBoolean("Mod 0", false));
    }
}
