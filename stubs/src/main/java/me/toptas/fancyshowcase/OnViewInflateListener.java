/*
 * Stand-in for FancyShowCaseView's custom view callback (not served): handed the overlay's content
 * once it is inflated.
 */
package me.toptas.fancyshowcase;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
