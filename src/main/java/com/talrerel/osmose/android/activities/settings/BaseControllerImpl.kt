package com.talrerel.osmose.android.activities.settings

import android.os.Bundle
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView

/**
 * Base of the screens' controllers: started by a BaseActivity for its view key, bound to it from
 * attach to detach and driven by its lifecycle; fragments then attach to it as listeners.
 */
abstract class BaseControllerImpl(val instanceKey: BaseView.ViewKey) : BaseView {
    private var activity: BaseActivity? = null

    /** Set by the controller once init has made it usable. */
    protected var ready = false

    var fragmentOpeningMode = BaseFragment.FragmentOpeningMode.NORMAL

    /** The activity the controller is bound to; only between attach and detach. */
    val baseActivity: BaseActivity
        get() = activity ?: throw IllegalStateException("${instanceKey.name} is not attached")

    open fun isReady(): Boolean = ready

    final override fun attach(activity: BaseActivity) {
        this.activity = activity
        bind(activity)
    }

    final override fun detach() {
        unbind()
        activity = null
    }

    override fun isAttached(): Boolean = activity != null

    final override fun onCreate2() = init()

    final override fun onPause2() = onPause()

    override fun onResume() {}

    override fun onDestroy() {}

    override fun onRestore(state: Bundle?) = onRetrieveInstanceState(state)

    override fun onSave(outState: Bundle) = onSaveInstanceState(outState)

    protected open fun bind(activity: BaseActivity) {}

    protected open fun unbind() {}

    /** Called once, when the activity is created. */
    protected open fun init() {}

    open fun onStart() {}

    open fun onPause() {}

    open fun onStop() {}

    protected open fun onRetrieveInstanceState(savedState: Bundle?) {}

    protected open fun onSaveInstanceState(outState: Bundle) {}

    open fun attachListener(listener: Any) {}

    open fun detachListener(listener: Any) {}

    /** A boolean resource of the bound activity. */
    fun getBooleanResource(@BoolRes id: Int): Boolean = baseActivity.resources.getBoolean(id)

    /** A string array resource of the bound activity. */
    fun getStringArray(@ArrayRes id: Int): Array<String> = baseActivity.resources.getStringArray(id)

    /** Makes a tag (of a dialog, a saved value) unique to this controller. */
    fun convertSavedStateTag(tag: String): String = "${instanceKey.name}:$tag"
}
