/*
 * Renders the particle scene on an OpenGL ES 2.0 GLSurfaceView, feeding touches through
 * ParticlesTouchEventImpl to the renderer and using PlayModeExtensionManager to offer a rewarded
 * video that unlocks BIG_BANG mode. onCreate wires things in a fixed order: views, extension
 * manager, intent mode, interstitial, vibrator, GL surface, then listeners. It then starts one
 * thread that initialises the particle distributor after one second and another that loads an
 * interstitial after 30 s. A loaded interstitial pauses rendering and reveals a start-again button
 * whose tap shows the ad and resumes. When a rewarded video is ready, a gift view appears, and an
 * OK result from the describe activity it opens shows the video.
 */
package com.zendetor.flow.galaxy.particles.activity.particle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zendetor.flow.galaxy.particles.PlayMode;
import com.zendetor.flow.galaxy.particles.PlayModeExtension;
import com.zendetor.flow.galaxy.particles.R;
import com.zendetor.flow.galaxy.particles.activity.ads.RewardedExtensionDescribeActivity;
import com.zendetor.flow.galaxy.particles.renderer.OpenGLRenderer;
import com.zendetor.flow.galaxy.particles.utils.RateBar;

public class ParticlesActivity extends AppCompatActivity implements View.OnClickListener, PlayModeExtensionManager.PlayModeExtensionEventListener {

    /**
     * Request code passed when the gift view starts the describe activity and matched in
     * onActivityResult.
     */
    private static final int REQUEST_ASK_FOR_EXTENSION = 100;

    private View extensionGift;

    private Vibrator vibrator;

    /**
     * Intent extra keys: MULTI_COLOR is a boolean defaulting to true, and MONO_COLOR is an int
     * color read only when it is false.
     */
    public static String MONO_COLOR = "monocolor";
    public static String MULTI_COLOR = "multicolor";

    private PlayMode mMode;
    private int mMonoColor;
    /**
     * Set true in onResume and false in onPause; showAds reads it after its sleep to decide
     * whether to load an interstitial.
     */
    private boolean mIsOnFocus;

    private GLSurfaceView glSurfaceView;
    private OpenGLRenderer openGLRenderer;
    private PlayModeExtensionManager extensionManager;

    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particles);

        // Devices below ES 2.0 finish straight away, so none of the fields below get set.
        if (!supportES2()) {
            Toast.makeText(this, "OpenGL ES 2.0 is not supported", Toast.LENGTH_LONG).show();
            finish();
        } else {
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

            findViews();

            // Initialization of extensionManager MUST be after findViews()
            extensionManager = new PlayModeExtensionManager(this);
            extensionManager.loadRewardedAds();
            extensionManager.setPlayModeExtensionEventListener(this);

            // Must be read before initializeGLSurface, because createConfiguredRenderer builds the
            // renderer from mMode.
            mMode = (PlayMode) getIntent().getSerializableExtra("Mode");
            initializeInterstitialAds();
            showAds(30000);
            initializeSystemServices();
            // Must run before initializeViewListeners, since the touch listener receives
            // openGLRenderer, which is assigned while the renderer is configured here.
            initializeGLSurface();
            initializeViewListeners();

            // Initialize the particle distributor off the UI thread after a short delay
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // openGLRenderer was assigned on the UI thread in initializeGLSurface before
                    // this thread started.
                    openGLRenderer.lazyInitParticlesDistributor();
                }
            }).start();
        }
    }


    /**
     * False until the first interstitial is closed; that first close schedules one more load 140 s
     * later, while later closes schedule nothing.
     */
    boolean isClosedAds = false;

    /**
     * Sleeps on its own thread, then loads on the UI thread only if the activity is resumed at
     * that moment; a load skipped while paused is not retried.
     */
    public void showAds(final long sleepTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (mIsOnFocus) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitial.loadAd(adRequest);

                        }
                    });
                }
            }
        }).start();
    }

    private boolean supportES2() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means ES 2.0.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    private void findViews() {
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        extensionGift = findViewById(R.id.extension_gift_view);
    }

    private void initializeInterstitialAds() {

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        interstitial.setAdListener(new AdListener() {


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The ad is not shown yet: rendering pauses and the start-again button waits for a
                // tap, which calls showInterstitial.
                glSurfaceView.onPause();
                findViewById(R.id.start_again_button).setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // After the first close isClosedAds stays true, so interstitial loads come only
                // from the 30 s and 140 s timers.
                if (!isClosedAds)
                    showAds(140000);
                isClosedAds = true;

            }
        });
    }

    private void showInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    // Do the GL surface dirty job
    private GLSurfaceView.Renderer createConfiguredRenderer() {
        // The renderer is created once here and shared with the touch listener and the distributor
        // thread.
        openGLRenderer = OpenGLRenderer.createRendererWithMode(this, mMode);
        openGLRenderer.setSpeedPercentage(100);
        boolean isMulticolor = getIntent().getBooleanExtra(MULTI_COLOR, true);

        if (!isMulticolor) {
            // The literal color is used only when the intent carries no MONO_COLOR extra.
            mMonoColor = getIntent().getIntExtra(MONO_COLOR, 0xFFFF00FB);
            openGLRenderer.setMonoColor(mMonoColor);
        }
        openGLRenderer.setMultiColorMode(isMulticolor);
        return openGLRenderer;
    }

    private void initializeSystemServices() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initializeGLSurface() {
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(createConfiguredRenderer());
    }

    private void initializeViewListeners() {
        findViewById(R.id.start_again_button).setOnClickListener(this);
        extensionGift.setOnClickListener(this);
        // Touches on the control layout drive both force centres and BIG_BANG bangs through the
        // extension manager and renderer.
        findViewById(R.id.control_layout).
                setOnTouchListener(new ParticlesTouchEventImpl(this,
                        extensionManager,
                        openGLRenderer));
    }

    @Override
    public void onExtensionRewardedVideoLoaded() {
        // Vibrates for 250 ms so the user notices the gift view that appears.
        vibrator.vibrate(250);
        extensionGift.setVisibility(View.VISIBLE);
    }

    @Override
    public void onExtensionRewardedVideoClosed() {
        extensionGift.setVisibility(View.GONE);
    }

    @Override
    public void onExtensionChange(PlayModeExtension oldExtension,
                                  PlayModeExtension newExtension) {
        // The BIG_BANG touch count is reset so its even/odd test bangs on the first touch, and the
        // gift is hidden while the rewarded mode runs.
        if (newExtension == PlayModeExtension.BIG_BANG) {
            PlayModeExtension.BIG_BANG.setTouchDownCount(0);
            extensionGift.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extension_gift_view: {
                Intent intent = new Intent(this, RewardedExtensionDescribeActivity.class);
                startActivityForResult(intent, REQUEST_ASK_FOR_EXTENSION);
            }
            break;
            case R.id.start_again_button: {
                // showInterstitial does nothing if no ad is loaded; rendering resumes and the
                // button hides either way.
                showInterstitial();
                glSurfaceView.onResume();
                v.setVisibility(View.GONE);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        RateBar rateBar = new RateBar(this);

        // The activity stays open when RateBar.show() returns true and finishes when it returns
        // false.
        if (!rateBar.show())
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsOnFocus = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsOnFocus = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, including back from the describe activity, is ignored; OK for
        // the gift request shows the rewarded video if one is loaded.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == REQUEST_ASK_FOR_EXTENSION) {
            extensionManager.showRewardedAds();
            return;
        }
    }
}
