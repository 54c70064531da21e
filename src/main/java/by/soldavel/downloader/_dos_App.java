package by.soldavel.downloader;

import android.app.Application;

import by.soldavel.downloader.utils._dos_CommonUtils;

import com.google.firebase.FirebaseApp;

import io.paperdb.Paper;

/**
 * The app's start: every toast, the clipboard, the tracks dir and the store links read the context
 * set here, and every Paper.book() needs Paper.init. Firebase is started here too, where no init
 * provider has started it (a host that runs no providers); otherwise this hands back that app.
 */
public class _dos_App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        _dos_CommonUtils.set_dos_context(this);
        Paper.init(this);
        FirebaseApp.initializeApp(this);
    }
}
