/*
 * Builds one home page slide by finding, in the home controller's data, the HomePage whose id was
 * passed to newInstance, and inflating a button for each of its shortcuts. A tap forwards the
 * shortcut to the parent fragment as a ShortcutListener.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.listeners.ShortcutListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.presenter.ActivityPresenter
import com.talrerel.osmose.core.model.objects.server.HomePage

/** A home page slide: its shortcuts, each a button handed to the home screen when tapped. */
class HomePageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_home_page, container, false)
        val shortcuts = root.findViewById<LinearLayout>(R.id.fragment_home_page_shortcuts)!!
        // The hosting activity must be an ActivityPresenter, or the cast throws.
        val homeController = (activity as ActivityPresenter).controllerFor(BaseView.ViewKey.HOME) as HomeController
        // When no HomePage slide has the id, page is null and the slide shows no shortcut.
        val page = homeController.data.slides.firstOrNull { it is HomePage && it.id() == requireArguments().getLong(SLIDE_ID_KEY) } as HomePage?
        for (shortcut in page?.shortcuts().orEmpty()) {
            val button = inflater.inflate(R.layout.item_home_shortcut, shortcuts, false) as Button
            button.text = shortcut.title()
            // The parent is cast only when a button is tapped, so it must implement
            // ShortcutListener by then.
            button.setOnClickListener { (parentFragment as ShortcutListener).onShortcutSelected(shortcut) }
            shortcuts.addView(button)
        }
        return root
    }

    companion object {
        private const val SLIDE_ID_KEY = "SLIDE_ID_KEY"

        /**
         * The id goes into the arguments, which Android restores when the fragment is recreated.
         */
        fun newInstance(homePageId: Long): HomePageFragment =
            HomePageFragment().apply { arguments = Bundle().apply { putLong(SLIDE_ID_KEY, homePageId) } }
    }
}
