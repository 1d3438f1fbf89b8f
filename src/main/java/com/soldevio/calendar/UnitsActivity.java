/*
 * Lets the user pick the temperature unit, Fahrenheit or Celsius, and saves the choice. onCreate
 * applies the stored theme and loads the custom fonts. It then wires the done button, the toolbar
 * and the two option rows in that order, because the toolbar and the rows use those fonts. The two
 * check boxes act as a radio pair driven by their rows and start from the value in
 * MainPreferences. The done button writes the choice back and closes the screen, while back
 * navigation closes it without saving.
 */
package com.soldevio.calendar;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.helper.BounceInterpolator;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;
import com.github.clans.fab.FloatingActionButton;

public class UnitsActivity extends VisibleActivity {

    /**
     * Loaded once in onCreate from asset paths held in string resources; initToolBar and
     * initLayout read them, so they must be set before those calls.
     */
    private Typeface fontTitle;
    private Typeface fontLight;
    private Typeface fontBold;

    private FloatingActionButton fab;
    /**
     * One bounce curve shared by both rows' animations.
     */
    private BounceInterpolator interpolator;

    private CheckBox checkTemperatureFahrenheit;
    private CheckBox checkTemperatureCelsius;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // use it. The stored theme id is used as an index into theme_style_array, and
        // getResourceId falls back to 0 if that slot holds no resource.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.theme_style_array);
        int theme = typedArray.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0);
        setTheme(theme);
        typedArray.recycle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_units);

        fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_bold));

        initFab();
        initToolBar();
        initLayout();
    }

    private void initFab() {
        fab = findViewById(R.id.fabDone);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUnits();
            }
        });
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView textTitle = toolbar.findViewById(R.id.toolbarTitle);
        // Uses the forward arrow in right-to-left layouts so the arrow points in that layout's
        // back direction, then tints it with the title text colour.
        Drawable upArrow = AppCompatResources.getDrawable(this,
                (TrackerLab.isRTL() ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp));
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Leaves the action bar title empty; the custom toolbarTitle text view, styled below,
        // carries the title instead.
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        textTitle.setTypeface(fontTitle);
    }

    private void initLayout() {
        interpolator = new BounceInterpolator(0.2, 20);

        TextView sectionNameTitle = findViewById(R.id.sectionNameTemperature);
        sectionNameTitle.setTypeface(fontBold);

        TextView textTemperatureFahrenheit = findViewById(R.id.textTemperatureFahrenheit);
        textTemperatureFahrenheit.setTypeface(fontLight);
        TextView textTemperatureCelsius = findViewById(R.id.textTemperatureCelsius);
        textTemperatureCelsius.setTypeface(fontLight);

        checkTemperatureFahrenheit = findViewById(R.id.checkTemperatureFahrenheit);
        // The box ignores direct taps, so it changes only through its row's listener, which keeps
        // the pair in step.
        checkTemperatureFahrenheit.setClickable(false);
        final Animation animationTemperatureFahrenheit = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationTemperatureFahrenheit.setInterpolator(interpolator);

        LinearLayout layoutTemperatureFahrenheit = findViewById(R.id.layoutTemperatureFahrenheit);
        // Checking this box and unchecking the other makes the pair act like radio buttons. The
        // Celsius field is assigned further down this method, before any click can run.
        layoutTemperatureFahrenheit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTemperatureFahrenheit.setChecked(true);
                checkTemperatureFahrenheit.startAnimation(animationTemperatureFahrenheit);
                checkTemperatureCelsius.setChecked(false);
            }
        });

        checkTemperatureCelsius = findViewById(R.id.checkTemperatureCelsius);
        checkTemperatureCelsius.setClickable(false);
        final Animation animationTemperatureCelsius = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationTemperatureCelsius.setInterpolator(interpolator);

        LinearLayout layoutTemperatureCelsius = findViewById(R.id.layoutTemperatureCelsius);
        layoutTemperatureCelsius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTemperatureCelsius.setChecked(true);
                checkTemperatureCelsius.startAnimation(animationTemperatureCelsius);
                checkTemperatureFahrenheit.setChecked(false);
            }
        });

        // If the stored value matches neither constant, both boxes start unchecked, and pressing
        // done then saves Fahrenheit.
        int temperatureType = MainPreferences.getInstance(this).getTemperatureType();
        if (temperatureType == TrackerLab.TEMPERATURE_TYPE_FAHRENHEIT) {
            checkTemperatureFahrenheit.setChecked(true);
        } else if (temperatureType == TrackerLab.TEMPERATURE_TYPE_CELSIUS) {
            checkTemperatureCelsius.setChecked(true);
        }
    }

    private void updateUnits() {
        // Any state with Celsius unchecked, including neither box checked, is saved as Fahrenheit.
        int temperatureType = checkTemperatureCelsius.isChecked() ? TrackerLab.TEMPERATURE_TYPE_CELSIUS : TrackerLab.TEMPERATURE_TYPE_FAHRENHEIT;
        MainPreferences.getInstance(this).setTemperatureType(temperatureType);
        // Closes the screen right after saving.
        this.finish();
    }
}
