// Stand-in for Yandex mobile ads: the error that every load of this stand-in reports.
package com.yandex.mobile.ads.common;

public class AdRequestError {
}
