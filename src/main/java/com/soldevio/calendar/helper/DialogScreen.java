/*
 * Builds the app-rating prompt as an AlertDialog and stores the user's answer through
 * MainPreferences. Only IDD_RATE yields a dialog; any other id returns null, so callers must check
 * before calling show(). The positive button opens the store listing and the negative button opens
 * SendActivity, and both clear PREF_IS_RATE_DIALOG. The neutral button and a cancel either store a
 * remind interval or clear that flag, chosen by the interval already stored.
 */
package com.soldevio.calendar.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.soldevio.calendar.R;
import com.soldevio.calendar.SendActivity;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;

public class DialogScreen {
    /**
     * Only IDD_RATE has a branch in getDialog; the other ids reach the default and give null.
     */
    public static final int IDD_RATE = 1;
    public static final int IDD_FACEBOOK = 2;
    public static final int IDD_NO_ADS = 3;

    public static AlertDialog getDialog(final Activity activity, final int idd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (idd) {
            case IDD_RATE:
                builder.setTitle(R.string.rate_dialog_title);
                builder.setMessage(R.string.rate_dialog_message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.rate_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Offline, only a toast is shown and PREF_IS_RATE_DIALOG keeps its
                                // value.
                                if (TrackerLab.isInternetConnection(activity)) {
                                    MainPreferences.getInstance(activity).setIsDialog("PREF_IS_RATE_DIALOG", false);
                                    final String appPackageName = activity.getPackageName();//your application package name
                                    try {
                                        // The market-scheme link is tried first; if no app can
                                        // handle it, the web link built from the same package name
                                        // is opened instead.
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.link_market, appPackageName))));
                                    } catch (ActivityNotFoundException e) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.link_http, appPackageName))));//play url.
                                    }
                                    dialog.dismiss();
                                } else Toast.makeText(activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                            }
                        });
                builder.setNegativeButton(R.string.rate_dialog_problem,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Reporting a problem also clears the rate flag before opening
                                // SendActivity.
                                MainPreferences.getInstance(activity).setIsDialog("PREF_IS_RATE_DIALOG", false);
                                activity.startActivity(new Intent(activity, SendActivity.class));
                                dialog.dismiss();
                            }
                        });

                //FIRST TIME - CANCEL REMIND
                //SECOND TIME - NO THANKS
                if (MainPreferences.getInstance(activity).getRemindInterval("PREF_REMIND_RATE_INTERVAL") == 0) {
                    // A stored interval of 0 is taken as the first showing: the neutral button
                    // then stores a remind interval instead of clearing the flag.
                    builder.setNeutralButton(R.string.rate_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MainPreferences.getInstance(activity).setRemindInterval("PREF_REMIND_RATE_INTERVAL");
                                    dialog.dismiss();
                                }
                            });
                } else{
                    builder.setNeutralButton(R.string.rate_dialog_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MainPreferences.getInstance(activity).setIsDialog("PREF_IS_RATE_DIALOG", false);
                                    dialog.dismiss();
                                }
                            });
                }
               final AlertDialog alert = builder.create();
                // Buttons close the dialog through dismiss(), which does not fire this listener,
                // so it runs only on a cancel such as the back key; it stores a remind interval
                // even when the neutral button would have cleared the flag.
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MainPreferences.getInstance(activity).setRemindInterval("PREF_REMIND_RATE_INTERVAL");
                    }
                });
                return alert;

            default:
                return null;
        }
    }
}
