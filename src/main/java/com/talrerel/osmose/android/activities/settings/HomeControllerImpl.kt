package com.talrerel.osmose.android.activities.settings

import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.interfaces.controllers.HomeController.ButtonBindingType
import com.talrerel.osmose.android.interfaces.controllers.HomeController.ButtonData
import com.talrerel.osmose.android.interfaces.controllers.HomeController.HomeData
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.cache.HomepageCache
import com.talrerel.osmose.core.database.cache.TrendCache
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/**
 * Implementation of [HomeController]: the slides are the stored home pages and trends, by their
 * position; the primary button opens the main catalog (as a springboard where the app uses one),
 * the secondary one the second catalog, hidden when there is none.
 */
class HomeControllerImpl(instanceKey: ViewKey) : BaseControllerImpl(instanceKey), HomeController {
    private var data = HomeData(ButtonData(ButtonBindingType.INVISIBLE, ""), ButtonData(ButtonBindingType.INVISIBLE, ""), emptyList())

    override fun getData(): HomeData = data

    override fun init() {
        val catalogs = DataLayer.catalogs().getCatalogsNow(false)
        val primaryBinding = if (getBooleanResource(R.bool.use_springboard)) ButtonBindingType.SPRINGBOARD else ButtonBindingType.CATALOG
        val primary = catalogs.firstOrNull()?.let { ButtonData(primaryBinding, it.name) } ?: ButtonData(ButtonBindingType.INVISIBLE, "")
        val secondary = catalogs.getOrNull(1)?.let { ButtonData(ButtonBindingType.CATALOG, it.name) } ?: ButtonData(ButtonBindingType.INVISIBLE, "")
        val homepages = Database.cache().getCache(CacheManager.Cache.HOMEPAGES) as HomepageCache
        val trends = Database.cache().getCache(CacheManager.Cache.TRENDS) as TrendCache
        val slides = Flowable.concat(Flowable.fromIterable(homepages.getHomepagesFromDbInternal()), Flowable.create(TrendCache.TrendOnSubscribe(trends), BackpressureStrategy.BUFFER))
            .cast(HomeSlide::class.java)
            .toSortedList(compareBy<HomeSlide> { it.position() })
            .blockingGet()
        data = HomeData(primary, secondary, slides)
        ready = true
    }

    /** The home fragment back on its first slide, its panels closed. */
    override fun resetToMainPage() {
        val home = baseActivity.supportFragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG) as HomeFragment? ?: return
        home.runOnView(HomeFragment.PagerResetAction)
        home.runOnView { it.buttons.hidePrimaryAndSecondaryViews(ViewUtils.AnimationMode.INSTANT) }
    }

    /** The home screen keeps no selection waiting for a view: there is none to drop. */
    override fun unsetNextSelection(view: Optional<Any>, item: Optional<Any>) {}

    companion object {
        private const val HOME_FRAGMENT_TAG = "HomeFragmentTag"
    }
}
