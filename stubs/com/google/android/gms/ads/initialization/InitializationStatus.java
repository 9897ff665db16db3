/* Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: it holds no ads. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
