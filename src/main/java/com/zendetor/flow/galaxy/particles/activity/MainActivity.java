/*
 * Main screen that loads play mode, mono flag and mono color from default shared preferences into
 * three switches, a color picker and a CirclesRotator. It then writes any user change back to the
 * same keys. Its own house ad is requested first. If that fails, a Google AdView banner is loaded,
 * and if the banner fails too, a second house ad is requested with the googleFailed type. Tapping
 * the circle opens ParticlesActivity with the chosen mode and colors as extras.
 */
package com.zendetor.flow.galaxy.particles.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zendetor.flow.galaxy.particles.PlayMode;
import com.zendetor.flow.galaxy.particles.R;
import com.zendetor.flow.galaxy.particles.activity.particle.ParticlesActivity;
import com.zendetor.flow.galaxy.particles.activity.settings.SettingsActivity;
import com.zendetor.flow.galaxy.particles.ads.my.AdvListener;
import com.zendetor.flow.galaxy.particles.ads.my.AdvTypeChanger;
import com.zendetor.flow.galaxy.particles.widgets.CirclesRotator;
import com.zendetor.flow.galaxy.particles.widgets.ColorPicker;
import com.squareup.picasso.Picasso;

public class MainActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ColorPicker.OnColorChangeListener, CirclesRotator.CircleEventListener {

    /**
     * These strings are shared-preference keys here, not intent extras. The intent built on circle
     * click uses other keys.
     */
    public static String EXTRA_MODE = "extra.mode";
    public static String EXTRA_MODE_MONO = "extra.mode.mono";
    public static String EXTRA_PLAY_1_COLOR = "extra.play.1.color";

    /**
     * The int values stored under EXTRA_MODE. Any other stored value leaves both mode switches and
     * the rotator mode as the layout set them.
     */
    public static int MODE_1 = 1;
    public static int MODE_2 = 2;

    /**
     * An ARGB color int, used when no mono color has been saved yet.
     */
    public static int PLAY_1_DEFAULT_COLOR = 0xffff0000;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private CirclesRotator mCirclesRotator;
    private ColorPicker colorPicker;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        adView = (AdView) findViewById(R.id.adView);
        // Only the failure callback does anything. A banner that loads is simply shown by the
        // AdView.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The fallback house ad after the Google banner fails. It is tagged with the
                // googleFailed type so the changer can tell it apart from the primary request.
                final AdvTypeChanger changer = new AdvTypeChanger(getApplicationContext(), AdvTypeChanger.AdsType.googleFailed);
                changer.setOnADVListener(new AdvListener() {
                    @Override
                    public void onAdvLoaded(String name, final String link, final String packageName) {

                        // Posting to the UI thread lets the ad callback touch views on whatever
                        // thread it arrives.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    ImageView ownAd = (ImageView) findViewById(R.id.myOwnAd);
                                    ownAd.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // The click is recorded before the store is opened.
                                            changer.setAdvClicked();
                                            // The market: scheme is tried first. If no app handles
                                            // it, ActivityNotFoundException falls back to the web
                                            // store page for the same package.
                                            Uri uri = Uri.parse("market://details?id=" + packageName);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                                            }
                                        }
                                    });

                                    // Picasso loads the image at link into the ImageView
                                    // asynchronously, so this call returns before the image is
                                    // shown.
                                    Picasso
                                            .with(MainActivity.this)
                                            .load(link)
                                            .into(ownAd);
                                } catch (Exception e) {

                                }
                            }
                        });

                    }

                    @Override
                    public void onAdvFailed() {
                    }
                });
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });


        // The primary house ad starts the ad chain. The Google banner is requested only from its
        // failure callback.
        final AdvTypeChanger adv = new AdvTypeChanger(getApplicationContext(), AdvTypeChanger.AdsType.primary);
        adv.setOnADVListener(new AdvListener() {
            @Override
            public void onAdvLoaded(String name, final String link, final String packageName) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            ImageView ownAd = (ImageView) findViewById(R.id.myOwnAd);
                            ownAd.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    adv.setAdvClicked();
                                    Uri uri = Uri.parse("market://details?id=" + packageName);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                                    }
                                }
                            });

                            Picasso
                                    .with(MainActivity.this)
                                    .load(link)
                                    .into(ownAd);
                        } catch (Exception e) {

                        }
                    }
                });


            }

            @Override
            public void onAdvFailed() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The AdView is loaded only once the primary house ad has failed.
                        AdRequest adRequest = new AdRequest.Builder()
                                .build();
                        adView.loadAd(adRequest);
                    }
                });


            }
        });

        // mEditor is kept for saving the color. onCheckedChanged makes a fresh editor for each
        // change.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mEditor = mSharedPreferences.edit();

        colorPicker = (ColorPicker) findViewById(R.id.color_picker);

        colorPicker.setOnColorChangeListener(this);

        // Defaults are mono off and PLAY_1_DEFAULT_COLOR.
        boolean mode_mono = mSharedPreferences.getBoolean(EXTRA_MODE_MONO, false);
        int play_1_color = mSharedPreferences.getInt(EXTRA_PLAY_1_COLOR, PLAY_1_DEFAULT_COLOR);

        colorPicker.setSelectedColor(play_1_color);

        mCirclesRotator = (CirclesRotator) findViewById(R.id.play_view);
        mCirclesRotator.setOnCircleEventListener(this);

        findViewById(R.id.settings_button).setOnClickListener(this);

        // Defaults to MODE_1 when no mode has been saved.
        int mode = mSharedPreferences.getInt(EXTRA_MODE, MODE_1);

        // Switches are set here before their listeners are attached below. Restoring their state
        // therefore does not fire onCheckedChanged and write the preferences again.
        if (mode == MODE_1) {
            ((Switch) findViewById(R.id.mode_1_switch)).setChecked(true);
            ((Switch) findViewById(R.id.mode_2_switch)).setChecked(false);
            mCirclesRotator.setMode(PlayMode.mode_1);
        } else if (mode == MODE_2) {
            ((Switch) findViewById(R.id.mode_1_switch)).setChecked(false);
            ((Switch) findViewById(R.id.mode_2_switch)).setChecked(true);
            mCirclesRotator.setMode(PlayMode.mode_2);
        }


        ((Switch) findViewById(R.id.mode_mono_switch)).setChecked(mode_mono);

        ((Switch) findViewById(R.id.mode_1_switch)).setOnCheckedChangeListener(this);
        ((Switch) findViewById(R.id.mode_2_switch)).setOnCheckedChangeListener(this);
        ((Switch) findViewById(R.id.mode_mono_switch)).setOnCheckedChangeListener(this);

        // The picker is made visible only in mono mode. Otherwise it keeps the visibility given by
        // the layout.
        if (mode_mono) {
            colorPicker.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        // The settings button is the only view this activity registers for clicks.
        switch (v.getId()) {
            case R.id.settings_button:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // A new editor is used for each change. It is committed at the end even when nothing was
        // put, for example when a mode switch is turned off.
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        switch (compoundButton.getId()) {
            // The two mode switches mirror each other. Checking mode_1 sets mode_2 to false, which
            // calls back here for mode_2 with false and sets mode_1 to true. Mode_1 is already
            // true, so no further callback fires. Only the switch turning on stores its mode.
            case R.id.mode_1_switch:
                ((Switch) findViewById(R.id.mode_2_switch)).setChecked(!isChecked);
                if (isChecked) {
                    mCirclesRotator.setMode(PlayMode.mode_1);
                    editor.putInt(EXTRA_MODE, MODE_1);
                }

                break;
            case R.id.mode_2_switch:
                ((Switch) findViewById(R.id.mode_1_switch)).setChecked(!isChecked);
                if (isChecked) {
                    mCirclesRotator.setMode(PlayMode.mode_2);
                    editor.putInt(EXTRA_MODE, MODE_2);
                }
                break;
            // The mono switch changes only the stored flag and the picker's visibility, not the
            // rotator.
            case R.id.mode_mono_switch:
                editor.putBoolean(EXTRA_MODE_MONO, isChecked);
                if (isChecked) {
                    colorPicker.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the picker but keeps its space in the layout.
                    colorPicker.setVisibility(View.INVISIBLE);
                }
                break;
        }

        // commit writes synchronously on the UI thread and blocks until the preferences are
        // stored.
        editor.commit();
    }

    /**
     * Live color changes during dragging are ignored. Only the value at the end of the touch is
     * saved.
     */
    public void onColorChange(int id, int color) {

    }

    public void onColorStopTrackingTouch(int id, int color) {
        // Uses the editor created in onCreate and commits it at once.
        mEditor.putInt(EXTRA_PLAY_1_COLOR, color);
        mEditor.commit();
    }

    public void onCircleClicked() {
        // MULTI_COLOR is the inverse of the mono switch. MONO_COLOR is sent even when mono is off.
        Intent intent = new Intent(this, ParticlesActivity.class);
        intent.putExtra(ParticlesActivity.MULTI_COLOR, !((Switch) findViewById(R.id.mode_mono_switch)).isChecked());
        intent.putExtra("Mode", mCirclesRotator.getMode());
        intent.putExtra(ParticlesActivity.MONO_COLOR, colorPicker.getSelectedColor());
        startActivity(intent);
    }

    /**
     * Assigned in onCreate and later read from the UI-thread runnable in the primary ad's failure
     * callback.
     */
    private AdView adView;
}
