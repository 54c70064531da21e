/*
 * Robolectric tests for the size, file, logging, cover-URL, ad-country and remote-config helpers
 * of _dos_CommonUtils and _dos_FlavorUtils. The file tests first create real files under the
 * tracks folder with write(). The ad tests either set the network country on the shadow
 * TelephonyManager or seed FirebaseRemoteConfig defaults before calling the code under test.
 */
package by.soldavel.downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;

import by.soldavel.downloader._dos_AdConfig;
import by.soldavel.downloader._dos_FlavorUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.scottyab.aescrypt.AESCrypt;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class _dos_CommonUtilsTest {

    /**
     * Creates missing parent folders first, so nested paths like sub/b.mp3 work, then writes the
     * given number of zero bytes; only the length matters to the tests.
     */
    private static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    @Test
    public void sizeIsShownInTheLargestUnitThatFits() {
        // Expected strings use one decimal in the largest unit reached, so 1536 / 1024 = 1.5 gives
        // "1.5 KB"; zero gives null, not "0.0 B".
        assertEquals("5.0 B", _dos_CommonUtils._dos_convertDirSize(5));
        assertEquals("1.5 KB", _dos_CommonUtils._dos_convertDirSize(1536));
        assertEquals("3.0 GB", _dos_CommonUtils._dos_convertDirSize(3L * 1024 * 1024 * 1024));
        assertEquals("2.0 TB", _dos_CommonUtils._dos_convertDirSize(2L * 1024 * 1024 * 1024 * 1024));
        assertNull(_dos_CommonUtils._dos_convertDirSize(0));
    }

    @Test
    public void folderTreeIsSummedAndEmptyCasesGiveNoText() throws Exception {
        // A missing folder and an empty one both give an empty string rather than null.
        File dir = new File(_dos_CommonUtils._dos_getTracksDir());
        assertEquals("", _dos_CommonUtils._dos_getDirSizeFormatted(dir));
        dir.mkdirs();
        assertEquals("", _dos_CommonUtils._dos_getDirSizeFormatted(dir));

        // The subfolder's file counts too: 1024 + 2048 = 3072 bytes, shown as 3.0 KB.
        write(new File(dir, "a.mp3"), 1024);
        write(new File(dir, "sub/b.mp3"), 2048);
        assertEquals(3072, _dos_CommonUtils._dos_getDirSize(dir));
        assertEquals("3.0 KB", _dos_CommonUtils._dos_getDirSizeFormatted(dir));
    }

    @Test
    public void trackExistsOnlyByExactNameInTheTracksFolder() throws Exception {
        assertFalse(_dos_CommonUtils._dos_checkTrackExists("a.mp3"));
        write(new File(_dos_CommonUtils._dos_getTracksDir(), "a.mp3"), 1);
        assertTrue(_dos_CommonUtils._dos_checkTrackExists("a.mp3"));
        // A prefix of an existing file name does not count as a match.
        assertFalse(_dos_CommonUtils._dos_checkTrackExists("a.mp"));
    }

    @Test
    public void longTextIsLoggedIn4000CharacterChunks() {
        // 9000 characters come out as 4000 + 4000 + 1000, each chunk a separate entry under the
        // same tag.
        _dos_CommonUtils._dos_largeLog("big", "x".repeat(9000));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("big");
        assertEquals(3, logs.size());
        assertEquals(4000, logs.get(0).msg.length());
        assertEquals(4000, logs.get(1).msg.length());
        assertEquals(1000, logs.get(2).msg.length());
    }

    @Test
    public void coverUrlGetsTheFixedHostEverywhereAndABadUrlStays() throws Exception {
        // The old host also appears as the file name, and both places take the new host, which the
        // test reads back from the output rather than naming it.
        String out = _dos_FlavorUtils._dos_prepareTrackCoverUrl("https://img.example/p/img.example.jpg");
        String host = new URI(out).getHost();
        assertNotEquals("img.example", host);
        assertEquals("https://" + host + "/p/" + host + ".jpg", out);
        // The spaces make this unparseable as a URI, and it comes back unchanged.
        assertEquals("not a url", _dos_FlavorUtils._dos_prepareTrackCoverUrl("not a url"));
    }

    @Test
    public void networkCountryDecidesWhichAdsAreOn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // These countries turn on both checks; "hk" turns both off, "de" only the regional one,
        // and a missing country turns both off.
        for (String country : new String[]{"ru", "id", "kz", "kk", "tr", "kg"}) {
            shadowOf(telephony).setNetworkCountryIso(country);
            assertTrue(country, _dos_FlavorUtils._dos_isYAAdsEnabled(activity));
            assertTrue(country, _dos_FlavorUtils._dos_isAdsEnabled(activity));
        }
        shadowOf(telephony).setNetworkCountryIso("hk");
        assertFalse(_dos_FlavorUtils._dos_isYAAdsEnabled(activity));
        assertFalse(_dos_FlavorUtils._dos_isAdsEnabled(activity));
        shadowOf(telephony).setNetworkCountryIso("de");
        assertFalse(_dos_FlavorUtils._dos_isYAAdsEnabled(activity));
        assertTrue(_dos_FlavorUtils._dos_isAdsEnabled(activity));
        shadowOf(telephony).setNetworkCountryIso(null);
        assertFalse(_dos_FlavorUtils._dos_isYAAdsEnabled(activity));
        assertFalse(_dos_FlavorUtils._dos_isAdsEnabled(activity));
    }

    @Test
    public void adUnitsAreDecryptedFromRemoteConfigUntilOneFails() throws Exception {
        String key = "secret";
        Map<String, Object> values = new HashMap<>();
        // The first entry holds the password for the AESCrypt values; the third is plain text, so
        // decrypting it fails.
        values.put(_dos_CommonUtils._dos_prepareString("ke_dos_y"), key);
        values.put(_dos_CommonUtils._dos_prepareString("loa_dos_d"), AESCrypt.encrypt(key, "unit-load"));
        values.put(_dos_CommonUtils._dos_prepareString("tra_dos_cks"), "not encrypted");
        values.put(_dos_CommonUtils._dos_prepareString("op_dos_en"), AESCrypt.encrypt(key, "unit-open"));
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Task<Void> stored = config.setDefaultsAsync(values);
        // setDefaultsAsync completes asynchronously; the loop runs queued main-looper work until
        // the task is done, so storeCfg sees the defaults.
        while (!stored.isComplete()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // These static units are captured now because the assertions compare against their values
        // from before storeCfg.
        String music = _dos_AdConfig._dos_NATIVE_AD_MUSIC_UNIT;
        String open = _dos_AdConfig._dos_OPEN_APP_AD_UNIT_ID;

        _dos_CommonUtils._dos_storeCfg(config);

        // The open unit keeps its old value although its ciphertext is valid, so the test expects
        // processing to stop at the plain-text entry.
        assertEquals("unit-load", _dos_AdConfig._dos_NATIVE_AD_LOAD_UNIT);
        assertEquals(music, _dos_AdConfig._dos_NATIVE_AD_MUSIC_UNIT);
        assertEquals(open, _dos_AdConfig._dos_OPEN_APP_AD_UNIT_ID);
    }
}
