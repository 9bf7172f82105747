// Stand-in for the ad SDK's ad request (no registry here serves the ad SDK).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
