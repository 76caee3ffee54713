/*
 * Starts whichever activity the package manager resolves for a MAIN/LAUNCHER intent limited to the
 * app's own package, running it through Robolectric's full lifecycle. It then writes the content
 * view tree to standard output with the recursive print helper and asserts the start screen's
 * state on fresh preferences. The in-house ad image is awaited only when the http.proxyHost system
 * property is set, so that a run with an ad server prints the loaded image too.
 */
package com.zendetor.flow.galaxy.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendetor.flow.galaxy.particles.widgets.CirclesRotator;
import com.zendetor.flow.galaxy.particles.widgets.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does and prints what its first screen shows. The README's start
 * command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityShowsItsSwitchesColourPickerAndCircles() throws Exception {
        // setPackage limits resolution to this app, so launcher activities of other installed
        // packages cannot match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; a manifest with no launcher activity makes this throw
        // IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Naming the resolved component makes the intent explicit, carrying the same action,
        // category and component a launcher would send.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity; setup()
        // drives create, start, resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        // Run against the ad server stand-in (see the README), the in-house ad is awaited.
        if (System.getProperty("http.proxyHost") != null)
            Host.waitFor(() -> ((ImageView) activity.findViewById(R.id.myOwnAd)).getDrawable() != null);
        System.out.println("Screen of " + launcher.activityInfo.name + ":");
        // android.R.id.content holds the layout given to setContentView, so the decor chrome above
        // it is left out of the printout.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");

        // With no stored preferences the first mode switch starts checked.
        assertTrue(((Switch) activity.findViewById(R.id.mode_1_switch)).isChecked());
        assertTrue(activity.findViewById(R.id.mode_2_switch).isShown());
        assertTrue(activity.findViewById(R.id.mode_mono_switch).isShown());
        // The circles view and the picker are the app's own widget classes, not plain views with
        // those ids.
        assertTrue(activity.findViewById(R.id.play_view) instanceof CirclesRotator);
        assertTrue(activity.findViewById(R.id.color_picker) instanceof ColorPicker);
        // The picker starts hidden on fresh preferences.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.color_picker).getVisibility());
    }

    /**
     * Depth-first, parent before children, each level indented two more spaces, giving lines such
     * as "ImageView myOwnAd [image] (visible)".
     */
    private static void print(View view, String indent) {
        // getResourceEntryName yields the bare id name such as play_view; views without an id
        // print none.
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        text += view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " [image]" : "";
        // Any value other than VISIBLE or INVISIBLE is reported as gone.
        String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " (" + visibility + ")");
        // Only ViewGroups are descended into; leaf views end the recursion.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
