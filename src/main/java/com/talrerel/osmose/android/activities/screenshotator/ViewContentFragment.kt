package com.talrerel.osmose.android.activities.screenshotator

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransaction
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.views.FragmentView
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * Fragment whose view is held in [viewContent] from [initView] until [onDestroyView].
 *
 * VIEW_CONTENT: kind of views used
 */
abstract class ViewContentFragment<out VIEW_CONTENT : FragmentViewContent> : BaseFragment() {

    val viewContent = FragmentView<@UnsafeVariance VIEW_CONTENT>()

    fun initView(root: View, savedInstanceState: Bundle?) = viewContent.onCreateView(root, savedInstanceState, ::createViewInternal)

    /**
     * Content is released before the superclass tears down, so no later view access sees a stale
     * view.
     */
    override fun onDestroyView() {
        viewContent.onDestroyView()
        super.onDestroyView()
    }

    abstract fun createViewInternal(root: View): VIEW_CONTENT

    /**
     * Runs [block] in a child fragment transaction and commits it, only if [areFragmentTransactionSafe].
     */
    fun childFragmentTransaction(block: FragmentTransaction.() -> Unit) {
        // When transactions are not safe, block is never run and nothing is committed.
        if (areFragmentTransactionSafe)
            childFragmentManager.beginTransaction().apply(block).commit()
    }

    protected fun runOnUiThread(block: () -> Unit) {
        // Readiness is checked both before posting and again when the posted block runs, because
        // the view can be destroyed between the two; a block posted while ready is dropped if the
        // view is gone by then.
        if (isViewReady) mHandler.post { if (isViewReady) block() }
    }

    fun onVisualizeRequested(block: (VIEW_CONTENT) -> Unit) = runOnUiThread { withViewAndDefaultBehavior({}) { view, _ -> block(view) } }

    /**
     * Execute [block] if (and only if) we have a view. Execute [block] on the UI thread. If we don't have a view,
     * execute [defaultBehavior] instead.
     */
    protected fun withViewOrDefaultOnUiThread(defaultBehavior: () -> Unit, block: (VIEW_CONTENT) -> Unit) =
        withViewAndDefaultBehavior(defaultBehavior, { view, _ -> runOnUiThread { block(view) } })

    /**
     * Hands [block] to [ViewUtils.runWhenVisible]; when that runs it, [block] is executed only if we have a view.
     * @see ViewUtils.runWhenVisible
     */
    fun withViewOnUiThread(block: (VIEW_CONTENT) -> Unit) = ViewUtils.runWhenVisible(viewContent) { withViewAndDefaultBehavior({}) { view, _ -> block(view) } }

    fun withViewOrSkip(block: (VIEW_CONTENT) -> Unit) = withViewAndDefaultBehavior({}) { view, _ -> block(view) }

    /**
     * defaultBehavior runs both when there is no view and when block returns false, so it may run
     * after block has partly acted on the view.
     */
    fun withViewOrElse(defaultBehavior: () -> Unit, block: (VIEW_CONTENT) -> Boolean) = withViewAndDefaultBehavior(defaultBehavior) { view, _ ->
        if (!block(view)) defaultBehavior()
    }

    private val isViewReady: Boolean
        get() = viewContent.isReady

    /**
     * Runs block with the current content and hands it defaultValue so block can fall back itself;
     * without a ready view only defaultValue runs and its result is returned.
     */
    protected fun <RETURN> withViewAndDefaultBehavior(defaultValue: () -> RETURN, block: (VIEW_CONTENT, () -> RETURN) -> RETURN): RETURN =
        if (viewContent.isReady) block(viewContent.content, defaultValue) else defaultValue()

}
