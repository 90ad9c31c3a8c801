/*
 * Builds one activity from system properties and runs it through setup and visible. It waits a
 * fixed time and then prints, in order: the visible view tree, any dialog still showing, and every
 * intent the activity started. A picture of the screen can also be written out.
 */
package com.dormerio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormerio.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test: `mvn test` skips it). Opens the manifest's launcher activity, or
 * -Dactivity=NAME with -Dextras=key=value,... (numbers and true/false are passed as int and boolean extras), against
 * the backend stand-in (started here unless -Dhaamim.api points elsewhere), waits for the screen to settle and prints
 * its views with their texts; -Dpng=FILE also saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenLauncher {

    @Test
    public void launch() throws Exception {
        // The local backend is started only when no other API host is given.
        if (System.getProperty("haamim.api") == null) Backend.start();
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dormerio")
                : new Intent().setClassName("com.dormerio", name.startsWith(".") ? "com.dormerio" + name : name);
        // An empty property splits into one empty string, which has no "=" and is skipped, so no
        // extras are added.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (!pair.contains("=")) continue;
            // The key ends at the first "=", so the value keeps any later "=" characters. With
            // "mode=1,quiz_id=12,x=a=b", mode and quiz_id get int extras and x gets the string
            // "a=b".
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // The wait defaults to 3000 ms. Backend.waitFor is used here only as a timed wait that
        // ends once the clock passes end.
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        Backend.waitFor(() -> System.currentTimeMillis() > end);

        System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        Intent next;
        // Drains every intent started during setup and the wait, so none is left unprinted.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null)
            System.out.println("== started: " + next + " " + next.getExtras());
        String png = System.getProperty("png");
        if (png != null) {
            // As a device draws it (hardware drawing): each view draws on a canvas of its own size.
            System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
            View root = activity.getWindow().getDecorView();
            // The decor view has already been laid out, which is what gives the bitmap its size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            PixelCopy.request(activity.getWindow(), bitmap, result -> {
            }, new Handler(Looper.getMainLooper()));
            // The copy completes on the main looper, so it must be idled before the bitmap is
            // compressed. The callback ignores the result code.
            shadowOf(Looper.getMainLooper()).idle();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== saved " + png);
        }
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        // Ids without a resource entry make the lookup throw; such views are printed without an
        // id.
        try {
            if (view.getId() != View.NO_ID) id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
