/*
 * Shows a themed form where the user types a report message, then hands it to an email app with
 * system and purchase details appended. onCreate inflates the layout, hides the form behind a wait
 * panel and starts billing setup. Whichever setup callback fires swaps the panels back, so the
 * send button appears only after setup has finished. sendMessage reads the purchase flags
 * inherited from IabActivity to tag the app line, and getDeviceName supplies the device line.
 */
package com.soldevio.calendar;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.helper.TextInputHint;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;
import com.soldevio.calendar.util.IabHelper;
import com.soldevio.calendar.util.IabResult;
import com.soldevio.calendar.util.Inventory;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

public class SendActivity extends IabActivity {

    private ScrollView dataContainer;
    private FrameLayout waitContainer;

    private FloatingActionButton fabDone;

    private EditText sendMessage;


    // ---------  ---------  ---------  ---------  --------- OVERRIDE --------- --------- --------- --------- ---------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme id is used as an index into theme_style_array to pick a style resource.
        // setTheme has to run before super.onCreate and setContentView so the inflated views get
        // that style.
        TypedArray a = getResources().obtainTypedArray(R.array.theme_style_array);
        int theme = a.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0);
        setTheme(theme);
        a.recycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        // initLayout must run before waitData, because waitData uses fabDone, dataContainer and
        // waitContainer, which stay null until initLayout looks them up.
        initToolBar();
        initLayout();
        waitData();
        // Billing setup starts last, after the wait panel is up; its success or failure callback
        // is what reveals the form.
        initIabHelper();
    }

    /**
     * A failed setup still reveals the form, so sending a report does not depend on billing
     * working.
     */
    @Override
    void onIabSetupFailed(IabHelper iabHelper) {
        super.onIabSetupFailed(iabHelper);
        showData();
    }

    @Override
    void onIabSetupSucceeded(IabHelper iabHelper, IabResult result, Inventory inventory) {
        super.onIabSetupSucceeded(iabHelper, result, inventory);
        showData();
    }


    // ---------  ---------  ---------  ---------  --------- INIT --------- --------- --------- --------- ---------

    private void initLayout() {
        Typeface typeFaceLight = Typeface.createFromAsset(getAssets(), getString(R.string.custom_font_light));
        Typeface typeFaceMedium = Typeface.createFromAsset(getAssets(), getString(R.string.custom_font_bold));

        waitContainer = (FrameLayout) findViewById(R.id.wait_container);
        dataContainer = (ScrollView) findViewById(R.id.data_container);

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setTypeface(typeFaceLight);

        TextView sectionProblem = (TextView) findViewById(R.id.sectionProblem);
        sectionProblem.setTypeface(typeFaceMedium);

        TextInputHint hintProblem = (TextInputHint) findViewById(R.id.hintMessage);
        hintProblem.setTypeface(typeFaceLight);

        sendMessage = (EditText) findViewById(R.id.editMessage);
        sendMessage.setTypeface(typeFaceLight);

        fabDone = (FloatingActionButton) findViewById(R.id.fabDone);
        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    private void initToolBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolbarText = (TextView) mToolbar.findViewById(R.id.toolbarTitle);
        // Right-to-left layouts get the forward arrow so the back indicator points toward the
        // start side.
        int iconId = TrackerLab.isRTL() ?
                R.drawable.ic_arrow_forward_white_24dp :
                R.drawable.ic_arrow_back_white_24dp;
        Drawable mDrawable = AppCompatResources.getDrawable(this, iconId);
        int color = ContextCompat.getColor(this, R.color.color_text_title);
        // SRC_IN tints the icon with the title text color while keeping its shape.
        mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(mDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        mToolbarText.setTypeface(typeFace);
    }

    private void initIabHelper() {
        // appCategory is a base-class field, and it is assigned here before setupIabHelper is
        // called.
        appCategory = MyApp.getCategoryType();
        setupIabHelper(false, new ArrayList<>());
    }


    // ---------  ---------  ---------  ---------  --------- DATA --------- --------- --------- --------- ---------

    private void waitData() {
        // The button is hidden along with the form, so sendMessage cannot run before the purchase
        // flags are filled in.
        fabDone.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    private void showData() {
        waitContainer.setVisibility(View.INVISIBLE);
        fabDone.setVisibility(View.VISIBLE);
        dataContainer.setVisibility(View.VISIBLE);
    }


    // ---------  ---------  ---------  ---------  --------- ACTION --------- --------- --------- --------- ---------

    private void sendMessage() {

        // Picks the first true flag in the order premium, monthly, yearly. For example, premium
        // false and monthly true gives .sub.1, and all three false gives .base.
        String paidTag = mPremiumPurchased ? ".code" : mMonthlySubscribed ? ".sub.1" : mYearlySubscribed ? ".sub.2" : ".base";

        // The user's text comes first and two blank lines separate it from the system block. The
        // last line joins the package name, the paid tag and a fixed build string.
        String message = sendMessage.getText().toString() + "\n" +
                "\n" +
                "\n" +
                getString(R.string.label_system_information) + "\n" +
                "Android SDK: " + android.os.Build.VERSION.SDK_INT + " (" + android.os.Build.VERSION.RELEASE + ")" + "\n" +
                "Device: " + getDeviceName() + "\n" +
                "App: " + getPackageName() + paidTag + " 61 (1.4.1)";

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.report_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.drawer_item_report));
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        // If no app can handle a mailto intent, the tap does nothing and no message is shown.
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    /**
     * Drops the manufacturer when the model already begins with it, using a case-sensitive match.
     * For example, manufacturer Maker with model Maker M1 returns Maker M1, and with model M1 it
     * also returns Maker M1.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }



}
