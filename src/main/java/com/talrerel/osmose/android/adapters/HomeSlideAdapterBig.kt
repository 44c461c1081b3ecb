/*
 * Supplies home slides to a view pager as fragments, building each from its slide type and caching
 * it under a derived id. set merges a new list into mSlides and refreshes the pager, and the
 * position-based methods all read mSlides. getItemPosition uses getItem to decide whether a
 * fragment is still shown, and evicts it from the cache if not.
 */
package com.talrerel.osmose.android.adapters

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.talrerel.osmose.android.activities.fragments.home.HomePageFragment
import com.talrerel.osmose.android.activities.fragments.home.TrendFragment
import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomeSlide

class HomeSlideAdapterBig(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Width fraction for pages other than HomePage slides; the default 1 makes every page full
     * width.
     */
    var mItemWidth: Float = 1f

    @SuppressLint("UseSparseArrays")
    private val mItems = HashMap<Long, Fragment>()

    val mSlides: ArrayList<HomeSlide> = arrayListOf()

    /**
     * Drops slides absent from the new list and appends new ones, then reverses the whole list; kept
     * slides are first put back in list order, so repeated calls keep their displayed order.
     */
    fun set(slides: List<HomeSlide>) {

        mSlides.reverse()
        var i = mSlides.size - 1
        while (i >= 0) {
            // indexOf relies on HomeSlide equality; walking backwards keeps the remaining indices
            // valid while removing.
            if (slides.indexOf(mSlides[i]) < 0)
                mSlides.removeAt(i)
            i--
        }
        for (itemView in slides) {
            if (mSlides.indexOf(itemView) < 0) {
                mSlides.add(itemView)
            }
        }
        mSlides.reverse()

        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        val itemId = getItemId(position)
        // A null or unrecognised type throws, so every slide in mSlides must be HOMEPAGE or TREND.
        return mItems[itemId] ?: run {
            val fragment = mSlides[position]

            fragment.type()?.let {
                when (it) {
                    HomeSlideType.HOMEPAGE -> HomePageFragment.newInstance(fragment.id())
                    HomeSlideType.TREND -> TrendFragment.newInstance(fragment.id())
                    else -> null
                }
            } ?: throw IllegalArgumentException("Unknow home slide type !")
        }.also {
            mItems[itemId] = it
        }
    }

    override fun getItemId(position: Int): Long {
        // Example: id 5 and a type hash of 10 give (5 + 10) * 31 = 465; slides sharing id and type
        // share one cached fragment.
        return ((mSlides[position].id() + mSlides[position].type().hashCode())) * 31
    }

    /**
     * A fragment that is no longer shown at any position is dropped from the cache and reported as gone.
     */
    override fun getItemPosition(`object`: Any): Int {
        val fragment = `object` as Fragment
        for (i in 0 until count) {
            // getItem builds and caches a fragment for any position not yet cached, so this scan
            // fills the cache.
            if (getItem(i) == fragment) {
                return i
            }
        }

        for ((key, value) in mItems) {
            if (value == fragment) {
                mItems.remove(key)
                break
            }
        }

        return PagerAdapter.POSITION_NONE
    }

    override fun getCount(): Int = mSlides.size

    /**
     * With mItemWidth at 0.8, a slide whose class is exactly HomePage still gets 1.0 and every
     * other slide gets 0.8.
     */
    override fun getPageWidth(position: Int): Float = if (mItemWidth == 1f) mItemWidth
    else if (mSlides[position].javaClass == HomePage::class.java) 1.0f else mItemWidth

}
