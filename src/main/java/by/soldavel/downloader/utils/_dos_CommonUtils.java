/*
 * Static helpers that share one process-wide Context, stored by set_dos_context. Toasts, store
 * links, sharing and the tracks directory all read that field, so set_dos_context must run before
 * them. Other helpers decrypt ad unit IDs from remote config into _dos_AdConfig, format byte
 * counts, and sum file sizes recursively. _dos_prepareString strips every "_dos_" marker from a
 * literal, and the URL, intent-data and config-key builders call it before use.
 */
package by.soldavel.downloader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import by.soldavel.downloader.R;
import by.soldavel.downloader._dos_AdConfig;
import by.soldavel.downloader._dos_Config;
import by.soldavel.downloader._dos_ui._dos_StarRatingDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.scottyab.aescrypt.AESCrypt;

import io.paperdb.Paper;

import java.io.File;
import java.security.GeneralSecurityException;

public class _dos_CommonUtils {
    private static Context _dos_context;
    /**
     * Cached on first access and never reset, so after a later set_dos_context call the getter
     * still returns the first context's Resources.
     */
    private static Resources _dos_resources;

    public static Context get_dos_context() {
        return _dos_context;
    }

    public static void set_dos_context(Context context) {
        _dos_context = context;
    }

    public static Resources get_dos_resources() {
        if (_dos_resources == null && _dos_context != null) {
            _dos_resources = _dos_context.getResources();
        }
        return _dos_resources;
    }

    public static void _dos_showToast(String text) {
        Toast.makeText(_dos_context, text, Toast.LENGTH_SHORT).show();
    }

    public static void _dos_storeCfg(FirebaseRemoteConfig _dos_mFirebaseRemoteConfig) {
        // One key from remote config decrypts all three unit IDs. If a decrypt throws
        // GeneralSecurityException, the fields already assigned stay set and the remaining ones
        // keep their previous values.
        String _dos_k = _dos_mFirebaseRemoteConfig.getString(_dos_prepareString("ke_dos_y"));

        try {
            _dos_AdConfig._dos_NATIVE_AD_LOAD_UNIT = AESCrypt.decrypt(_dos_k, _dos_mFirebaseRemoteConfig.getString(_dos_prepareString("loa_dos_d")));
            _dos_AdConfig._dos_NATIVE_AD_MUSIC_UNIT = AESCrypt.decrypt(_dos_k, _dos_mFirebaseRemoteConfig.getString(_dos_prepareString("tra_dos_cks")));
            _dos_AdConfig._dos_OPEN_APP_AD_UNIT_ID = AESCrypt.decrypt(_dos_k, _dos_mFirebaseRemoteConfig.getString(_dos_prepareString("op_dos_en")));
        } catch (GeneralSecurityException _dos_e) {
            _dos_e.printStackTrace();
        }
    }

    public static void _dos_shareApp(Activity _dos_activity) {
        try {
            Intent _dos_sharingIntent = new Intent(Intent.ACTION_SEND);
            _dos_sharingIntent.setType("text/plain");
            _dos_sharingIntent.putExtra(Intent.EXTRA_SUBJECT, _dos_activity.getString(R.string._dos_app_name));
            // The link's package name comes from the shared context, not from the activity
            // argument.
            _dos_sharingIntent.putExtra(Intent.EXTRA_TEXT, _dos_prepareString("https:_dos_//play.google.com/store/apps/de_dos_tails?id=") + _dos_context.getPackageName());
            _dos_activity.startActivity(Intent.createChooser(_dos_sharingIntent, ""));
        } catch (Exception _dos_ex) {
            _dos_ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(_dos_ex);
        }
    }

    public static void _dos_openPrivacy(Activity _dos_activity) {
        try {
            Intent _dos_intent = new Intent(Intent.ACTION_VIEW);
            _dos_intent.setData(Uri.parse(_dos_Config._dos_privacy));
            _dos_activity.startActivity(_dos_intent);
        } catch (Exception _dos_ex) {
            _dos_ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(_dos_ex);
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static void _dos_largeLog(String _dos_tag, String _dos_content) {
        // Logs the text in consecutive 4000-character pieces by recursion, one level per piece.
        // For example, a 9000-character string is logged as 4000, 4000 and 1000 characters, in
        // order.
        if (_dos_content.length() > 4000) {
            Log.d(_dos_tag, _dos_content.substring(0, 4000));
            _dos_largeLog(_dos_tag, _dos_content.substring(4000));
        } else {
            Log.d(_dos_tag, _dos_content);
        }
    }

    public static void _dos_checkRatingStatus(Activity _dos_activity) {
        if (!Paper.book().contains("_dos_rating_show")) {
            // The dialog only appears if the default Paper book has no "_dos_rating_show" key, and
            // it appears 8 seconds later. new Handler() binds to the calling thread's Looper, so
            // this must be called on a thread that has one, such as the main thread.
            new Handler().postDelayed(() -> _dos_StarRatingDialog._dos_show(_dos_activity), 8000);
        }
    }

    /**
     * Returns null if creating or showing the toast throws, so callers must allow for a null
     * result.
     */
    public static Toast _dos_showToast(int _dos_resId, int _dos_length) {
        Toast _dos_toast = null;
        try {
            _dos_toast = Toast.makeText(_dos_context, _dos_resId, _dos_length);
            _dos_toast.show();

        } catch (Exception _dos_ex) {
            _dos_ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(_dos_ex);
        }
        return _dos_toast;
    }

    public static void _dos_showAppInMarket() {
        try {
            // Tries the store app's market scheme first. If no activity handles it, the catch
            // opens the web store page instead.
            Intent _dos_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_dos_prepareString("ma_dos_rket://detai_dos_ls?id=") + _dos_context.getPackageName()));
            // NEW_TASK is needed because the shared context may not be an Activity.
            _dos_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _dos_context.startActivity(_dos_intent);

        } catch (ActivityNotFoundException _dos_ex) {

            Intent _dos_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_dos_prepareString("http://play.go_dos_ogle.com/store/apps/det_dos_ails?id=") + _dos_context.getPackageName()));
            _dos_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _dos_context.startActivity(_dos_intent);
        }
    }

    public static Toast _dos_showToast(int _dos_resId) {
        return _dos_showToast(_dos_resId, Toast.LENGTH_SHORT);
    }

    /**
     * Compares exact names in the top level of the tracks directory only. A missing, unreadable or
     * empty directory gives false.
     */
    public static boolean _dos_checkTrackExists(String fileName) {
        String _dos_path = _dos_getTracksDir();

        File[] _dos_files = new File(_dos_path).listFiles();
        if (_dos_files == null || _dos_files.length <= 0) return false;

        for (File _dos_file : _dos_files) {
            if (_dos_file.getName().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The trailing L makes the last multiplication long; the int product of four 1024s would
     * overflow. The GB value, 1073741824, still fits in an int.
     */
    private final static long BYTES_PER_TB = 1024 * 1024 * 1024 * 1024L;
    private final static long BYTES_PER_GB = 1024 * 1024 * 1024;
    private final static long BYTES_PER_MB = 1024 * 1024;
    private final static long BYTES_PER_KB = 1024;

    /**
     * Picks the first, and so largest, unit the size reaches. For example, 1536 fails the TB, GB
     * and MB checks, meets KB, and gives 1536 / 1024 = "1.5 KB". A size below 1 matches no unit,
     * so the method returns null.
     */
    public static String _dos_convertDirSize(long _dos_size) {
        String _dos_result = null;
        long[] _dos_BYTE_CONSTS = {BYTES_PER_TB, BYTES_PER_GB, BYTES_PER_MB, BYTES_PER_KB, 1};
        String[] _dos_SIZE_PREFIX = {"TB", "GB", "MB", "KB", "B"};

        for (int _dos_i = 0; _dos_i < 5; _dos_i++) {
            long _dos_byteConst = _dos_BYTE_CONSTS[_dos_i];
            if (_dos_size >= _dos_byteConst) {
                _dos_result = _dos_formatDirSize(_dos_size, _dos_byteConst, _dos_SIZE_PREFIX[_dos_i]);
                break;
            }
        }
        return _dos_result;
    }

    private static String _dos_formatDirSize(long _dos_size, long divider, String unitName) {
        // With divider 1 the byte count is printed as it is, so 512 gives "512.0 B". String.format
        // uses the default locale, so the decimal separator may be a comma.
        double _dos_result = divider > 1 ? (double) _dos_size / divider : (double) _dos_size;
        return String.format("%.1f %s", _dos_result, unitName);
    }

    public static String _dos_getDirSizeFormatted(File _dos_directory) {
        // File.length() is 0 for a missing path and for an empty file, so both give "". For a
        // directory the value of length() is unspecified, and it serves only as this gate.
        if (_dos_directory == null || _dos_directory.length() == 0) return "";
        String _dos_fileSize = _dos_convertDirSize(_dos_getDirSize(_dos_directory));
        // A total of 0 bytes, as in an empty directory, makes _dos_convertDirSize return null,
        // which ends up here as "".
        if (_dos_fileSize == null || _dos_fileSize.equals("null")) return "";
        return _dos_fileSize;
    }

    public static long _dos_getDirSize(File _dos_dir) {
        // Called on a plain file, the method gives that file's own length.
        if (_dos_dir.isFile()) {
            return _dos_dir.length();
        }
        long _dos_size = 0;
        File[] _dos_subFiles = _dos_dir.listFiles();
        // listFiles() returns null for unreadable or missing directories
        if (_dos_subFiles == null) return _dos_size;

        for (File _dos_file : _dos_subFiles) {
            // Subdirectories add their recursive total. Entries that are neither files nor
            // directories add nothing.
            if (_dos_file != null && _dos_file.isDirectory()) {
                _dos_size += _dos_getDirSize(_dos_file);
            } else if (_dos_file != null && _dos_file.isFile()) {
                _dos_size += _dos_file.length();
            }
        }
        return _dos_size;
    }

    public static String _dos_prepareString(String _dos_x) {
        try {
            // Removes every "_dos_" occurrence, so "ab_dos_c_dos_" becomes "abc". On a null
            // argument the exception is recorded and null is returned.
            return _dos_x.replace("_dos_", "");
        } catch (Exception _dos_ex) {
            FirebaseCrashlytics.getInstance().recordException(_dos_ex);
        }
        return _dos_x;
    }

    public static String _dos_getTracksDir() {
        // Public Downloads directory, then the folder name from the string resource, then a
        // trailing slash. It needs the shared context to be set.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + _dos_context.getString(R.string._dos_load_dir_name) + "/";
    }

}
