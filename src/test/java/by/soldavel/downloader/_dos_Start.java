package by.soldavel.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as the Android host: launches the launcher activity that the
 * manifest names, lets the main looper run until the splash hands on, and prints what the main
 * screen shows. Not a test: README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class _dos_Start {
    @Test
    public void start() throws Exception {
        Activity main = _dos_Start.launch();
        Toolbar toolbar = main.findViewById(R.id._dos_toolbar);
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id._dos_bottom_nav_view)).getMenu();
        System.out.println("Main screen: " + main.getClass().getSimpleName());
        System.out.println("Toolbar title: " + toolbar.getTitle());
        for (int i = 0; i < tabs.size(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + tabs.getItem(i).getTitle() + (tabs.getItem(i).isChecked() ? " (shown)" : ""));
        }
    }

    /** Starts the app as a launcher would and returns the activity that the splash hands on to. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
