/*
 * Applies the saved theme, then builds the toolbar and a list of colour schemes from three
 * resource arrays that are read index by index. For each scheme it works out where its themes
 * begin in theme_style_array. A tap passes that start index, the theme count and the scheme name
 * to ThemeListActivity as the extras id, number and title.
 */
package com.soldevio.calendar;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.adapters.ColorSchemeAdapter;
import com.soldevio.calendar.helper.SimpleDividerItemDecoration;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the colour schemes. A scheme is a run of consecutive entries of theme_style_array, and a
 * tap opens ThemeListActivity on that run.
 */
public class ColorListActivity extends VisibleActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        TypedArray a = getResources().obtainTypedArray(R.array.theme_style_array);
        // The preference holds an index into theme_style_array, not a style id; the style's
        // resource id is read from the array at that index.
        int theme = a.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0);
        setTheme(theme);
        // The TypedArray must not be used after recycle, so the theme id is read first.
        a.recycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_list);

        initToolBar();
        initColorAdapter();
    }

    private void initToolBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolbarText = (TextView) mToolbar.findViewById(R.id.toolbarTitle);
        // In right-to-left layouts the forward arrow points toward the start edge, which is where
        // up leads.
        int iconId = TrackerLab.isRTL() ?
                R.drawable.ic_arrow_forward_white_24dp :
                R.drawable.ic_arrow_back_white_24dp;
        Drawable mDrawable = AppCompatResources.getDrawable(this, iconId);
        int color = ContextCompat.getColor(this, R.color.color_text_title);
        mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(mDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is blanked because the toolbarTitle TextView shows it in the custom font.
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The font's asset path comes from a string resource, and the font is loaded from assets
        // on each call.
        Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        mToolbarText.setTypeface(typeFace);
    }

    private void initColorAdapter() {
        // Entry i of numbers, names and colours describes scheme i, so the three arrays must line
        // up index by index.
        int[] numbers = getResources().getIntArray(R.array.color_scheme_number_array);
        String[] names = getResources().getStringArray(R.array.color_scheme_name_array);
        TypedArray colorsArray = getResources().obtainTypedArray(R.array.color_scheme_color_array);
        ArrayList<Integer> idsList = new ArrayList<>();
        ArrayList<Integer> numbersList = new ArrayList<>();
        ArrayList<Integer> colorsList = new ArrayList<>();
        // A scheme's first theme follows the last theme of the schemes before it.
        int id = 0;
        // For example, numbers {4, 3, 5} give start ids {0, 4, 7}, so the third scheme covers
        // theme_style_array entries 7 to 11.
        for (int i = 0; i < numbers.length; i++) {
            idsList.add(id);
            numbersList.add(numbers[i]);
            colorsList.add(colorsArray.getResourceId(i, 0));
            id += numbers[i];
        }
        colorsArray.recycle();
        ArrayList<String> namesList = new ArrayList<>(Arrays.asList(names));
        ColorSchemeAdapter mColorSchemeAdapter = new ColorSchemeAdapter(this, idsList, numbersList, namesList, colorsList);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider is inset by the vertical margin.
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, R.drawable.line_divider_padding, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin)));
        mRecyclerView.setAdapter(mColorSchemeAdapter);
        mColorSchemeAdapter.setOnItemClickListener(new ColorSchemeAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, int id, int number, String name) {
                Intent intent = new Intent(ColorListActivity.this, ThemeListActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("number", number);
                intent.putExtra("title", name);
                startActivity(intent);
            }
        });
    }
}
