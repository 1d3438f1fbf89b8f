// Stand-in for the ads SDK's initialization status; the ad service is not rebuilt here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
