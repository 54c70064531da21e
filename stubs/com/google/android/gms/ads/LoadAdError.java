// Stand-in for Google Mobile Ads: the error that every load of this stand-in reports.
package com.google.android.gms.ads;

public class LoadAdError {
}
