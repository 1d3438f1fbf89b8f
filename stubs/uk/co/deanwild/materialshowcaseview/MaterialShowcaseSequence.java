// Stand-in for the MaterialShowcaseView tutorial sequence (the library is not served here): shows
// its views one at a time, each after the previous one is dismissed.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private int position;
    private OnSequenceItemShownListener shownListener;
    private OnSequenceItemDismissedListener dismissedListener;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void addSequenceItem(MaterialShowcaseView view) {
        items.add(view);
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        shownListener = listener;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        dismissedListener = listener;
    }

    /** Shows the first view; an empty sequence shows nothing. */
    public void start() {
        position = 0;
        showCurrent();
    }

    private void showCurrent() {
        if (position < items.size()) {
            items.get(position).show(activity, new MaterialShowcaseView.OnDismissedListener() {
                @Override
                public void onDismissed(MaterialShowcaseView view) {
                    if (dismissedListener != null) {
                        dismissedListener.onDismiss(view, position);
                    }
                    position++;
                    showCurrent();
                }
            });
            if (shownListener != null) {
                shownListener.onShow(items.get(position), position);
            }
        }
    }
}
