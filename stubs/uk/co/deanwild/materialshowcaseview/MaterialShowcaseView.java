// Stand-in for the MaterialShowcaseView tutorial overlay (the library is not served here): a view
// laid over the whole window in the mask colour, with a see-through circle around the target and
// the title, content and dismiss texts next to it.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldevio.calendar.R;

public class MaterialShowcaseView extends FrameLayout {

    /** Told when the user dismisses a shown view. */
    interface OnDismissedListener {
        void onDismissed(MaterialShowcaseView view);
    }

    private final View contentBox;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView dismissView;
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect targetRect = new Rect();

    private View target;
    private boolean withShape = true;
    private int maskColour = 0xDD335075;
    private OnDismissedListener dismissedListener;

    public MaterialShowcaseView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.showcase_content, this);
        contentBox = findViewById(R.id.showcase_content_box);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        dismissView = (TextView) findViewById(R.id.tv_dismiss);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromWindow();
                if (dismissedListener != null) {
                    dismissedListener.onDismissed(MaterialShowcaseView.this);
                }
            }
        });
        // Touches outside the dismiss text stop here, so the screen below can't be used meanwhile.
        setClickable(true);
        setWillNotDraw(false);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * No "already shown" state is kept, so there is nothing to reset.
     */
    public static void resetAll(Context context) {
    }

    /**
     * Takes the view off the screen without telling the sequence.
     */
    public void removeFromWindow() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    void show(Activity activity, OnDismissedListener listener) {
        dismissedListener = listener;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Finds the target within this view and puts the texts below it when it is in the upper half,
     * above it otherwise.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null || !target.isShown()) {
            targetRect.setEmpty();
            contentBox.setY((getHeight() - contentBox.getHeight()) / 2f);
            return;
        }
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        targetRect.set(targetLocation[0] - ownLocation[0], targetLocation[1] - ownLocation[1],
                targetLocation[0] - ownLocation[0] + target.getWidth(),
                targetLocation[1] - ownLocation[1] + target.getHeight());
        if (targetRect.centerY() < getHeight() / 2) {
            contentBox.setY(Math.min(targetRect.bottom, getHeight() - contentBox.getHeight()));
        } else {
            contentBox.setY(Math.max(0, targetRect.top - contentBox.getHeight()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColour);
        if (withShape && !targetRect.isEmpty()) {
            canvas.drawCircle(targetRect.exactCenterX(), targetRect.exactCenterY(),
                    Math.max(targetRect.width(), targetRect.height()) / 2f, holePaint);
        }
        canvas.restoreToCount(saveId);
    }

    public static class Builder {

        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        /** No circle is cut around the target. */
        public Builder withoutShape() {
            showcaseView.withShape = false;
            return this;
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setTitleText(String text) {
            showcaseView.titleView.setText(text);
            return this;
        }

        public Builder setTitleTextColor(int color) {
            showcaseView.titleView.setTextColor(color);
            return this;
        }

        public Builder setContentText(String text) {
            showcaseView.contentView.setText(text);
            return this;
        }

        public Builder setContentTextColor(int color) {
            showcaseView.contentView.setTextColor(color);
            return this;
        }

        public Builder setDismissText(String text) {
            showcaseView.dismissView.setText(text);
            return this;
        }

        public Builder setDismissTextColor(int color) {
            showcaseView.dismissView.setTextColor(color);
            return this;
        }

        public Builder setMaskColour(int colour) {
            showcaseView.maskColour = colour;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}
