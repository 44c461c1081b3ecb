/*
 * Loads shade categories from a provider's row results, builds their parent chains and attaches
 * them to shades, keeping up to 50 categories in a cache keyed by id. attachShades asks the
 * provider which category belongs to each uncategorised shade and resolves each id through that
 * cache. On a miss the category row is read, and its parent ids are followed recursively through a
 * map kept for the current pass, so each parent is loaded once. The banner list is built on first
 * read from a semicolon-separated reference setting, with every category's children loaded
 * recursively. invalidate clears the banner list and both caches.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeCategoryProvider
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewUsage
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import java.util.Comparator
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException

class ShadeCategoryCache(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Holds at most 50 categories; an evicted category is read again from the provider on its next
     * lookup.
     */
    private val categoriesById = CacheBuilder.newBuilder()
            .maximumSize(50)
            .build<Long, ShadeCategory>()

    /**
     * Keyed by part instance and category; the shown code only clears it, in invalidate.
     */
    @JvmField
    val cachedCategoriesCounts: Cache<Pair<PartInstance, ShadeCategory>, Int> = CacheBuilder.newBuilder()
            .maximumSize(50)
            .build()

    /**
     * Backing list for bannerCategories; an empty list means it has not been built yet.
     */
    private val bannerCategories2 = mutableListOf<ShadeCategory>()

    override fun invalidate() {
        super.invalidate()
        categoriesById.invalidateAll()
        cachedCategoriesCounts.invalidateAll()
        bannerCategories2.clear()
    }

    private fun getProvider(): ShadeCategoryProvider {
        return dataLayer.cached.shadeCategories()
    }

    fun attachShades(shades: Collection<Shade>) {
        val shadesById = Maps.newHashMapWithExpectedSize<Long, MutableList<Shade>>(shades.size)
        // Only shades with no categories are grouped; several shades with the same id are kept
        // together and all receive the category.
        shades.filter { it.shadeCategories().isEmpty() }.forEach { shadesById.getOrPut(it.id()) { Lists.newArrayList() }.add(it) }
        val parentCache = Maps.newHashMap<Long, ShadeCategory>()
        // Each row pairs a shade id (column 0) with a category id (column 1).
        val result = getProvider().categoryIdsFromShadeIds(shadesById.keys)
        try {
            while (result.moveToNext()) {
                val shadeId = result.asLongOrZero(0)
                val parentId = result.asLongOrZero(1)
                // The same parentCache is passed for every row, so a parent loaded for one row is
                // reused by later rows.
                val category = parentId.getCachedCategory(parentCache)
                // Throws if the provider returns a shade id that was not among the requested keys.
                shadesById[shadeId]!!.forEach { it.shadeCategories().add(category) }
            }
        } finally {
            result.close()
        }
    }

    private fun Long.getCachedCategory(parentCache: MutableMap<Long, ShadeCategory>): ShadeCategory {
        return try {
            // On a miss, Guava runs the Callable and stores the loaded category under this id.
            categoriesById.get(this, Callable { loadCategory(parentCache) })
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Could not find shade category for id $this", e)
        }
    }

    // Parents already read during the current pass are reused; others are loaded without the cache.
    private fun Long.findOrLoadCategory(parentCache: MutableMap<Long, ShadeCategory>): ShadeCategory {
        return parentCache.getOrElse(this) { this.loadCategory(parentCache).also { parentCache[it.id()] = it } }
    }

    private fun Long.loadCategory(parentCache: MutableMap<Long, ShadeCategory>): ShadeCategory {
        val result = getProvider().categoryData(this)
        try {
            // Only the first row is used; no row at all means the id is unknown.
            if (result.moveToNext()) return result.readCategory(parentCache)
            else throw IllegalArgumentException("Could not find shade category : $this")
        } finally {
            result.close()
        }
    }

    /**
     * Column layout: id, catalog id, nullable parent id, name, reference, position, photo style.
     */
    private fun DataResult.readCategory(parentCache: MutableMap<Long, ShadeCategory>): ShadeCategory {
        return ShadeCategory.ShadeCategoryTempData().apply {
            id = asLongOrZero(0)
            catalog = DataLayer.catalogs().getCatalogNow(asLongOrZero(1))
            val parentId = asLongOrNull(2)
            if (parentId !== null) {
                // The parent chain is resolved recursively before this category is built, and each
                // parent is recorded in parentCache by id.
                parent = Optional.of(parentId.findOrLoadCategory(parentCache))
                parentCache[parent.get().id()] = parent.get()
            } else {
                parent = Optional.absent()
            }
            name = asStringOrEmpty(3)
            reference = asStringOrEmpty(4)
            position = asLongOrZero(5)
            val style = asStringOrEmpty(6)
            // A blank style falls back to PARENT_POLICY.
            photoStyle = if (style.isBlank()) PhotoStyle.PARENT_POLICY else PhotoStyle.fromValue(style)
        }.let {
            ShadeCategory(it).also { DataLayer.documentData().fill(it) }
        }
    }

    /**
     * Loads the tree depth-first and replaces this category's children with the set that was read.
     */
    private fun ShadeCategory.loadChildren() {
        val children = mutableSetOf<ShadeCategory>()
        val result = getProvider().categoryData(parentId = this.id())
        // Seeded with this category, so children that name it as parent reuse this instance
        // instead of loading it again.
        val parentCache = mutableMapOf<Long, ShadeCategory>(this.id() to this)
        try {
            while (result.moveToNext()) {
                val child = result.readCategory(parentCache)
                child.loadChildren()
                children += child
            }
        } finally {
            result.close()
        }
        this.setChildren(children)
    }

    /**
     * Runs a shade search with the shade's configuration and relationship, and returns the integer
     * result.
     */
    class ShadeSearchCallable(private val shade: Shade, private val search: ShadeSearch.ShadeSearchOutput) : Callable<Int> {
        override fun call(): Int {
            return DataLayer.shadeData().searchShades(shade.configuration(), search, shade.relationship(), Optional.absent())
        }
    }


    val bannerCategories: List<ShadeCategory>
        get() {
            // An empty result is not remembered, so every later read tries to build the list
            // again.
            if (bannerCategories2.isNotEmpty()) {
                return bannerCategories2
            }
            // An empty setting skips the build; for example "A;B" splits into ["A", "B"].
            ModelConfiguration.bannerCategoriesForChooser.takeIf(String::isNotEmpty)?.let { references ->
                val ary = mutableListOf<String>().apply {
                    addAll(references.split(";"))
                }
                if (ary.isNotEmpty()) {
                    val result = getProvider().categoryData(shadeCategoryRef = ary)
                    try {
                        val parentCache = mutableMapOf<Long, ShadeCategory>()
                        while (result.moveToNext()) {
                            bannerCategories2.add(result.readCategory(parentCache).also { it.loadChildren() })
                        }
                        // Sorts the categories into the order their references have in the
                        // setting.
                        bannerCategories2.sortWith(ReferenceComparator(ary))
                    } finally {
                        result.close()
                    }
                }
                // The chooser is shown only when exactly two banner categories were loaded.
                _ConfigurationViewUsage.BANNER.displayShadeCategoryChooser = bannerCategories2.size == 2
            }
            return bannerCategories2
        }

    /**
     * A reference missing from the list gets index -1 and sorts first; with ["B", "A"], B (index
     * 0) comes before A (index 1).
     */
    class ReferenceComparator(val references: List<String>) : Comparator<ShadeCategory> {
        override fun compare(shadeCategoryA: ShadeCategory, shadeCategoryB: ShadeCategory): Int {
            return references.indexOf(shadeCategoryA.reference()).compareTo(references.indexOf(shadeCategoryB.reference()))
        }
    }
}
