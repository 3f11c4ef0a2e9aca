package com.hello.hellochat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not one of the tests): the matching-server stand-in on this machine, the manifest's launcher
 * activity on Robolectric, the services it starts and the activities it opens; prints what shows.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.startServer("2.0.3");
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = Host.launch(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).get();
        Host.runServices();
        while (shadowOf(shown).peekNextStartedActivity() != null) {
            shown = Host.follow(shown).get();
        }
        System.out.println("Showing " + shown.getClass().getSimpleName() + ":");
        print(shown.getWindow().getDecorView());
        Host.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
