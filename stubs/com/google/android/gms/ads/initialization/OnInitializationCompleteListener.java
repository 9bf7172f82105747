// Stand-in for the ad SDK's initialization callback (no registry here serves the ad SDK).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
