// Stand-in for the ad SDK's reward (no registry here serves the ad SDK).
package com.google.android.gms.ads.reward;

public class RewardItem {
}
