/*
 * Callback interface with one no-argument method that implementers run when notified. The callback
 * passes them no data.
 */
package by.soldavel.downloader.utils;

public interface _dos_AdsInit {
    void _dos_onAdsInit();

}
