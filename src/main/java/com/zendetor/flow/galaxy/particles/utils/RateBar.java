/*
 * Decides whether to show a rate prompt, using a counter and a flag kept in the activity's default
 * shared preferences. show() raises the counter up to 10 and opens the dialog while the flag is
 * still set, from the third call on. Rate and never both clear the flag, so the dialog stops for
 * good. Cancel leaves the flag alone and finishes the activity, so the prompt comes back on the
 * next show().
 */
package com.zendetor.flow.galaxy.particles.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zendetor.flow.galaxy.particles.R;

    public class RateBar {

        /**
         * Preference keys; a missing flag reads as true and a missing count as 0.
         */
        private static String DIALOG_IS_ALLOWED_TO_OPEN = "is.allowed.to.open.dialog";
        private static String DIALOG_OPEN_REQUEST_COUNT = "dialog.open.count";

        private Activity activity;

        private SharedPreferences sp;

        public RateBar(Activity activity) {
            this.activity = activity;
            sp = PreferenceManager.getDefaultSharedPreferences(activity);
        }

        public boolean show() {
            boolean rate = sp.getBoolean(DIALOG_IS_ALLOWED_TO_OPEN, true);
            int count = sp.getInt(DIALOG_OPEN_REQUEST_COUNT, 0);
            // The stored count stops at 10 and then stays there.
            if (count < 10) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt(DIALOG_OPEN_REQUEST_COUNT, count + 1);
                edit.commit();
            }
            // The test uses the count read before the increment: calls one and two see 0 and 1, so
            // the third call (count 2) is the first to open the dialog.
            if (rate && count > 1) {
                showDialog();
                return true;
            }
            return false;
        }

        private void showDialog() {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(activity.getResources().getString(R.string.rate_title));
            alert.setMessage(activity.getResources().getString(R.string.rate_text));

            alert.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The market URI is tried first; if no activity handles it, the web store page
                    // is opened instead.
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }

                    // The flag is cleared after the store launch, so a launch that throws leaves
                    // the prompt enabled.
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean(DIALOG_IS_ALLOWED_TO_OPEN, false);
                    edit.commit();
                }
            });
            alert.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Cancel also closes the host activity.
                    activity.finish();
                }
            });
            alert.setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean(DIALOG_IS_ALLOWED_TO_OPEN, false);
                    edit.commit();
                }
            });
            alert.show();
        }


    }
