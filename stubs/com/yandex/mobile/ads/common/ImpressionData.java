// Stand-in for Yandex mobile ads: impression data (this stand-in shows no ad).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
