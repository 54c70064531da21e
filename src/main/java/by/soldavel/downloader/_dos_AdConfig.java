/*
 * Holds three public, mutable static ad unit ID strings that other code reads when requesting ads.
 */
package by.soldavel.downloader;

public class _dos_AdConfig {
    public static String _dos_NATIVE_AD_LOAD_UNIT = "ca-app-pub-0000000000000000/0000000001";
    public static String _dos_NATIVE_AD_MUSIC_UNIT = "ca-app-pub-0000000000000000/0000000002";
    public static String _dos_OPEN_APP_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";
}
