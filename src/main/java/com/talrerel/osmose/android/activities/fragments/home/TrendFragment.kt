/*
 * Shows one trend slide by finding, in the home controller's slides, the Trend whose id was passed
 * to newInstance and putting its first photo into the image view.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.presenter.ActivityPresenter
import com.talrerel.osmose.android.util.views.InteractiveImageView
import com.talrerel.osmose.core.model.objects.server.Trend

/** A trend slide: its photo, full size. */
class TrendFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_trend, container, false)
        val photoView = root.findViewById<InteractiveImageView>(R.id.fragment_trend_photo)!!
        val homeController = (activity as ActivityPresenter).controllerFor(BaseView.ViewKey.HOME) as HomeController
        // Looked up from the shared home data each time the view is created; only a Trend slide
        // with the id matches.
        val trend = homeController.data.slides.firstOrNull { it is Trend && it.id() == requireArguments().getLong(SLIDE_ID_KEY) } as Trend?
        trend?.photos()?.firstOrNull()?.let { photoView.setPhoto(it) }
        return root
    }

    companion object {
        private const val SLIDE_ID_KEY = "SLIDE_ID_KEY"

        /**
         * The id goes into the arguments, which Android restores when the fragment is recreated.
         */
        fun newInstance(trendId: Long): TrendFragment =
            TrendFragment().apply { arguments = Bundle().apply { putLong(SLIDE_ID_KEY, trendId) } }
    }
}
