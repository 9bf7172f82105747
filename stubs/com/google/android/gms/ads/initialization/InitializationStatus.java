// Stand-in for the ad SDK's initialization status (no registry here serves the ad SDK).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
