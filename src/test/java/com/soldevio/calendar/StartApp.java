/*
 * Launches an activity under Robolectric with native graphics and reports what ends up on screen.
 * start() builds the intent from the activity property or from the package's launcher entry, and
 * launch() loads the component's class by name and sets the activity up. The loop then follows
 * each activity that finishes during setup to the activity it started. The decor view of the last
 * activity is walked by printTexts and drawn into a bitmap that is written out as a PNG.
 */
package com.soldevio.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its user does, under Robolectric: the manifest's launcher activity (or the
 * activity named by -Dactivity=ClassName), follows the activities it hands on to, prints the
 * visible texts of the screen that shows and saves a PNG of it (-Dscreenshot=path).
 * Not a test: surefire's default patterns skip it; the README's start command names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent;
        // An empty or absent property means the launcher activity is used.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0);
            // The first launcher match is taken; with no match, get(0) throws
            // IndexOutOfBoundsException.
            intent = launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        } else {
            // A leading dot is appended to the package name, a dotted name is kept as written, and
            // a bare name gets the package and a dot, so ".MainActivity" and "MainActivity" both
            // become com.soldevio.calendar.MainActivity.
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    name.startsWith(".") ? "com.soldevio.calendar" + name
                            : name.contains(".") ? name : "com.soldevio.calendar." + name);
        }
        Activity activity = launch(intent);
        // Stops at the first activity that is still running, or that finished without starting
        // another.
        for (Intent next; activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = launch(next);
        }
        // Runs posted work so the screen is complete before it is printed and drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Class.forName throws ClassNotFoundException when the name is not on the test classpath,
        // for example a misspelt -Dactivity value.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Texts print depth first, a parent before its children, each indented two spaces; empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
