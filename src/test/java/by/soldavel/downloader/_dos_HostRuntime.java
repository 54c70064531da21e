package by.soldavel.downloader;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's part that Robolectric leaves out: Android's runtime has a default handler for
 * uncaught exceptions before any app starts, and Crashlytics hands on to it (with none it ends
 * the JVM). Here it logs them, as a background thread's failure in one test must not end the run.
 */
public class _dos_HostRuntime extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }
}
