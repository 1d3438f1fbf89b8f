/*
 * Shows a purchase screen for either one theme or the monthly and yearly premium subscriptions,
 * chosen by intent extras and driven by the billing callbacks of the IabActivity parent. onCreate
 * applies the saved theme, reads the extras, builds the views, shows the wait panel and then
 * starts billing setup, adding the theme SKU only in theme mode. The setup callbacks replace the
 * wait panel with the offer, theme, already-purchased or error panel. A subscribe click disables
 * its button, logs an analytics click and launches the subscription flow; success logs completion
 * and opens MainActivity, while failure re-enables the buttons.
 */
package com.soldevio.calendar;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;
import com.soldevio.calendar.util.IabHelper;
import com.soldevio.calendar.util.IabResult;
import com.soldevio.calendar.util.Inventory;
import com.soldevio.calendar.util.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class PremiumActivity extends IabActivity {

    /**
     * Set to the length of theme_price_array in initThemes.
     */
    private int allThemesNumber;

    private TextView premiumText;
    private TextView errorText;
    private TextView moreInfoText;
    private TextView itemAdvantages;
    private TextView textOrYearly;
    private TextView textOrMonthly;
    private LinearLayout premiumContainer;
    private LinearLayout errorContainer;
    private LinearLayout layoutMonthly;
    private LinearLayout layoutMonthlyTitle;
    private LinearLayout layoutYearly;
    private LinearLayout layoutYearlyTitle;
    private ScrollView themeContainer;
    private ScrollView dataContainer;
    private FrameLayout waitContainer;

    private Typeface fontTitle;
    private Typeface fontLight;
    private Typeface fontMedium;

    private Button btnTheme;
    private Button btnGoPremium;
    private Button btnMonthly;
    private Button btnYearly;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * SKU of the last subscribe click, read again in onIabPurchaseSucceeded to decide which
     * period's completion event to log.
     */
    private String currentSku;
    /**
     * Analytics "type" value taken from the intent; an empty string turns off every analytics
     * event on this screen.
     */
    private String source;

    /**
     * Selects the theme path or the subscription path in setup handling, display and
     * purchase-failure handling.
     */
    private boolean isThemePurchase;

    private String themeSku;
    private String backgroundName;
    private int themeId;
    private String themePrice;
    private String comment;

    /**
     * Kept as a field so the retry button can rerun billing setup with the same SKU list that
     * onCreate used.
     */
    private ArrayList<String> addSkuItemsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be applied before super.onCreate and setContentView so that the
        // inflated views use it. The stored theme id is an index into theme_style_array, with 0 as
        // the fallback resource, and recycle releases the TypedArray.
        TypedArray  themeStyleArray = getResources().obtainTypedArray(R.array.theme_style_array);
        setTheme(themeStyleArray.getResourceId(MainPreferences.getInstance(PremiumActivity.this).getThemeId(), 0));
        themeStyleArray.recycle();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium);
        // Order matters: the extras set isThemePurchase before anything reads it, fonts load
        // before views get typefaces, the layout fields exist before waitData touches them, and
        // billing setup runs last because its callbacks change those views.
        initExtraParams();
        initFonts();
        initToolBar();
        initThemes();
        initLayout();
        waitData();
        initIabHelper();
    }

    private void initIabHelper() {

        addSkuItemsList = new ArrayList<>();

        // A subscription-only screen passes an empty list; a theme purchase adds its own SKU so
        // the returned inventory can hold its price and ownership.
        if (isThemePurchase) {

            addSkuItemsList.add(themeSku);
        }

        setupIabHelper(true, addSkuItemsList);
    }

    @Override
    void onIabSetupFailed(IabHelper iabHelper) {
        super.onIabSetupFailed(iabHelper);

        // Routed through problemDetect so that a lost connection shows the no-internet message
        // rather than the generic error.
        problemDetect(iabHelper, getString(R.string.wrong_error));
    }

    @Override
    void onIabSetupSucceeded(IabHelper iabHelper, IabResult iabResult, Inventory inventory) {
        super.onIabSetupSucceeded(iabHelper, iabResult, inventory);

        // Theme path: if the theme is not owned and its details exist, the price is stored and the
        // theme panel is shown; if it is not owned and has no details, the error panel is shown;
        // if it is owned, the already-purchased panel is shown. The subscription path shows the
        // offer unless mPremiumPurchased is set.
        if (isThemePurchase) {

            if (inventory.getPurchase(themeSku) == null){

                SkuDetails themeSkuDetails = inventory.getSkuDetails(themeSku);

                if (themeSkuDetails != null) {

                    themePrice = themeSkuDetails.getPrice();
                    showData();
                }
                else{

                    problemDetect(iabHelper, getString(R.string.wrong_error)); //"SkuDetails for the theme is Null"
                }
            }
            else {

                premiumData(getString(R.string.wrong_error)); //"Trying to purchase the already purchased theme"
            }

        } else {

            if (!mPremiumPurchased) {

                // Everything is ok
                showData();
            }
            else {

                premiumData(getString(R.string.premium_error));//"Trying to purchase the already purchased premium item"
            }
        }
    }

    private void initExtraParams() {

        // appCategory is inherited and later picks which advantages text the offer panel shows.
        appCategory = MyApp.getCategoryType();

        // Extras: "flag" turns on theme mode, "id" defaults to 0, "category" carries the theme SKU
        // and "title" carries the background name.
        isThemePurchase = getIntent().getBooleanExtra("flag", false);
        themeId = getIntent().getIntExtra("id", 0);
        themeSku = getIntent().getStringExtra("category");
        backgroundName = getIntent().getStringExtra("title");

        comment = getIntent().getStringExtra("comment");

        // comment and source default to an empty string so that the later equals calls do not fail
        // on null and an absent source suppresses logging.
        if (comment == null) {

            comment = "";
        }

        source = getIntent().getStringExtra("source");

        if (source == null) {

            source = "";
        }
    }

    private void initFonts() {

        // Asset paths come from string resources: the title font is used for the toolbar, the
        // light font for body text, and the bold font, stored as fontMedium, for buttons and the
        // "or" labels.
        fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        fontMedium = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_bold));
    }

    private void initToolBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);

        // In right-to-left layouts the forward arrow is used so the up arrow still points toward
        // the start edge. SRC_IN tints the arrow's shape with the title color.
        int imgArrow = (TrackerLab.isRTL()) ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp;
        Drawable upArrow = AppCompatResources.getDrawable(this, imgArrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title is left empty because the custom toolbarTitle view shows the screen
        // name.
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbarTitle.setTypeface(fontTitle);
        toolbarTitle.setText(getString(R.string.drawer_item_pro));
    }

    private void initThemes() {

        String[] themeCostArray = getResources().getStringArray(R.array.theme_price_array);

        allThemesNumber = themeCostArray.length;

    }

    private void initLayout() {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        themeContainer = (ScrollView) findViewById(R.id.themeContainer);
        dataContainer = (ScrollView) findViewById(R.id.data_container);
        errorContainer = (LinearLayout) findViewById(R.id.errorContainer);
        waitContainer = (FrameLayout) findViewById(R.id.wait_container);
        premiumContainer = (LinearLayout) findViewById(R.id.premiumContainer);
        layoutMonthly = (LinearLayout) findViewById(R.id.layoutMonthly);
        layoutMonthlyTitle = (LinearLayout) findViewById(R.id.layoutMonthlyTitle);
        layoutYearly = (LinearLayout) findViewById(R.id.layoutYearly);
        layoutYearlyTitle = (LinearLayout) findViewById(R.id.layoutYearlyTitle);

        premiumText = (TextView) findViewById(R.id.premiumText);
        premiumText.setTypeface(fontLight);

        moreInfoText = (TextView) findViewById(R.id.moreInfoText);
        moreInfoText.setTypeface(fontLight);

        errorText = (TextView) findViewById(R.id.errorText);
        errorText.setTypeface(fontLight);

        Button btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
        btnTryAgain.setTypeface(fontMedium);
        // Retry goes back to the wait panel and reruns billing setup with the stored SKU list, so
        // its result comes back through the same setup callbacks.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                waitData();
                setupIabHelper(true, addSkuItemsList);

            }
        });

        initPremiumLayout();
    }

    private void initPremiumLayout() {

        btnMonthly = (Button) findViewById(R.id.btnMonthly);
        btnMonthly.setTypeface(fontMedium);
        btnMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is fetched at click time rather than kept in a local field;
                // monthlySku and yearlySku are inherited.
                btnSubscribe(v, getIabHelper(), monthlySku);
            }
        });

        btnYearly = (Button) findViewById(R.id.btnYearly);
        btnYearly.setTypeface(fontMedium);
        btnYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSubscribe(v, getIabHelper(), yearlySku);
            }
        });

        textOrYearly = (TextView) findViewById(R.id.textOrYearly);
        textOrYearly.setTypeface(fontMedium);

        textOrMonthly = (TextView) findViewById(R.id.textOrMonthly);
        textOrMonthly.setTypeface(fontMedium);

        itemAdvantages = (TextView) findViewById(R.id.itemAdvantages);
        itemAdvantages.setTypeface(fontLight);
    }

    private void btnSubscribe(View view, IabHelper iabSubsHelper, String skuName) {

        // When subscriptions are unsupported, the error panel is shown and the button is left
        // enabled.
        if (!iabSubsHelper.subscriptionsSupported()) {

            problemDetect(iabSubsHelper, getString(R.string.no_subscriptions));

            return;
        }

        try {

            // Disabled so a second tap cannot start another flow; it is enabled again in the catch
            // below or in onIabPurchaseFailed.
            view.setEnabled(false);

            currentSku = skuName;

            // A click is logged only when both the SKU and the source are non-empty.
            if (!currentSku.equals("") && !source.equals("")){

                Bundle bundleStartSubs = new Bundle();
                bundleStartSubs.putString("type", source);

                // SKUs are compared as package name + "." + resource string. For example, the
                // package "com.soldevio.calendar" and the resource "x" give
                // "com.soldevio.calendar.x". Monthly is logged as "sub_1" and yearly as
                // "sub_2". Any other SKU logs nothing.
                if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_monthly))){

                    bundleStartSubs.putString("period", "sub_1");
                    mFirebaseAnalytics.logEvent("subs_click", bundleStartSubs);
                }
                else if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_yearly))){

                    bundleStartSubs.putString("period", "sub_2");
                    mFirebaseAnalytics.logEvent("subs_click", bundleStartSubs);
                }
            }

            // IabAsyncInProgressException means another billing operation is still running, so the
            // button is re-enabled and the generic error is shown.
            launchInAppSubscriptionFlow(this, skuName);

        } catch (IabHelper.IabAsyncInProgressException e) {

            e.printStackTrace();
            view.setEnabled(true);
            problemDetect(iabSubsHelper, getString(R.string.wrong_error));
        }
    }

    @Override
    void onIabPurchaseFailed(IabHelper iabHelper, String errorMessage) {
        super.onIabPurchaseFailed(iabHelper, errorMessage);

        // Re-enables only the buttons for the current mode, matching the buttons that the click
        // handlers disable.
        if (isThemePurchase) {

            btnTheme.setEnabled(true);

        } else {

            btnMonthly.setEnabled(true);
            btnYearly.setEnabled(true);
        }
    }

    @Override
    void onIabPurchaseSucceeded() {
        super.onIabPurchaseSucceeded();

        // The same SKU matching as at click time, with "subs_done" in place of "subs_click":
        // monthly logs period "sub_1", yearly logs "sub_2" and any other SKU logs nothing.
        if (!currentSku.equals("") && !source.equals("")){

            Bundle bundleEndSubs = new Bundle();
            bundleEndSubs.putString("type", source);

            if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_monthly))){

                bundleEndSubs.putString("period", "sub_1");
                mFirebaseAnalytics.logEvent("subs_done", bundleEndSubs);

            }
            else if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_yearly))){

                bundleEndSubs.putString("period", "sub_2");
                mFirebaseAnalytics.logEvent("subs_done", bundleEndSubs);

            }
        }

        // Opens MainActivity after a successful purchase; this activity is not finished here.
        startMainActivity();
    }

    /**
     * Each panel method sets all five containers, so exactly one is visible whatever was shown
     * before; this one shows the loading container.
     */
    private void waitData() {

        premiumContainer.setVisibility(View.INVISIBLE);
        errorContainer.setVisibility(View.INVISIBLE);
        themeContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    private void showData() {

        premiumContainer.setVisibility(View.INVISIBLE);
        errorContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.INVISIBLE);

        // Set in both modes. For example, a yearly price of "9.99" gives "9.99 / " followed by
        // text_sub_3 as the second argument of premium_free_trial_info.
        moreInfoText.setText(getString(R.string.premium_free_trial_info, getString(R.string.free_trial_days), mYearlyPrice + " / " + getString(R.string.text_sub_3)));

        if (isThemePurchase) {

            btnTheme.setText(themePrice);
            dataContainer.setVisibility(View.INVISIBLE);
            themeContainer.setVisibility(View.VISIBLE);
        }
        else {

            // premium_start is logged every time the offer panel is shown with a source, including
            // after each retry.
            if (!source.equals("")){

                Bundle bundleStartSubs = new Bundle();
                bundleStartSubs.putString("type", source);

                mFirebaseAnalytics.logEvent("premium_start", bundleStartSubs);
            }

            // Categories 3 and 4 show the pills variant of the advantages text
            String startText = (appCategory == 4 || appCategory == 3) ?
                    getString(R.string.premium_advantages_pills): getString(R.string.premium_advantages);

            // With auto-renew on, a monthly subscriber sees only the yearly row, offered as an
            // upgrade, and a yearly subscriber sees only the monthly row. If neither flag is set,
            // the rows keep their existing visibility and the default advantages text stays.
            if (mAutoRenewEnabled){

                if (mMonthlySubscribed){

                    startText = getString(R.string.premium_current_subscription_2);

                    layoutMonthly.setVisibility(View.GONE);

                    btnYearly.setText(mYearlyPrice + getString(R.string.slash) + getString(R.string.text_sub_3));

                    layoutYearly.setVisibility(View.VISIBLE);
                    layoutYearlyTitle.setVisibility(View.VISIBLE);

                    textOrYearly.setText(getString(R.string.text_update));
                }
                else if (mYearlySubscribed){

                    startText = getString(R.string.premium_current_subscription_3);

                    layoutYearly.setVisibility(View.GONE);

                    btnMonthly.setText(mMonthlyPrice + getString(R.string.slash) + getString(R.string.text_sub_2));

                    layoutMonthly.setVisibility(View.VISIBLE);
                    layoutMonthlyTitle.setVisibility(View.VISIBLE);

                    textOrMonthly.setText(getString(R.string.text_update));
                }
            }
            else{

                // Without auto-renew, a current subscriber sees their plan plus the
                // last-subscription note and priced buttons for both periods. A non-subscriber
                // sees the free-trial label on the yearly button and the monthly price on the
                // other.
                if (mSubscribed){

                    if (mMonthlySubscribed){

                        startText = getString(R.string.premium_current_subscription_2) + " " + getString(R.string.premium_last_subscription);
                    }
                    else if (mYearlySubscribed){

                        startText = getString(R.string.premium_current_subscription_3) + " " + getString(R.string.premium_last_subscription);
                    }

                    btnYearly.setText(mYearlyPrice + getString(R.string.slash) + getString(R.string.text_sub_3));
                    btnMonthly.setText(mMonthlyPrice + getString(R.string.slash) + getString(R.string.text_sub_2));

                    layoutYearlyTitle.setVisibility(View.GONE);
                    textOrMonthly.setText(getString(R.string.text_or));
                }
                else{

                    layoutYearlyTitle.setVisibility(View.GONE);

                    btnYearly.setText(getString(R.string.text_free_trial));
                    btnMonthly.setText(mMonthlyPrice + getString(R.string.slash) + getString(R.string.text_sub_2));

                    textOrMonthly.setText(getString(R.string.text_or));
                }

                // Both rows are shown in either non-renewing case; only the yearly title row was
                // hidden above.
                layoutMonthlyTitle.setVisibility(View.VISIBLE);
                layoutMonthly.setVisibility(View.VISIBLE);
                layoutYearly.setVisibility(View.VISIBLE);
            }

            themeContainer.setVisibility(View.INVISIBLE);
            dataContainer.setVisibility(View.VISIBLE);
            // The advantages text is applied last, after the branches above have picked it.
            itemAdvantages.setText(startText);
        }
    }

    /**
     * Shows the already-purchased panel with the given message, used when the SKU being offered is
     * already owned.
     */
    private void premiumData(String infoText) {

        premiumText.setText(infoText);
        errorContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.INVISIBLE);
        themeContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        premiumContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the error panel with the given message; the retry button reruns billing setup from
     * there.
     */
    private void errorData(String infoText) {

        errorText.setText(infoText);
        premiumContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.INVISIBLE);
        themeContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        errorContainer.setVisibility(View.VISIBLE);
    }

    private void startMainActivity() {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

    void problemDetect(IabHelper iabHelper, String errorMessage) {

        // The given message is used when a connection exists or when no helper was passed; only an
        // existing helper while offline gets the no-internet text.
        if (TrackerLab.isInternetConnection(this) || iabHelper == null) {
            errorData(errorMessage);
        } else {
            errorData(getString(R.string.no_internet_connection));
        }
    }

    /**
     * Joins the two lines with a newline and applies the SubText appearance from the newline to
     * the end. For "Monthly" (7) and "$1" (2), the text "Monthly\n$1" has length 10 and the span
     * covers 7 to 10.
     */
    private SpannableStringBuilder getTwoLineText(String firstLine, String secondLine) {

        final int firstLineLength = firstLine.length();
        final int secondLineLength = secondLine.length();

        TextAppearanceSpan smallTextSpan = new TextAppearanceSpan(this, R.style.SubText);

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(firstLine + "\n" + secondLine);
        spannableString.setSpan(smallTextSpan, firstLineLength, firstLineLength + secondLineLength + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
