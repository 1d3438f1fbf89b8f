/*
 * Lets the user browse a range of calendar themes in a swipeable pager, preview them on week and
 * month calendar fragments, and save the chosen one. The starting index and count from the
 * launching Intent select a window of entries from parallel resource arrays; the start index also
 * picks the style applied before the layout inflates. A row of radio buttons mirrors the pager
 * position, and the two controls update each other with their listeners briefly detached. For app
 * categories 0 and 3 the pager is built at once; otherwise billing setup runs first and the wait,
 * error and content views switch on its outcome.
 */
package com.soldevio.calendar;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.soldevio.calendar.adapters.ThemePagerFragmentAdapter;
import com.soldevio.calendar.calendar.CalendarViewPager;
import com.soldevio.calendar.fragments.TestCalendarFragment;
import com.soldevio.calendar.fragments.ThemeFragment;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;
import com.soldevio.calendar.util.IabHelper;
import com.soldevio.calendar.util.IabResult;
import com.soldevio.calendar.util.Inventory;
import com.github.clans.fab.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ThemeListActivity extends IabActivity {

    private FloatingActionButton fab;

    private SlidingUpPanelLayout slidingPanel;
    private FrameLayout containerMonth;
    private RelativeLayout layoutWeek;
    private RelativeLayout errorContainer;
    private FrameLayout waitContainer;
    private RadioGroup radioGroup;
    private TestCalendarFragment fragmentWeek;
    private TestCalendarFragment fragmentMonth;
    private CalendarViewPager viewPager;
    private ThemePagerFragmentAdapter themePagerFragmentAdapter;


    /**
     * Keyed by page index (0 based); holds the raw price entry for that page, including empty
     * ones.
     */
    private Map<Integer, String> idSkuMap;
    /**
     * Maps a page index to the absolute theme index, i.e. themeId plus the page index.
     */
    private Map<Integer, Integer> idResourceMap;
    private Map<Integer, Boolean> idFreeMap;
    private Map<Integer, String> idNameMap;

    private String themeTitle;
    private ArrayList<String> themeSkuList;
    /**
     * Count of consecutive themes to show, starting at themeId; also sets how many radio buttons
     * are created.
     */
    private int themeNumber;
    /**
     * Start index into every theme resource array; the first page shows this entry.
     */
    private int themeId;
    private int radioButtonBackgroundResourceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: themeId indexes the style array, and setTheme must come before
        // super.onCreate and setContentView for the style to apply to the inflated views.
        initExtraParams();
        TypedArray themeArray = getResources().obtainTypedArray(R.array.theme_style_array);
        setTheme(themeArray.getResourceId(themeId, 0));
        themeArray.recycle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list);
        // Reads a theme attribute, so it needs the theme set above, and must precede
        // initRadioGroup, which uses the resource id it stores.
        initAttributes();
        initCalendarFragments();
        initFab();
        initSlidingPanel();
        initToolBar();
        initRadioGroup();
        appCategory = MyApp.getCategoryType();
        if (appCategory == 0 || appCategory == 3) {
            initPager(null);
        } else {
            initIabHelper();
            waitData();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    private void initAttributes() {
        // Resolves the radioButtonDrawable attribute against the current theme; 0 is the fallback
        // if the theme does not define it.
        final TypedArray styledAttributes = this.getTheme().obtainStyledAttributes(
                new int[]{R.attr.radioButtonDrawable});
        radioButtonBackgroundResourceId = styledAttributes.getResourceId( 0, 0);
        styledAttributes.recycle();
    }

    private void initExtraParams() {
        themeId = getIntent().getIntExtra("id", 0);
        themeTitle = getIntent().getStringExtra("title");
        themeNumber = getIntent().getIntExtra("number", 0);
    }

    private void initCalendarFragments() {
        containerMonth = (FrameLayout) findViewById(R.id.container_month);
        containerMonth.setVisibility(View.INVISIBLE);

        layoutWeek = (RelativeLayout) findViewById(R.id.layout_week);
        // Clears the time fields so both preview fragments start at midnight of the current day.
        Calendar initialDate = Calendar.getInstance();
        initialDate.set(Calendar.HOUR_OF_DAY, 0);
        initialDate.set(Calendar.MINUTE, 0);
        initialDate.set(Calendar.SECOND, 0);
        initialDate.set(Calendar.MILLISECOND, 0);
        Date from = new Date();
        // 1 = month view, 2 = week view
        fragmentMonth = TestCalendarFragment.getInstance(initialDate.getTime(), TrackerLab.MODE_MONTH, from);
        fragmentWeek = TestCalendarFragment.getInstance(initialDate.getTime(), TrackerLab.MODE_WEEK, from);
        // The month view starts hidden and only appears while the sliding panel is expanded.
        getSupportFragmentManager().beginTransaction().add(R.id.container_month, fragmentMonth).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.container_week, fragmentWeek).commit();
    }

    private void initSlidingPanel() {

        errorContainer = (RelativeLayout) findViewById(R.id.errorContainer);
        waitContainer = (FrameLayout) findViewById(R.id.wait_container);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // While the panel is dragged, paging is turned off so a drag does not also swipe
                // themes.
                if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    viewPager.setPagingEnabled(false);
                    viewPager.setEnabled(false);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    // Expanded shows the month preview and hides the week preview, page dots, done
                    // button and the current page's card; collapsed reverses each step and
                    // re-enables paging.
                    containerMonth.setVisibility(View.VISIBLE);
                    layoutWeek.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.INVISIBLE);
                    fab.hide(false);
                    setVisibleFragment(viewPager.getCurrentItem(), false);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    setVisibleFragment(viewPager.getCurrentItem(), true);
                    radioGroup.setVisibility(View.VISIBLE);
                    layoutWeek.setVisibility(View.VISIBLE);
                    containerMonth.setVisibility(View.INVISIBLE);
                    fab.show(false);
                    viewPager.setPagingEnabled(true);
                    viewPager.setEnabled(true);
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    // Anchored is never kept; the panel is forced back to collapsed, so it only
                    // rests expanded or collapsed.
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        Typeface custom_font = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_bold));

        Button tryAgain = (Button) findViewById(R.id.btnTryAgain);
        tryAgain.setTypeface(custom_font);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner again and reruns billing setup with the SKU list built in
                // initIabHelper, so it only works after that list exists.
                waitData();
                setupIabHelper(false, themeSkuList);
            }
        });

    }

    private void setVisibleFragment(int position, boolean isVisible) {
        // Gets the fragment for the given page through the adapter and toggles its card; a null
        // result is skipped.
        ThemeFragment fragment = (ThemeFragment) themePagerFragmentAdapter.instantiateItem(viewPager, position);
        if (fragment != null) {
            fragment.setCardVisible(isVisible);
        }
    }


    private final RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(simpleOnPageChangeListener);
                viewPager.setCurrentItem(checkedId - 1);
                viewPager.addOnPageChangeListener(simpleOnPageChangeListener);
            }
        }
    };

    private final ViewPager.SimpleOnPageChangeListener simpleOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            radioGroup.setOnCheckedChangeListener(null);
            radioGroup.check(position + 1);
            radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    };

    private void initFab() {
        fab = (FloatingActionButton) findViewById(R.id.fabDone);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTheme();
            }
        });
    }

    private void saveTheme() {
        // Looks up the current page in idFreeMap; initPager marks every page free, so every page
        // is saved here.
        boolean free = idFreeMap.get(viewPager.getCurrentItem());
        if (free) {
            // Stores the absolute theme index, not the page index: with themeId 4 on page 2 the
            // saved id is 6. MainActivity is then started.
            MainPreferences.getInstance(ThemeListActivity.this).setThemeId(idResourceMap.get(viewPager.getCurrentItem()));
            ThemeListActivity.this.startActivity(new Intent(ThemeListActivity.this.getApplicationContext(), MainActivity.class));
        }
    }


    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel; only a collapsed or moving panel lets the
        // activity handle back.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }


    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);

        // Right-to-left layouts get the forward arrow so the up arrow points toward the start
        // edge; it is tinted to the title color.
        Drawable upArrow = AppCompatResources.getDrawable(this, TrackerLab.isRTL() ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp);
        upArrow.setColorFilter(ContextCompat.getColor(ThemeListActivity.this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is blanked because the custom toolbarTitle view shows the name
        // instead.
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeListActivity.this.onBackPressed();
            }
        });
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        toolbarTitle.setTypeface(typeface);

        // Categories 0 to 2 and 3 to 4 get different app names; any other value leaves the title
        // view's text unchanged.
        if (appCategory == 0 || appCategory == 1 || appCategory == 2) {
            toolbarTitle.setText(R.string.app_vesta_name);
        } else if (appCategory == 3 || appCategory == 4) {
            toolbarTitle.setText(R.string.app_pills_name);
        }
    }

    private void initIabHelper() {
        // Exclusive end of the theme window; with themeId 4 and themeNumber 3 the loop reads
        // indexes 4, 5 and 6.
        int last = themeId + themeNumber;
        String skuItem;
        TypedArray themePriceArray = getResources().obtainTypedArray(R.array.theme_price_array);
        themeSkuList = new ArrayList<>();
        idSkuMap = new HashMap<>();

        for (int i = themeId, j = 0; i < last; i++, j++) {
            // Each price entry is a string resource id resolved to its text; i walks the arrays
            // while j counts pages from 0.
            skuItem = getString(themePriceArray.getResourceId(i, 0));
            // Only non-empty entries become product ids, prefixed with the package name and a dot;
            // idSkuMap still records every page.
            if (!skuItem.equals("")) {
                themeSkuList.add(getPackageName() + "." + skuItem);
            }
            idSkuMap.put(j, skuItem);
        }
        themePriceArray.recycle();
        setupIabHelper(false, themeSkuList);
    }


    @Override
    void onIabSetupFailed(IabHelper helper) {
        super.onIabSetupFailed(helper);
        errorData();
    }

    @Override
    void onIabSetupSucceeded(IabHelper helper, IabResult result, Inventory inventory) {
        super.onIabSetupSucceeded(helper, result, inventory);
        // The pager is built only after setup succeeds, then the content replaces the spinner.
        initPager(inventory);
        showData();
    }


    /**
     * Each of these three methods leaves exactly one of the error, wait and content views visible.
     */
    private void waitData() {
        errorContainer.setVisibility(View.INVISIBLE);
        slidingPanel.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    private void showData() {
        errorContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.INVISIBLE);
        slidingPanel.setVisibility(View.VISIBLE);
    }

    private void errorData() {
        waitContainer.setVisibility(View.INVISIBLE);
        slidingPanel.setVisibility(View.INVISIBLE);
        errorContainer.setVisibility(View.VISIBLE);
    }


    private void initPager(Inventory inventory) {

        int last = themeId + themeNumber;
        int[] themesTypeArray = getResources().getIntArray(R.array.type_resources_array);

        TypedArray themeCardArray = getResources().obtainTypedArray(R.array.theme_card_array);
        TypedArray themeResourceArray = getResources().obtainTypedArray(R.array.theme_resources_array);

        ArrayList<Integer> resourceIds = new ArrayList<>();
        ArrayList<Integer> cardLayoutIds = new ArrayList<>();
        ArrayList<Integer> typeIds = new ArrayList<>();
        ArrayList<String> prices = new ArrayList<>();
        ArrayList<Boolean> is_free = new ArrayList<>();

        idResourceMap = new HashMap<>();
        idFreeMap = new HashMap<>();
        idNameMap = new HashMap<>();

        // Fills parallel per-page lists from the same window as initIabHelper; every page is
        // marked free with an empty price string.
        for (int i = themeId, j = 0; i < last; i++, j++) {

            is_free.add(Boolean.TRUE);
            cardLayoutIds.add(themeCardArray.getResourceId(i, 0));
            resourceIds.add(themeResourceArray.getResourceId(i, 0));
            typeIds.add(themesTypeArray[i]);
            prices.add("");
            idResourceMap.put(j, i);
            idFreeMap.put(j, true);
        }
        themeCardArray.recycle();
        themeResourceArray.recycle();

        viewPager = (CalendarViewPager) findViewById(R.id.viewPager);

        if (TrackerLab.isRTL())
            viewPager.setRotationY(180);

        themePagerFragmentAdapter = new ThemePagerFragmentAdapter(getSupportFragmentManager(), resourceIds, typeIds, cardLayoutIds, themeTitle, prices, is_free);
        viewPager.setAdapter(themePagerFragmentAdapter);
        // Attached after the adapter so page selections keep the radio buttons in step.
        viewPager.addOnPageChangeListener(this.simpleOnPageChangeListener);
        // Checks the first button (id 1), which through onCheckedChangeListener moves the pager to
        // page 0.
        radioGroup.check(1);

    }

    private void initRadioGroup() {
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        RadioButton radioButton;
        for (int i = 0; i < themeNumber; i++) {

            radioButton = new RadioButton(this);
            // ids start at 1; page index is id - 1
            radioButton.setId(i + 1);

            // An empty state list removes the default radio circle, so only the themed background
            // shows each dot.
            radioButton.setButtonDrawable(new StateListDrawable());

            radioButton.setBackgroundResource(radioButtonBackgroundResourceId);
            radioGroup.addView(radioButton);
        }
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }



}
