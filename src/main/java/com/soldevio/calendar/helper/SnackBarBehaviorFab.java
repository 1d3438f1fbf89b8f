/*
 * Lifts a FloatingActionButton above a Snackbar while the Snackbar shows and lets it fall back as
 * the Snackbar slides away.
 */
package com.soldevio.calendar.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarBehaviorFab extends CoordinatorLayout.Behavior<FloatingActionButton> {

    /**
     * CoordinatorLayout needs this constructor to create the behavior when it is named in layout
     * XML.
     */
    public SnackBarBehaviorFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnackBarBehaviorFab() {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // E.g. a 48px Snackbar at translation 0 gives -48; the min with 0 stops any downward
        // shift.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

}
