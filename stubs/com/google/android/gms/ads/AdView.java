package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Play services' AdView: an empty view that loads no ad. */
public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /** An empty banner keeps the height that a smart banner takes on a phone, 50 dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                (int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Nothing is fetched or shown here, unlike Play services, where loadAd requests an ad and
     * shows it in the banner.
     */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
