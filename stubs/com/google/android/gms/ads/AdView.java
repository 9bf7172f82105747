// Stand-in for the ad SDK's banner view (no registry here serves the ad SDK). No network: a load
// shows a plain placeholder banner at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize;
    private AdListener adListener = new AdListener();

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setMinimumWidth(Math.round(320 * getResources().getDisplayMetrics().density));
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
        adListener.onAdLoaded();
    }

    public void resume() {}

    public void pause() {}

    public void destroy() {}
}
