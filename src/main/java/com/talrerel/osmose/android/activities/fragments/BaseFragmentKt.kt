package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentTransaction
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.util.views.FragmentView
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * A BaseFragment whose views are held by a FragmentViewContent made from its root view: the
 * content exists from initView until the view is destroyed, and the with* calls run code on it.
 */
abstract class BaseFragmentKt<V : FragmentViewContent> : BaseFragment() {
    /** The views, read by the list helpers that scroll them. */
    val viewContent = FragmentView<V>()

    /** Makes the view holder of the fragment's root view. */
    protected abstract fun createViewInternal(root: View): V

    /** To be called from onCreateView with the inflated root. */
    protected fun initView(root: View, savedInstanceState: Bundle?) {
        viewContent.onCreateView(root, savedInstanceState, ::createViewInternal)
    }

    override fun onDestroyView() {
        viewContent.onDestroyView()
        super.onDestroyView()
    }

    /** Runs the block on the views; they must exist. */
    fun <R> withView(block: V.() -> R): R {
        check(viewContent.isReady) { "${javaClass.simpleName} has no view" }
        return viewContent.content.block()
    }

    /** Runs the block on the views if they exist, else does nothing. */
    fun withViewOrSkip(block: V.() -> Unit) {
        if (viewContent.isReady) viewContent.content.block()
    }

    /** Whether the views exist. */
    protected val isViewReady: Boolean
        get() = viewContent.isReady

    /** Posts the block to the main thread if the views exist; it runs if they still do then. */
    protected fun runOnUiThread(block: () -> Unit) {
        if (isViewReady) mHandler.post { if (isViewReady) block() }
    }

    /** Runs the block on the views if they exist, else the default. */
    fun withViewOrElse(defaultBehavior: () -> Unit, block: V.() -> Unit) {
        if (isViewReady) viewContent.content.block() else defaultBehavior()
    }

    /**
     * Runs the block on the views on the main thread; the default runs instead without views, and
     * after it when it returns false.
     */
    fun withViewOnUiThreadOrElse(defaultBehavior: () -> Unit, block: V.() -> Boolean) {
        withViewOnUiThread { if (!block()) defaultBehavior() }
        if (!isViewReady) defaultBehavior()
    }

    /**
     * Runs the block on the views, handing it the default behaviour to fall back on; without
     * views, runs the default behaviour.
     */
    fun <R> withViewAndDefaultBehavior(defaultBehavior: () -> R, block: V.(() -> R) -> R): R =
        if (viewContent.isReady) viewContent.content.block(defaultBehavior) else defaultBehavior()

    /** Runs the block on the views from the main thread's queue, if they still exist then. */
    fun onVisualizeRequested(block: V.() -> Unit) {
        if (viewContent.isReady) mHandler.post { withViewOrSkip(block) }
    }

    /** Runs the block in a child fragment transaction and commits it, when transactions are safe. */
    fun showError(block: FragmentTransaction.() -> Unit) {
        if (areFragmentTransactionSafe) childFragmentManager.beginTransaction().apply(block).commit()
    }

    /** Runs the block on the main thread, on the views that exist then. */
    fun withViewOnUiThread(block: V.() -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            withViewOrSkip(block)
        } else {
            Handler(Looper.getMainLooper()).post { withViewOrSkip(block) }
        }
    }
}

/** Looks up a view of the holder's root by its id. */
fun <T : View> FragmentViewContent.findView(@IdRes id: Int): T = root.findViewById<T>(id)!!
