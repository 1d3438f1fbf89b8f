/*
 * Supplies a view pager with one theme fragment per position, built from parallel lists indexed by
 * that position. getCount uses the backgrounds list, so every other list must be at least as long.
 * getItem creates fragments on demand. saveState returns null, so this adapter keeps no page state
 * across save and restore.
 */
package com.soldevio.calendar.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soldevio.calendar.fragments.ThemeFragment;

import java.util.ArrayList;
import java.util.Date;

public class ThemePagerFragmentAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Integer> backgroundsList; // list of theme backgrounds
    private ArrayList<Integer> cardColorList; // list of card colors
    private ArrayList<String> themeList; // list of themes
    private ArrayList<Integer> typesList; // list of theme types
    private ArrayList<Boolean> freePurchaseList; // list of availability marks
    private String colorTitle; // color title


    public ThemePagerFragmentAdapter(FragmentManager fm, ArrayList<Integer> backgrounds, ArrayList<Integer> types, ArrayList<Integer> cardColors, String title, ArrayList<String> themes, ArrayList<Boolean> freePurchases) {
        super(fm);
        backgroundsList = backgrounds;
        typesList = types;
        cardColorList = cardColors;
        colorTitle = title;
        themeList = themes;
        freePurchaseList = freePurchases;
    }

    // fragment item
    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call, passing the current time from new Date() together
        // with this position's entries.
        return ThemeFragment.getInstance(new Date(), backgroundsList.get(position), typesList.get(position),
                cardColorList.get(position), colorTitle, themeList.get(position), freePurchaseList.get(position));
    }

    // count fragments
    @Override
    public int getCount() {
        // Only the backgrounds list sets the page count; a shorter list elsewhere throws
        // IndexOutOfBoundsException in getItem.
        return backgroundsList.size();
    }

    // save instance state
    @Override
    public Parcelable saveState() {
        return null;
    }
}
