/*
 * Main screen that shows a splash image, downloads a JSON configuration, and then sets up banner
 * and interstitial ads from the ad unit ids it contains. On the first run the button may ask for a
 * store rating; tapping it then opens the page named by the config key "pg", and on returning the
 * activity relabels the button and clicks it itself. Otherwise the button opens MenuActivity and
 * shows a loaded interstitial. Ads exist only after the config callback succeeds, so the ad
 * lifecycle methods check for null.
 */
package com.pririrel.dogmod;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private InterstitialAd mInterstitialAd;
    /**
     * Placeholders; the config callback overwrites both before adInitialize builds any ad.
     */
    public static String BANNER_ID = "fake";
    public static String INTERSTITIAL_ID = "fake";

    private final String ST_TXT = "rate 5 star for unlock";
    private final String ND_TXT = "Dog mod";

    private Button btnWebView1;
    private RelativeLayout parent_layout;
    private AdView mAdView;
    private JSONObject jsonObject = null;
    private boolean isClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        parent_layout = findViewById(R.id.parent_layout);

        init();

        // The 5000 ms delay runs independently of the config download, so the splash may hide
        // before or after ads appear.
        runSplashPage(5000);//Show splash page for image
    }


    private void adInitialize() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(INTERSTITIAL_ID);
        // Reloading on close keeps an ad ready for the next button tap.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadNewInterstitial();
            }
        });

        loadNewInterstitial();

        initBannerAds();

    }

    private void loadNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }

    private void initBannerAds() {

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(BANNER_ID);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the banner to the bottom edge of parent_layout, which must be a RelativeLayout for
        // this rule to apply.
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mAdView.setLayoutParams(params1);
        parent_layout.addView(mAdView, params1);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);


    }

    private void init() {

        btnWebView1 = findViewById(R.id.btn_webview1);
        btnWebView1.setOnClickListener(this);

        Random random = new Random();

        // Yields 2, 3 or 4. 3 % 2 = 1, 3 % 3 = 0, 3 % 4 = 3, so the rating text is chosen only
        // when the value is 3, about one run in three.
        final int randomValue = random.nextInt(3) + 2;

        DownloadFileAsync.getInstances(new DownloadFileAsync.CallBack() {
            @Override
            public void response() {

                try {
                    // The whole response must be one JSON object with keys "sts", "banner", "full"
                    // and "pg"; if parsing or any lookup fails, the catch skips the rest, so no
                    // ads are created.
                    jsonObject = new JSONObject(DownloadFileAsync.response.trim());


                    if (FirstTimePref.getInstances(MainActivity.this).getFIRST()) {
                        // If getString throws here, saveFIRST is skipped and the next launch still
                        // counts as the first.
                        if (jsonObject.getString("sts").equalsIgnoreCase("1") && 3 % randomValue == 0)
                            btnWebView1.setText(ST_TXT);
                        else btnWebView1.setText(ND_TXT);

                        FirstTimePref.getInstances(MainActivity.this).saveFIRST();
                    } else {
                        btnWebView1.setText(ND_TXT);
                    }

                    BANNER_ID = jsonObject.getString("banner");
                    INTERSTITIAL_ID = jsonObject.getString("full");

                    // Must follow the two assignments above, since adInitialize reads the static
                    // ids.
                    adInitialize();


                } catch (Exception e) {
                }

            }
        }).execute();

    }

    @Override
    public void onClick(View v) {


        if (v == btnWebView1) {

            // The branch is chosen by the button's current text, which the config callback and
            // onRestart set.
            if (!btnWebView1.getText().toString().equalsIgnoreCase(ST_TXT)) {

                Intent intent = new Intent(MainActivity.this, MenuActivity.class);
                startActivity(intent);

                // isLoaded guards against showing before the ad request completes or after it
                // failed.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

            } else {

                try{
                    if (jsonObject != null) {

                        // A value starting with "http" is opened as a web link; any other value is
                        // treated as a package name and opened as a store details page.
                        if (jsonObject.getString("pg").startsWith("http"))
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("pg"))));
                        else
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + jsonObject.getString("pg"))));

                    }
                }catch (Exception error){
                }
                finally {
                    // Set in finally so onRestart relabels the button even if no activity could be
                    // launched.
                    isClicked = true;
                }

            }


        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After returning from the opened page, the text is switched away from ST_TXT first so
        // performClick takes the MenuActivity branch.
        if (isClicked) {
            btnWebView1.setText(ND_TXT);
            btnWebView1.performClick();
            isClicked = false;
        }
    }

    @Override
    public void onPause() {
        // mAdView is null until the config callback has run, so each lifecycle call checks it.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows the splash image at once and hides it after the given delay via a Handler on the main
     * thread.
     */
    private void runSplashPage(int milliseconds) {

        final ImageView splashImageView = findViewById(R.id.splashImageView);
        splashImageView.setVisibility(View.VISIBLE);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                splashImageView.setVisibility(View.GONE);
            }
        }, milliseconds);

    }
}
