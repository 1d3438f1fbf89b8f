/*
 * Keeps a FloatingActionMenu clear of a Snackbar by shifting it up by the Snackbar's visible
 * height.
 */
package com.soldevio.calendar.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarBehaviorFam extends CoordinatorLayout.Behavior<FloatingActionMenu> {

    /**
     * Used by CoordinatorLayout when the behavior is declared in layout XML.
     */
    public SnackBarBehaviorFam(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnackBarBehaviorFam() {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        // Half slid out, a 60px Snackbar at translation 30 gives -30, so the menu rises only by
        // the visible part.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

}
