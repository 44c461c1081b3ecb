/*
 * Stand-in for FancyShowCaseView (me.toptas.fancyshowcase, the help overlay; not served): show()
 * lays a dimmed full-screen layer over the activity holding the custom view (or else the title),
 * hide() takes it away and tells the dismiss listener. It draws no focus hole around the target.
 */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {

    private final Activity activity;
    private DismissListener dismissListener;

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void show() {
        if (getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private int layoutId;
        private OnViewInflateListener inflateListener;
        private DismissListener dismissListener;
        private int backgroundColor;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder customView(int layoutId, OnViewInflateListener listener) {
            this.layoutId = layoutId;
            inflateListener = listener;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /**
         * This and the border size and colour setters below ignore their arguments in this stub,
         * whereas FancyShowCaseView animates its focus area and draws a border of that size and
         * colour around it.
         */
        public Builder disableFocusAnimation() {
            return this;
        }

        public Builder focusBorderSize(int size) {
            return this;
        }

        public Builder focusBorderColor(int color) {
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public FancyShowCaseView build() {
            FancyShowCaseView view = new FancyShowCaseView(activity);
            view.dismissListener = dismissListener;
            view.setBackgroundColor(backgroundColor);
            view.setClickable(true);
            if (layoutId != 0) {
                View content = LayoutInflater.from(activity).inflate(layoutId, view, false);
                view.addView(content);
                if (inflateListener != null) {
                    inflateListener.onViewInflated(content);
                }
            } else {
                TextView text = new TextView(activity);
                text.setText(title);
                view.addView(text);
            }
            return view;
        }
    }
}
