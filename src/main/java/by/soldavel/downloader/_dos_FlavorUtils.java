/*
 * Static helpers: one moves a cover image URL onto a fixed host, and two decide from the network
 * country code whether ad features apply. Each catches any exception and returns the input URL or
 * false instead of throwing.
 */
package by.soldavel.downloader;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import by.soldavel.downloader.utils._dos_CommonUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URI;

public class _dos_FlavorUtils {
    public static String _dos_prepareTrackCoverUrl(String url) {
        try {
            // Replaces every occurrence of the host text anywhere in the URL, not only in the host
            // part. A URL that fails to parse, or has no host, ends in the catch and is returned
            // unchanged.
            return url.replace(new URI(url).getHost(), _dos_CommonUtils._dos_prepareString("p58-sg.tikt_dos_okcdn.com"));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return url;
        }
    }

    public static boolean _dos_isYAAdsEnabled(Activity activity) {
        try {
            String networkCountryIso = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
            // The non-short-circuit | evaluates all six exact, case-sensitive comparisons, and the
            // result is true if the code matches any one of them. A null service or code throws
            // and gives false.
            return networkCountryIso.equals("ru") | networkCountryIso.equals("id") | networkCountryIso.equals("kz") | networkCountryIso.equals("kk") | networkCountryIso.equals("tr") | networkCountryIso.equals("kg");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean _dos_isAdsEnabled(Activity activity) {
        try {
            // Ads are on for every country code except hk. A failure to read the code turns them
            // off rather than on.
            return !((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().equals("hk");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
