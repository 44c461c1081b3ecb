/*
 * Loads the dressing themes of a configuration's furniture from the cached provider and turns
 * result rows into Theme objects, offering a count, a batched stream, an id set, single-theme
 * lookups and a per-dressing shade config. Each query goes through provider.fetch with the
 * furniture's dressing id and the catalog's theme sorting, varying only the theme id, search, flag
 * and mode, and each fetched result is closed in a finally block. Themes that need extra data pass
 * through fillExtraData, which fills documents, options and photos, then sums shade part prices
 * for themes that have no price of their own. Shade configs are memoized per dressing id in a
 * bounded cache that invalidate clears.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.google.common.cache.CacheBuilder
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.google.common.collect.Sets
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.utils.Batcher
import com.talrerel.osmose.core.datalayer.providers.cache.DressingThemeProvider
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.ThemeLink
import com.talrerel.osmose.core.util.Pair2 as Pair
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.concurrent.ExecutionException

class DressingThemeData(instance : DataLayer) : BaseDataLayer(instance)
{
    /**
     * Lets the document layer fill a photo for a theme as if it were a shade: the fileable info is
     * "shade" with the item id of the theme's first link, and photo get and set go straight to the
     * theme, so a filled photo ends up on the theme itself; the theme must have at least one link
     * or construction fails.
     */
    private class MockShade private constructor(private val linkedTheme : Theme) : PhotoableSingle
    {
        private val fileableType =  Pair("shade", (linkedTheme.links()[0] as ThemeLink).itemId())

        override fun getFileableInfo() : Pair<String, Long> = fileableType

        override fun photo() : Optional<Photo> = linkedTheme.photo()

        override fun setPhoto(photo : Optional<Photo>) { linkedTheme.setPhoto(photo) }

        companion object
        {
            internal fun of(theme : Theme) = MockShade(theme)
        }
    }

    /**
     * Emits the number of themes matching the search, read from the first column of the first
     * FOR_COUNT row; an empty result gives 0, and nothing is emitted once the emitter is disposed.
     */
    private class CountSubscriber(private val dressingThemeData : DressingThemeData, private val target : Configuration, private val search : ShadeSearch.ShadeSearchOutput) : SingleOnSubscribe<Long>
    {
        override fun subscribe(subscriber : SingleEmitter<Long>)
        {
            // Guava's Optional.get throws when absent, so the furniture must have a dressing id.
            val res = dressingThemeData.provider.fetch(Optional.absent(), target.furniture().dressingId.get().toLong(), search, false, DressingThemeProvider.Mode.FOR_COUNT, target.furniture().catalog().sorting().dressingThemes)
            try
            {
                if (!subscriber.isDisposed) subscriber.onSuccess(if(res.moveToNext()) res.asLongOrZero(0) else 0L)
            }
            catch (e : Exception) { subscriber.onError(e) }
            finally { res.close() }
        }
    }

    /**
     * A getter rather than a stored field, so every access asks the cached data layer for its
     * queries again.
     */
    private val provider : DressingThemeProvider get() = dataLayer.cached.dressingThemeQueries()
    /**
     * Holds at most 50 dressing ids; older entries are evicted and recomputed on the next
     * themeConfig call.
     */
    private val cachedShadeConfigs = CacheBuilder.newBuilder()
            .maximumSize(50)
            .build<Long, ShadeConfig>()

    override fun invalidate()
    {
        super.invalidate()
        // Clears the shade configs along with the base state so none outlive an invalidation.
        cachedShadeConfigs.invalidateAll()
    }

    fun getThemeCount(target : Configuration, search : ShadeSearch.ShadeSearchOutput) : Single<Long>
    {
        return Single.create(CountSubscriber(this, target, search))
    }

    /**
     * Streams matching themes on the computation scheduler in batches of 50, with fillExtraData
     * given as the batch action, so extractTheme skips extra data per row.
     */
    fun getThemes(target : Configuration, search : ShadeSearch.ShadeSearchOutput) : Flowable<Theme>
    {
        return Flowable.create<Theme>(FlowableOnSubscribe { subscriber ->
            val dataResult = provider.fetch(Optional.absent(), target.furniture().dressingId.get().toLong(), search, false, DressingThemeProvider.Mode.CLASSIC, target.furniture().catalog().sorting().dressingThemes)
            // One ThemeTempData is reused for every row; extractTheme rewrites all seven of its
            // fields each time.
            try { val tempData = Theme.ThemeTempData()
                Batcher.createBatcher<Theme>(50)
                        .setDataResult(dataResult)
                        .setExtraAction { themes -> fillExtraData(target, themes) }
                        .setExtractor { curs -> extractTheme(curs, target, false, tempData) }
                        .setSubscriber(subscriber)
                        .batch()
                // Completion is skipped when the subscriber cancelled, but the result is still
                // closed.
                if (!subscriber.isCancelled) subscriber.onComplete()
            } catch (e: Exception) { subscriber.onError(e) }
            finally { dataResult.close() }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.computation())
    }

    /**
     * Runs synchronously on the caller's thread with an empty search; the set collapses any
     * repeated id.
     */
    fun getThemeIdsNow(target: Configuration): MutableSet<Long> = Sets.newHashSet<Long>().apply {
        val res = provider.fetch(
                Optional.absent(),
                target.furniture().dressingId.get().toLong(),
                ShadeSearch.ShadeSearchOutput.empty(),
                false,
                DressingThemeProvider.Mode.IDS_ONLY,
                target.furniture().catalog().sorting().dressingThemes)
        try { while (res.moveToNext()) this += res.asLongOrZero(0) }
        finally { res.close() }
    }

    fun defaultTheme(target : Configuration) : Optional<Theme>
    {
        var ret : Theme? = null
        val defaultThemeId = target.furniture().defaultThemeId()
        // Without a dressing id no query runs and the result is absent.
        if (target.furniture().dressingId.isPresent)
        {
            // The flag passed is true exactly when the furniture has no default theme id.
            val dataResult = provider.fetch(defaultThemeId, target.furniture().dressingId.get().toLong(),
                    ShadeSearch.ShadeSearchOutput.empty(), !defaultThemeId.isPresent, DressingThemeProvider.Mode.CLASSIC, target.furniture().catalog().sorting().dressingThemes)
            try
            {
                // Only the first row is used, and it is built with its extra data filled.
                if (dataResult.moveToNext()) ret = extractTheme(dataResult, target, true, Theme.ThemeTempData())
            }
            finally { dataResult.close() }
        }
        return Optional.fromNullable(ret)
    }

    /**
     * Unlike defaultTheme this does not check the dressing id, so an absent one throws.
     */
    fun specificTheme(themeId : Long, target: Configuration) : Optional<Theme>
    {
        var ret : Theme? = null
        val dataResult = provider.fetch(Optional.of(themeId), target.furniture().dressingId.get().toLong(),
                ShadeSearch.ShadeSearchOutput.empty(), false, DressingThemeProvider.Mode.CLASSIC, target.furniture().catalog().sorting().dressingThemes)
        try
        {
            if (dataResult.moveToNext()) ret = extractTheme(dataResult, target, true, Theme.ThemeTempData())
        }
        finally { dataResult.close() }
        return Optional.fromNullable(ret)
    }

    /**
     * Derives the config from the first row of fetchShadeInfo: a first column above 1 gives
     * MULTIPLE_THEME; otherwise a non-null second column gives ONE_THEME_WITH_PRICE; otherwise,
     * including an empty result, ZERO_OR_ONE_THEME. For example 3 gives MULTIPLE_THEME whatever
     * the price, and 1 with a price gives ONE_THEME_WITH_PRICE.
     */
    fun themeConfig(dressingId : Long) : ShadeConfig
    {
        try
        {
            return cachedShadeConfigs.get(dressingId) {
                val res = provider.fetchShadeInfo(dressingId)
                var nbShades = false
                var hasPrices = false
                try
                {
                    if (res.moveToNext())
                    {
                        nbShades = res.asLongOrZero(0) > 1
                        hasPrices = res.asIntOrNull(1) != null
                    }
                }
                finally { res.close() }

                if (nbShades) ShadeConfig.MULTIPLE_THEME
                else if (hasPrices) ShadeConfig.ONE_THEME_WITH_PRICE
                else ShadeConfig.ZERO_OR_ONE_THEME
            }
        }
        catch (e : ExecutionException)
        {
            // Loader failures reported by the cache as ExecutionException are rethrown with the
            // dressing id.
            throw IllegalArgumentException("Cannot retrieve shade config for dressing $dressingId", e)
        }
    }

    /**
     * Reads the fixed column order id, name, reference, price (zero treated as absent), default
     * flag, container id and position.
     */
    private fun extractTheme(content : DataResult, configuration : Configuration, includeExtraData : Boolean, data : Theme.ThemeTempData) : Theme
    {
        data.id = content.asLongOrZero(0)
        data.name = content.asStringOrEmpty(1)
        data.reference = content.asStringOrEmpty(2)
        data.price = content.asOptBigDecimalNoZero(3)
        data.isDefault = content.asBoolOrFalse(4)
        data.containerId = content.asLongOrZero(5)
        data.position = content.asLongOrZero(6)

        val ret = Theme(data)
        ret.linkTo(configuration)
        // A single theme is wrapped in a list because fillExtraData works on collections.
        if (includeExtraData) fillExtraData(configuration, Lists.newArrayList<Theme>(ret))
        return ret
    }

    /**
     * Fills documents, options and photos first, then computes a display price for each theme
     * lacking a raw price.
     */
    private fun fillExtraData(configuration : Configuration, collection : Collection<out Theme>)
    {
        DataLayer.documentData().fill(collection)
        (dataLayer.dataLayerOf(DataLayer.DataLayerType.ECOLIX_OPTIONS) as EcolixOptionData).fill(collection)
        fillThemesPhoto(collection)

        val themePartsAndFamily = Lists.newArrayList<Shade>()
        val tempShadesPerTheme = Maps.newHashMap<Theme, List<Shade>>()
        for (t in collection)
        {
            // Themes with their own price keep it and get no display price here.
            if (t.rawPrice().isPresent) continue
            // Works on a copy so resetting and loading the theme never changes the caller's
            // configuration.
            configuration.copy().let { tempConf ->
                tempConf.themeInstance().reset(true)
                tempConf.themeInstance().loadFrom(t)
                // Each theme's shades are stored as displayed on the copy and gathered for one
                // shared price fill.
                DataLayer.shadeData().getShades(tempConf, true).let { tempShades ->
                    tempShades.forEach { tempConf.storeDisplayedShade(it) }
                    themePartsAndFamily.addAll(tempShades)
                    tempShadesPerTheme.put(t, tempShades)
                }
            }
        }

        (dataLayer.dataLayerOf(DataLayer.DataLayerType.PRICE_CONFIGURATIONS) as PriceConfigurationData).fill(themePartsAndFamily, true)
        // Prices were filled for all gathered shades in a single call, so each sum below reads
        // already loaded prices.
        for ((key, value) in tempShadesPerTheme)
        {
            var price = BigDecimal.ZERO
            // Adds each shade's price without coefficient, e.g. parts of 10 and 15.5 give 25.5.
            value.forEach { price += it.configuration().prices().parts().priceNoCoeff(it as FurniturePart) }
            // A total of zero leaves displayPrice untouched.
            if (price.compareTo(BigDecimal.ZERO) != 0) key.displayPrice = price
        }
    }

    /**
     * Only themes without a photo but with at least one link get a MockShade, and all of them are
     * filled in one documentData call whose photos land on the themes.
     */
    private fun fillThemesPhoto(themes : Collection<out Theme>)
    {
        themes.map {
            val photo = it.photo()
            if (!photo.isPresent && it.links().isNotEmpty()) MockShade.of(it)
            else null
        }.mapNotNull{ it }
                .apply { DataLayer.documentData().fill(this) }
    }
}
