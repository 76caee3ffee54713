/*
 * Fetches a plain-text promotion record on a background thread, parses it into title, image URL
 * and package name, and reports onAdvLoaded or onAdvFailed to the registered AdvListener. Default
 * shared preferences hold the last image URL, a counter for it and a flag per clicked package. A
 * promotion is dropped once clicked, once the counter for the same image reaches ADV_SHOWN_COUNT,
 * or when its package is installed. The fetch starts in setOnADVListener, and listener calls
 * arrive on that worker thread.
 */
package com.zendetor.flow.galaxy.particles.ads.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AdvTypeChanger {
    /**
     * toString returns the suffix, which the fetch URL places in front of the package name, so
     * each type reads its own file.
     */
    public enum AdsType {primary(""), googleFailed("failed");
        private String suffix;

        AdsType(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public String toString() {
            return suffix;
        }
    }

    private static String EXTRA_ADV_SHOWN_COUNT = "image.shown.count";
    private static String EXTRA_IMAGE_URL = "image.url";
    /**
     * Public and non-final, so other code can change the repeat limit before a fetch runs.
     */
    public static int ADV_SHOWN_COUNT = 200;

    private Context context;
    private AdsType adsType;
    /**
     * Filled by the fetch thread; advTitle is appended to rather than replaced.
     */
    private String advTitle = "", imgUrl = "", advPackage = "";
    private AdvListener listener;

    public AdvTypeChanger(Context context, AdsType type) {
        this.context = context;
        this.adsType = type;
    }

    /**
     * Stores a flag under a key equal to advPackage, so later fetches naming the same package
     * report onAdvFailed.
     */
    public void setAdvClicked() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(advPackage, true);
        editor.commit();
    }

    /**
     * Created with the object; a Thread can be started only once.
     */
    private Thread checkAdv=new Thread(new Runnable() {
        @Override
        public void run() {
            String gotoURL="http://adv-server.example/adv/"+adsType+context.getPackageName()+".txt";
            try {
                URL url =new URL(gotoURL);
                URLConnection urlConnection = url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Lines are joined with no separator, so the record reads as one string.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                String[] fields = sb.toString().split("\\=");
                for (int i=0; i< fields.length; i++){
                    if (i==0) {
                        String titleWords[] = fields[0].split("\\|");
                        for (int a=0;a<titleWords.length;a++) {
                            advTitle += titleWords[a] + " ";
                        }
                    }
                    if (i==1) {
                        imgUrl = fields[1];
                    }
                    if (i==2){
                        advPackage=fields[2];
                    }

                }

                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                final String checkImageURL = sharedPreferences.getString(EXTRA_IMAGE_URL, "http");
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(EXTRA_IMAGE_URL, imgUrl);
                editor.commit();

                // The clicked flag is checked before any counting, so a clicked package never
                // advances the counter.
                if(sharedPreferences.getBoolean(advPackage,false)) {
                    listener.onAdvFailed();
                    return;
                }

                if(checkImageURL.equals(imgUrl)){
                    // Example: a stored count of 199 becomes 200 and the promotion is reported;
                    // the next fetch of the same image sees 200 and fails.
                    final int imageShownCount = sharedPreferences.getInt(EXTRA_ADV_SHOWN_COUNT, 0);
                    if(imageShownCount < ADV_SHOWN_COUNT) {
                        final SharedPreferences.Editor editor2 = sharedPreferences.edit();
                        editor2.putInt(EXTRA_ADV_SHOWN_COUNT, imageShownCount + 1);
                        editor2.putString(EXTRA_IMAGE_URL, imgUrl);
                        editor2.commit();
                        if(!isPackageInstalled(advPackage, context)) {
                            listener.onAdvLoaded(advTitle, imgUrl, advPackage);
                        } else {
                            listener.onAdvFailed();
                        }
                    } else {
                        listener.onAdvFailed();
                    }
                } else {
                    // A new image resets the counter to 0, and this first report is not counted.
                    final SharedPreferences.Editor editor2 = sharedPreferences.edit();
                    editor2.putInt(EXTRA_ADV_SHOWN_COUNT, 0);
                    editor2.commit();
                    if(!isPackageInstalled(advPackage, context)) {
                        listener.onAdvLoaded(advTitle, imgUrl, advPackage);
                    } else {
                        listener.onAdvFailed();
                    }
                }
            } catch (Exception e) {
                // Network, parsing and preference errors all end here as one generic failure.
                listener.onAdvFailed();
            }
        }
    });

    public void setOnADVListener(AdvListener listener) {
        this.listener = listener;
        // The fetch answers this listener, so it starts only once the listener is here.
        checkAdv.start();
    }


    /**
     * Returns true when the package manager knows the package; NameNotFoundException means it is
     * not installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
