/*
 * Manages one AdMob smart banner inside the activity layout's ad container, following the activity
 * lifecycle. onActivityCreated must come first, because it supplies the activity, the layout and
 * the ad unit id that showing a banner needs. The show methods build a new AdView, add it to the
 * layout and request an ad. The listener, onActivityDestroy and removeAdmobBanner share the
 * admobAdView field to take a banner down again.
 */
package com.galdelix.s3photo.tools;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galdelix.s3photo.R;

import java.util.Random;

public class AdsRotator {
    private static final String TAG = AdsRotator.class.getSimpleName();

    /**
     * A failed load removes and destroys the banner, so no empty ad view stays in the layout.
     */
    private AdListener admobAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.d(TAG, "admob: onFailedToReceiveAd");

            removeAdmobBanner(); //remove failed banner
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.d(TAG, "admob: onReceiveAd");
        }
    };
    private String admobId;

    private AdView admobAdView;
    private Activity activity;
    private Random random;
    /**
     * Compared against a draw from 0 to 99 in showAdmobThenMobFoxWithProbability.
     */
    private int probability;
    private LinearLayout layout;

    /**
     * Leaves random null, so every probability check uses the fixed value 1 and shows the ad while
     * probability is at least 1.
     */
    public AdsRotator() {
        probability = 100;
    }

    public AdsRotator(int probability) {
        this.probability = probability;
        random = new Random();
    }

    /**
     * Must run after the activity's content view is set, because findViewById looks up the ad
     * container there.
     */
    public void onActivityCreated(Activity activity) {
        this.activity = activity;
        layout = (LinearLayout)activity.findViewById(R.id.adContent);
        admobId = activity.getString(R.string.adMobId);
    }

    /**
     * Tears down the banner before dropping the activity, because removal needs the layout and the
     * AdView.
     */
    public void onActivityDestroy(){
        removeAdmobBanner();
        activity = null;
    }

    public void onActivityPause() {
        if (admobAdView != null)
            admobAdView.pause();
    }

    public void onActivityResume() {
        if (admobAdView != null)
            admobAdView.resume();
    }

    public void showAdmobThenMobFox() {
        showAdmob();
    }

    public void showAdmobThenMobFoxWithProbability() {
        // Used as is when random is null, that is, after the no-argument constructor.
        int randomValue = 1;
        if (random != null) {
            randomValue = random.nextInt(100);
        }

        // With probability 30, draws 0 to 30 pass, which is 31 of the 100 values; with 100 or
        // more, every draw shows the ad.
        if (randomValue >= 0 && randomValue <= probability) {
            Log.d(TAG, "Showing ad");
            showAdmob();
        } else {
            Log.d(TAG, "Skipping ad");
        }
    }

    private void showAdmob() {
        Log.d(TAG,"requesting Admob");

        // Each call creates a fresh AdView and stores it in admobAdView.
        admobAdView = new AdView(activity);
        admobAdView.setAdUnitId(admobId);
        admobAdView.setAdSize(AdSize.SMART_BANNER);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // A boolean resource decides whether the request carries a female gender hint.
        if (activity.getResources().getBoolean(R.bool.admob_is_female)) {
            adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
        }

        AdRequest req = adRequestBuilder.build();
        admobAdView.setAdListener(admobAdListener);
        layout.addView(admobAdView);

        if (admobAdView != null)
            admobAdView.loadAd(req);
    }

    /**
     * Does nothing when there is no banner; otherwise it detaches the view, destroys it and clears
     * the field, so pause and resume skip it afterwards.
     */
    private void removeAdmobBanner() {
        if(admobAdView!=null){
            layout.removeView(admobAdView);
            admobAdView.destroy();
            admobAdView=null;
        }
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }
}
