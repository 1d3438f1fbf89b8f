/*
 * Shows one theme as a card with a date, its weekday, a title, a description, a checked box for
 * free themes and an optional background image. The static factory packs every value into the
 * arguments bundle, onCreate unpacks it into fields, and onViewCreated applies them to the
 * inflated layout. setCardVisible toggles the card afterwards and depends on onViewCreated having
 * found it.
 */
package com.soldevio.calendar.fragments;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.soldevio.calendar.R;
import com.soldevio.calendar.model.TrackerLab;

import java.util.Date;

/**
 * The theme fragment
 */
public class ThemeFragment extends Fragment {

    /**
     * Assigned in onViewCreated and null before that.
     */
    private CardView cardTheme;

    private static final String ARG_CURRENT_DATE = "ARG_CURRENT_DATE";
    private static final String ARG_RESOURCE = "ARG_RESOURCE";
    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_CARD_COLOR = "ARG_CARD_COLOR";
    private static final String ARG_COLOR_TITLE = "ARG_COLOR_TITLE";
    private static final String ARG_THEME_DESCRIPTION = "ARG_THEME_DESCRIPTION";
    private static final String ARG_THEME_FREE = "ARG_THEME_FREE";

    /**
     * Drawable resource for the background; 0 means no image is applied.
     */
    private int resource;
    /**
     * Chooses how resource is applied to the background image view.
     */
    private int type;
    private Date date;
    private int cardColorResourceId;
    private String colorTitle;
    private String themeDescription;
    private boolean free = false;

    /**
     * Each value is stored under its own key, so the framework can rebuild the fragment from the
     * bundle.
     */
    public static ThemeFragment getInstance(Date date,
                                            int resId,
                                            int type,
                                            int cardColorResourceId,
                                            String colorTitle,
                                            String themeDescription,
                                            boolean free) {
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_RESOURCE, resId);
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_CARD_COLOR, cardColorResourceId);
        args.putString(ARG_COLOR_TITLE, colorTitle);
        args.putString(ARG_THEME_DESCRIPTION, themeDescription);
        args.putBoolean(ARG_THEME_FREE, free);
        args.putSerializable(ARG_CURRENT_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resource = getArguments().getInt(ARG_RESOURCE);
            type = getArguments().getInt(ARG_TYPE);
            date = (Date) getArguments().getSerializable(ARG_CURRENT_DATE);
            cardColorResourceId = getArguments().getInt(ARG_CARD_COLOR);
            colorTitle = getArguments().getString(ARG_COLOR_TITLE);
            themeDescription = getArguments().getString(ARG_THEME_DESCRIPTION);
            free = getArguments().getBoolean(ARG_THEME_FREE);
        } else {
            // Without arguments no background is drawn because resource stays 0; the other fields
            // keep their defaults.
            resource = 0;
            type = 0;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        // Rotating the whole view 180 degrees around the Y axis mirrors the layout when TrackerLab
        // reports right-to-left.
        if (TrackerLab.isRTL()) {
            view.setRotationY(180);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cardTheme = view.findViewById(R.id.card_theme);
        // cardColorResourceId is a color resource id and is resolved to a color value here.
        cardTheme.setCardBackgroundColor(ContextCompat.getColor(getActivity(), cardColorResourceId));

        Typeface materialTypeFace = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        Typeface boldTypeFace = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getString(R.string.custom_font_bold));

        TextView textDate = view.findViewById(R.id.text_date);
        textDate.setTypeface(materialTypeFace);
        textDate.setText(TrackerLab.dateToString(date, "d MMMM"));

        TextView textDayWeek = view.findViewById(R.id.text_day_week);
        textDayWeek.setTypeface(materialTypeFace);
        textDayWeek.setText(TrackerLab.dateToString(date, TrackerLab.DAY_OF_WEEK_FORMAT_FULL));

        TextView themeTitle = view.findViewById(R.id.theme_title);
        themeTitle.setTypeface(boldTypeFace);
        themeTitle.setText(colorTitle);

        TextView themeInfo = view.findViewById(R.id.theme_info);
        themeInfo.setTypeface(materialTypeFace);
        themeInfo.setText(themeDescription);

        // The checkbox is only set, never cleared, so themes that are not free keep the layout's
        // initial state.
        if (free) {
            CheckBox checkFreePeriod = view.findViewById(R.id.check_period);
            checkFreePeriod.setChecked(true);
        }

        if (resource > 0) {

            ImageView imageBackground = view.findViewById(R.id.image_background);

            // type 1 is a bitmap scaled to the screen, types 0 and 2 are set as background
            if (type == 2) {
                // Types 2 and 0 do the same thing; a type outside 0 to 2 leaves the image view
                // untouched.
                imageBackground.setBackgroundResource(resource);
            }
            else if (type == 1) {
                // Type 1 passes the display width and height in pixels to the decoder as the
                // target size.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                Bitmap b = TrackerLab.decodeSampledBitmapFromResource(getResources(), resource, size.x, size.y);
                imageBackground.setImageBitmap(b);
            }
            else if (type == 0){
                imageBackground.setBackgroundResource(resource);
            }

        }

    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden card keeps its space in the layout; must not
     * be called before onViewCreated.
     */
    public void setCardVisible(boolean visible) {
        if (visible) {
            cardTheme.setVisibility(View.VISIBLE);
        } else {
            cardTheme.setVisibility(View.INVISIBLE);
        }

    }

}
