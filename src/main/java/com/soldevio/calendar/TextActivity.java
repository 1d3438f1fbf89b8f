/*
 * Shows an editable field holding the pill-reminder notification text, prefilled from preferences.
 * Tapping the done button saves whatever is in the field and closes the screen. The theme is
 * applied from preferences before the layout is inflated.
 */
package com.soldevio.calendar;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.helper.TextInputHint;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;
import com.github.clans.fab.FloatingActionButton;

public class TextActivity extends VisibleActivity {

    private EditText editMessage;


    // ---------  ---------  ---------  ---------  --------- OVERRIDE --------- --------- --------- --------- ---------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme id from preferences indexes theme_style_array. setTheme has to come before
        // super.onCreate and setContentView for the style to reach the inflated views.
        TypedArray a = getResources().obtainTypedArray(R.array.theme_style_array);
        int theme = a.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0);
        setTheme(theme);
        a.recycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        initToolBar();
        initLayout();
    }



    // ---------  ---------  ---------  ---------  --------- INIT --------- --------- --------- --------- ---------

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
        mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(mDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow and the done button both leave through onBackPressed.
                onBackPressed();
            }
        });
        Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        mToolbarText.setTypeface(typeFace);
    }

    private void initLayout() {
        Typeface typeFaceLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        Typeface typeFaceMedium = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_bold));
        TextView sectionNameMessage = (TextView) findViewById(R.id.sectionNameMessage);
        sectionNameMessage.setTypeface(typeFaceMedium);

        TextInputHint hintMessage = (TextInputHint) findViewById(R.id.hintMessage);
        hintMessage.setTypeface(typeFaceLight);

        editMessage = (EditText) findViewById(R.id.editMessage);
        editMessage.setTypeface(typeFaceLight);
        // The default reminder string is passed as the fallback to getPillsNotificationMessage,
        // for the case where no message has been saved yet.
        editMessage.setText(MainPreferences.getInstance(this).getPillsNotificationMessage(getString(R.string.info_dont_forget_take_pills)));

        FloatingActionButton fabDone = (FloatingActionButton) findViewById(R.id.fabDone);
        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMessage();
            }
        });
    }


    // ---------  ---------  ---------  ---------  --------- ACTION --------- --------- --------- --------- ---------

    private void updateMessage() {
        // The text is saved exactly as typed, with no trimming or empty check, so clearing the
        // field stores an empty string. Leaving with back instead of the button keeps the old
        // message.
        MainPreferences.getInstance(this).setPillsNotificationMessage(editMessage.getText().toString());
        onBackPressed();
    }


}
