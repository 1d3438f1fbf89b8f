/*
 * Draws a drawable as full-width lines between RecyclerView rows, inside the list's padding, and
 * can add space before the first and after the last item. The first constructor picks placement
 * above or below rows with no spacing; the second adds spacing and draws below.
 */
package com.soldevio.calendar.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private boolean isFirstDivider;
    private final int mVerticalSpaceHeightEnd;

    public SimpleDividerItemDecoration(Context context, int resId, boolean isFirstDivider) {
        mDivider = ContextCompat.getDrawable(context, resId);
        mVerticalSpaceHeightEnd = 0;
        this.isFirstDivider = isFirstDivider;
    }

    public SimpleDividerItemDecoration(Context context, int resId, int mVerticalSpaceHeightEnd) {
        mDivider = ContextCompat.getDrawable(context, resId);
        this.mVerticalSpaceHeightEnd = mVerticalSpaceHeightEnd;
        this.isFirstDivider = false;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Below-item mode skips the last visible child, so 5 children give 4 lines; above-item
        // mode draws one line per child, including above the first.
        for (int i = 0; i < (isFirstDivider ? childCount : childCount - 1); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Margins are counted so the line, as tall as the drawable's intrinsic height, sits
            // just outside the item's margin box.
            int top = isFirstDivider ? child.getTop() - params.topMargin : child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mVerticalSpaceHeightEnd > 0) {
            // With 20px, adapter item 0 gets 20px on top and the last item 20px below; a one-item
            // list gets only the top space because of the else-if.
            if (parent.getChildAdapterPosition(view) == 0) outRect.top = mVerticalSpaceHeightEnd;
            else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1)
                outRect.bottom = mVerticalSpaceHeightEnd;
        }
    }
}
