/*
 * Shows one detail screen for an in-app message chosen by the "id" intent extra, revealing only
 * the layout sections that message needs and wiring their buttons. onCreate applies the saved
 * theme, then reads the extras into fields before the toolbar and layout steps, because both
 * branch on them. Each of the three known ids writes false to its own preference flag through
 * setIsDialog, and MessagesActivity reads those same keys with getIsDialog when it builds its
 * list. The buttons hand off to other screens: the app store, SendActivity, system settings,
 * notification channel settings, the battery optimisation request, PremiumActivity, or
 * RestartReceiver.startAlarm.
 */
package com.soldevio.calendar;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.helper.Message;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.notification.RestartReceiver;
import com.soldevio.calendar.settings.MainPreferences;

public class MessageActivity extends VisibleActivity {

    private CoordinatorLayout coordinatorLayout;
    /**
     * Filled from intent extras in initExtraParams. These defaults stay in place when the
     * launching intent lacks an extra.
     */
    private int id = 0;
    private int appCategory = 0;
    /**
     * True when the screen is opened from the message list, where MessagesActivity sets "flag" to
     * true. In that case the toolbar shows the email item title whatever the id.
     */
    private boolean isMessage = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Load current style
        TypedArray array = getResources().obtainTypedArray(R.array.theme_style_array);
        // The saved theme id is used as an index into theme_style_array, and getResourceId yields
        // 0 if that entry holds no resource.
        int style = array.getResourceId(MainPreferences.getInstance(MessageActivity.this).getThemeId(), 0);
        // setTheme runs before super.onCreate and setContentView so the views are inflated with
        // the chosen style.
        setTheme(style);
        // The TypedArray is recycled as soon as the style id has been read from it.
        array.recycle();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        // Extras must be read first, because initToolBar checks isMessage and id, and initLayout
        // switches on id and appCategory.
        initExtraParams();
        initToolBar();
        initLayout();
    }

    private void initExtraParams() {
        id = getIntent().getIntExtra("id", 0);
        appCategory = getIntent().getIntExtra("app_category", 0);
        isMessage = getIntent().getBooleanExtra("flag", false);
    }

    private void initToolBar() {
        // Set a toolbar to replace the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);

        // In right-to-left layouts the forward arrow is used, so the up arrow still points toward
        // the start edge.
        Drawable drawable = AppCompatResources.getDrawable(this, TrackerLab.isRTL() ?
                R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp);
        // SRC_IN keeps the icon's shape and replaces its colour with the title colour.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title),
                PorterDuff.Mode.SRC_IN);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title is left blank because the custom toolbarTitle TextView carries the
        // visible text in the custom font.
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Typeface fontToolbar = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_title));
        toolbarTitle.setTypeface(fontToolbar);

        // The list-launched case takes priority. A sleep-mode id without the flag gets the
        // settings title, and any other combination keeps whatever text the layout sets.
        if (isMessage) {
            toolbarTitle.setText(R.string.drawer_item_email);
        } else if (id == Message.ID_SLEEP_MODE) {
            toolbarTitle.setText(R.string.drawer_settings);
        }
    }

    private void initLayout() {

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.custom_font));
        Typeface fontBold = Typeface.createFromAsset(getAssets(), getString(R.string.custom_font_bold));
        Typeface fontLight = Typeface.createFromAsset(getAssets(), getString(R.string.custom_font_light));

        LinearLayout layoutTop = findViewById(R.id.layoutTop);
        TextView textTopMessage = findViewById(R.id.textTopMessage);
        textTopMessage.setTypeface(fontLight);

        LinearLayout layoutChannel = findViewById(R.id.layoutChannel);
        TextView textChannelTitle = findViewById(R.id.textChannelTitle);
        textChannelTitle.setTypeface(fontBold);
        TextView textChannelMessage = findViewById(R.id.textChannelMessage);
        textChannelMessage.setTypeface(fontLight);
        Button buttonChannel = findViewById(R.id.btnChannel);
        buttonChannel.setTypeface(fontBold);

        LinearLayout layoutProtected = findViewById(R.id.layoutProtected);
        TextView textProtectedTitle = findViewById(R.id.textProtectedTitle);
        textProtectedTitle.setTypeface(fontBold);
        TextView textProtectedMessage = findViewById(R.id.textProtectedMessage);
        textProtectedMessage.setText(getString(R.string.notifications_not_working_reason_protected_apps_text) + " " + getString(R.string.pref_notifications_not_working_message));
        textProtectedMessage.setTypeface(fontLight);
        Button buttonProtected = findViewById(R.id.btnProtected);
        buttonProtected.setTypeface(fontBold);

        LinearLayout layoutRestart = findViewById(R.id.layoutRestart);
        TextView textRestartTitle = findViewById(R.id.textRestartTitle);
        textRestartTitle.setTypeface(fontBold);
        TextView textRestartMessage = findViewById(R.id.textRestartMessage);
        textRestartMessage.setTypeface(fontLight);
        Button buttonRestart = findViewById(R.id.btnRestart);
        buttonRestart.setTypeface(fontBold);

        LinearLayout layoutMessage = findViewById(R.id.layoutMessage);
        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setTypeface(fontBold);
        TextView textMessage = findViewById(R.id.textMessage);
        textMessage.setTypeface(fontLight);
        Button buttonFirst = findViewById(R.id.btnFirst);
        buttonFirst.setTypeface(fontBold);
        View divider = findViewById(R.id.dividerMessage);
        Button buttonSecond = findViewById(R.id.btnSecond);
        buttonSecond.setTypeface(fontBold);

        // Each branch decides which of the five sections (top, channel, protected, restart,
        // message) are visible. Any id without its own case hides all five.
        switch (id) {
            case Message.ID_APP_RATE:

                // Not show alert dialog
                MainPreferences.getInstance(MessageActivity.this).setIsDialog("PREF_IS_RATE_DIALOG", false);

                layoutTop.setVisibility(View.GONE);
                layoutChannel.setVisibility(View.GONE);
                layoutProtected.setVisibility(View.GONE);
                layoutRestart.setVisibility(View.GONE);

                layoutMessage.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                buttonFirst.setVisibility(View.VISIBLE);
                buttonSecond.setVisibility(View.VISIBLE);

                textTitle.setText(R.string.rate_dialog_title);
                textMessage.setText(R.string.rate_dialog_message);

                buttonFirst.setText(R.string.rate_dialog_ok);
                buttonFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a connection, only a snackbar is shown. With one, the market
                        // link built from the package name is tried first; if no app handles it,
                        // the ActivityNotFoundException branch opens the http link for the same
                        // package name.
                        if (TrackerLab.isInternetConnection(MessageActivity.this)) {
                            String app_package_name = MessageActivity.this.getPackageName();

                            final Uri uri = Uri.parse(getString(R.string.link_market, app_package_name));
                            try {
                                MessageActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } catch (ActivityNotFoundException ignored) {
                                MessageActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(getString(R.string.link_http, app_package_name))));
                            }
                        } else {
                            TrackerLab.showSnackBar(R.string.no_internet_connection, MessageActivity.this);
                        }
                    }
                });

                buttonSecond.setText(R.string.rate_dialog_problem);
                buttonSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the first button, this one stays inside the app and opens
                        // SendActivity.
                        MessageActivity.this.startActivity(new Intent(MessageActivity.this, SendActivity.class));
                    }
                });

                break;

            case Message.ID_SLEEP_MODE:

                // Not show alert dialog
                MainPreferences.getInstance(MessageActivity.this).setIsDialog(MainPreferences.PREF_IS_PROTECTED_DIALOG, false);

                // An appCategory of 1 gets no sections at all. Every other value gets the top and
                // protected sections, plus the version-dependent sections below.
                if (appCategory != 1) {

                    layoutTop.setVisibility(View.VISIBLE);
                    layoutProtected.setVisibility(View.VISIBLE);

                    buttonProtected.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the general system settings screen, not a page specific to
                            // this app.
                            MessageActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }
                    });

                    buttonRestart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Schedules the restart alarm first, then confirms with a dismissible
                            // dialog that has an OK button.
                            RestartReceiver.startAlarm(MessageActivity.this);

                            // Show ok message
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MessageActivity.this);
                            alertDialogBuilder.setTitle(R.string.notifications_not_working_reason_restart_button);
                            alertDialogBuilder
                                    .setMessage(getString(R.string.notifications_not_working_reason_restart_ok))
                                    .setCancelable(true)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                            alertDialogBuilder.show();
                        }
                    });

                    // Per-channel notification settings exist only from Android 8.0 (API 26), so
                    // older versions hide the channel section. The intent names this package and
                    // MyApp.CHANNEL_MAIN_ID so the settings screen opens on that channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        layoutChannel.setVisibility(View.VISIBLE);

                        buttonChannel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, MessageActivity.this.getPackageName());
                                intent.putExtra(Settings.EXTRA_CHANNEL_ID, MyApp.CHANNEL_MAIN_ID);
                                MessageActivity.this.startActivity(intent);
                            }
                        });

                    } else {
                        layoutChannel.setVisibility(View.GONE);
                    }

                    // Battery optimisation exemptions exist from Android 6.0 (API 23). Here the
                    // message section is reused with only its first button. When the app is
                    // already exempt, the section is hidden again and nothing is asked.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        layoutMessage.setVisibility(View.VISIBLE);
                        buttonSecond.setVisibility(View.GONE);

                        textTitle.setText(R.string.pref_notifications_pills_white_list);
                        final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

                        if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                            layoutMessage.setVisibility(View.GONE);

                        } else {
                            textMessage.setText(R.string.doze_dialog_text);
                            buttonFirst.setVisibility(View.VISIBLE);
                            buttonFirst.setText(R.string.notifications_not_working_reason_sleep_mode_button);
                            buttonFirst.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The exemption is checked again at click time because the
                                    // user may have granted it after the screen was built. An
                                    // exempt app gets the already-done dialog; otherwise the
                                    // system request opens, unless the activity is finishing.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                                            showAlreadyDoneDialog();
                                        } else {
                                            if (!isFinishing()) {
                                                showAskForBatteryOptimizationRequest();
                                            }
                                        }
                                    }
                                }
                            });
                        }

                    } else {
                        layoutMessage.setVisibility(View.GONE);
                    }

                } else {
                    layoutTop.setVisibility(View.GONE);
                    layoutChannel.setVisibility(View.GONE);
                    layoutProtected.setVisibility(View.GONE);
                    layoutRestart.setVisibility(View.GONE);
                    layoutMessage.setVisibility(View.GONE);
                }

                break;

            case Message.ID_REMOVE_ADS_MODE:

                // Not show alert dialog
                MainPreferences.getInstance(MessageActivity.this).setIsDialog("PREF_IS_REMOVE_ADS_DIALOG", false);

                layoutTop.setVisibility(View.GONE);
                layoutChannel.setVisibility(View.GONE);
                layoutProtected.setVisibility(View.GONE);
                layoutRestart.setVisibility(View.GONE);

                layoutMessage.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                buttonFirst.setVisibility(View.VISIBLE);
                buttonSecond.setVisibility(View.GONE);

                textTitle.setText(R.string.drawer_item_pro);
                // Category types 3 and 4 get the pills wording. MessagesActivity applies the same
                // test to the list text, so the two screens match.
                textMessage.setText((MyApp.getCategoryType() == 4
                        || MyApp.getCategoryType() == 3)
                        ? R.string.premium_advantages_pills : R.string.premium_advantages);

                buttonFirst.setText(R.string.text_free_trial);
                buttonFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
                        // The "source" extra tells PremiumActivity that the launch came from this
                        // message.
                        intent.putExtra("source", "ads_message");
                        startActivity(intent);
                    }
                });

                break;

            default:
                // An unrecognised id leaves an empty screen with only the toolbar.
                layoutTop.setVisibility(View.GONE);
                layoutChannel.setVisibility(View.GONE);
                layoutProtected.setVisibility(View.GONE);
                layoutRestart.setVisibility(View.GONE);
                layoutMessage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Launches the system request to exempt this app from battery optimisation; the package: URI
     * names the app by its package name. It is reached only from the sleep-mode button, after the
     * exemption check has failed.
     */
    private void showAskForBatteryOptimizationRequest() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Tells the user the exemption is already in place. The OK button only dismisses the dialog.
     */
    private void showAlreadyDoneDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MessageActivity.this);
        alertDialogBuilder.setTitle(R.string.pref_notifications_pills_white_list);
        alertDialogBuilder
                .setMessage(R.string.doze_dialog_done)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.show();
    }
}
