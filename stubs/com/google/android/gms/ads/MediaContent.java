// Stand-in for Google Mobile Ads: the media of a native ad (this stand-in has no ad to give).
package com.google.android.gms.ads;

public interface MediaContent {
}
