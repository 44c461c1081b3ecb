/*
 * Stand-in for FancyShowCaseView's dismiss listener (me.toptas.fancyshowcase, not served): told
 * when the help overlay is closed.
 */
package me.toptas.fancyshowcase;

public interface DismissListener {
    void onDismiss();
}
