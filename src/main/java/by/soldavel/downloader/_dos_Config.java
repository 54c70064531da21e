/*
 * Holds three strings, each built once at class load by passing raw text through
 * _dos_CommonUtils._dos_prepareString.
 */
package by.soldavel.downloader;

import by.soldavel.downloader.utils._dos_CommonUtils;

public class _dos_Config {
    public static final String APP_KEY = _dos_CommonUtils._dos_prepareString("APP_KEY_PLACEHOLDER");
    public static final String _dos_preloadLink = _dos_CommonUtils._dos_prepareString("https://vt.tikt_dos_ok.com/ZSd_dos_nhqQuM/");
    /**
     * Unlike the other two fields, this one is not final, so it can be reassigned at run time.
     */
    public static String _dos_privacy = _dos_CommonUtils._dos_prepareString("https://privacy.example/policy/");
}
