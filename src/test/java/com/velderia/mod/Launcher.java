/*
 * Drives the app as an interactive session under Robolectric. A stack of activity controllers
 * stands for the task. After each command, letTimePass advances the main looper and real time,
 * launches the activities the app asked to start, and destroys finished ones while resuming the
 * one beneath. tap and show look only at the top activity, or at the latest dialog when it belongs
 * to that activity. Screens render with native graphics at a fixed phone size.
 */
package com.velderia.mod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): plays the Android host's part for the app and no more. Starts SplashActivity
 * on a device where Minecraft is installed, then reads "tap <text or view id name>", "back" and
 * "quit" from standard input; after each it lets time pass, starts what the app started and prints
 * the screen, saving a picture of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    /**
     * Controllers in start order, with the last one in front; removal stops at one entry, so the
     * first activity is never popped.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The last toast already printed, so show prints each toast only once.
     */
    private Toast toast;
    /**
     * Counts the pictures taken; each file name starts with its number, beginning at 1.
     */
    private int screen;

    @Test
    public void run() throws Exception {
        AppHost.installMinecraft();
        // setup runs create, start and resume, so the splash screen begins its work at once.
        stack.add(Robolectric.buildActivity(SplashActivity.class).setup());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Starts empty, so the first pass only lets time pass and prints the opening screen.
        String command = "";
        do {
            if (command.equals("back")) {
                // If the activity finishes itself on Back, letTimePass pops it.
                top().onBackPressed();
            } else if (command.startsWith("tap ")) {
                // The text after "tap ", trimmed, is matched against visible texts and view id
                // names.
                tap(command.substring(4).trim());
            }
            letTimePass();
            show();
        } while ((command = in.readLine()) != null && !command.trim().equals("quit"));
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog whose context unwraps to the top activity counts, so a dialog left
        // over from an earlier screen is neither tapped nor printed.
        return dialog != null && dialog.isShowing() && owner(dialog.getContext()) == top() ? dialog : null;
    }

    private static Context owner(Context context) {
        // Peels ContextWrapper layers, such as a dialog's themed context, until it reaches an
        // Activity, which is itself a wrapper, or a context that wraps nothing.
        return context instanceof ContextWrapper && !(context instanceof Activity) ? owner(((ContextWrapper) context).getBaseContext()) : context;
    }

    private void tap(String target) {
        Dialog dialog = dialog();
        // Searches the dialog when one is up, and otherwise the top activity's window.
        View view = find((dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView(), target);
        // A matched label is often not clickable itself, so the search climbs to the nearest
        // clickable ancestor; if none is found, the outermost view gets the click.
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            System.out.println("nothing to tap: " + target);
        } else {
            view.performClick();
        }
    }

    private View find(View view, String target) {
        // isShown also checks the ancestors, so views under a hidden parent cannot be tapped.
        if (!view.isShown()) {
            return null;
        }
        // The text match ignores case, so "tap install" finds a button labelled "Install".
        boolean text = view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(target);
        // Views without an id have -1, and asking for their resource name would throw, so they are
        // matched by text only.
        if (text || (view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).equals(target))) {
            return view;
        }
        // Depth-first in child order, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** About 5 s on the main looper's clock, 2 s of real time for the network, as Android would run the app. */
    private void letTimePass() throws Exception {
        // Each round both advances looper time and sleeps, so results from network threads are
        // handled within this loop rather than after it.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent intent;
            // Drains every intent started this round, since one screen may start another within
            // the same pass.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
                // Intents with no component or for another package, such as the game import URI,
                // are printed and dropped rather than launched.
                if (name == null || !name.startsWith(BuildConfig.APPLICATION_ID)) {
                    System.out.println("intent for another app: " + intent.getAction() + " " + intent.getData());
                    continue;
                }
                // Pauses and stops the current top before the new activity is set up, as happens
                // when one activity covers another.
                stack.get(stack.size() - 1).pause().stop();
                // The class is loaded by its name in the intent, and the intent is passed on so
                // the new screen gets its extras.
                stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
            }
            // Scans from the top down and stops while one activity remains.
            for (int j = stack.size() - 1; j >= 0 && stack.size() > 1; j--) {
                if (stack.get(j).get().isFinishing()) {
                    stack.remove(j).pause().stop().destroy();
                    // j equals the new size only when the removed entry was the top; only then is
                    // the one beneath restarted and resumed.
                    if (j == stack.size()) {
                        stack.get(j - 1).restart().resume();
                    }
                }
            }
        }
    }

    private void show() throws Exception {
        Activity activity = top();
        // "(closed)" appears when the only activity left has finished, since that one is never
        // popped.
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        System.out.println("texts: " + texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
        }
        // An identity comparison: a new toast is printed even when its text repeats.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        // Drawn at the decor view's laid-out size, which the class's qualifiers fix at 360×640 dp
        // at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            // A dialog has its own window, so it is drawn afterwards on the same canvas, centred
            // over the screen.
            canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File file = new File("target/screens/" + (++screen) + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens under the working directory when it does not exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private List<String> texts(View view, List<String> texts) {
        // Collects non-empty visible texts in depth-first order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }
}
