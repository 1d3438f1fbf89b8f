/*
 * Shows one information screen whose title, text and button depend on an integer category taken
 * from the launching intent. onCreate applies the saved theme and inflates the layout, then reads
 * the category before it builds the toolbar and the body, because both switch on it. Only the
 * pills-limit category fills in the screen; any other value leaves the title, text and button as
 * the layout defines them. In that category the button opens PremiumActivity with a source extra.
 */
package com.soldevio.calendar;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;

public class InfoActivity extends VisibleActivity  {

    private int infoCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick up its attributes. The stored theme id is used as an index into the theme array,
        // and an entry with no resource yields 0.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.theme_style_array);
        int themeStyleId = MainPreferences.getInstance(this).getThemeId();
        setTheme(typedArray.getResourceId(themeStyleId, 0));
        // Recycling releases the typed array once the one resource id has been read from it.
        typedArray.recycle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        initExtraParams();
        initToolBar();
        initLayout();
    }

    private void initExtraParams() {
        // A missing extra gives 0, which falls to the default branches below and leaves the layout
        // text unchanged.
        infoCategory = getIntent().getIntExtra("category",0);
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        // In right-to-left layouts the forward arrow points back, so it is chosen instead of the
        // back arrow.
        Drawable back = AppCompatResources.getDrawable(this, TrackerLab.isRTL() ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp);
        back.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Clearing the built-in title leaves only the custom toolbarTitle view, which is the one
        // that gets the custom font.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Typeface fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        toolbarTitle.setTypeface(fontTitle);
        switch (infoCategory) {
            case MyApp.CATEGORY_INFO_PILLS_LIMIT: toolbarTitle.setText(R.string.drawer_item_pro); break;
            default:break;
        }
    }


    private void initLayout() {
        final Typeface fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        Typeface fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_bold));
        TextView infoText = (TextView) findViewById(R.id.infoText);
        infoText.setTypeface(fontLight);
        Button btnGo = (Button) findViewById(R.id.btnGo);
        btnGo.setTypeface(fontBold);
        switch (infoCategory) {
            case MyApp.CATEGORY_INFO_PILLS_LIMIT: {
                // The literal 10 fills the placeholder in premium_pills, and the limit text is
                // added after a single space.
                infoText.setText(getString(R.string.premium_pills, Integer.toString(10)) + " " + getString(R.string.limit_pills));
                btnGo.setText(R.string.know_more_button);
                btnGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
                        // The source extra tells PremiumActivity which screen sent the user.
                        intent.putExtra("source","schedules_limit");
                        startActivity(intent);
                    }
                });
                break;
            }
            default:break;
        }
    }

}
