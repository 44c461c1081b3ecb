/*
 * Builds the recap line that lists a shade's categories. The categories are copied from the shade
 * and sorted on every call, then joined into one comma-separated name, and the first of them
 * supplies the line's photo. Equality looks at the shade alone, and hashing adds the shade to the
 * parent item's hash.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.ShadeCategory;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.util.List;

/**
 * The categories of a shade, shown on their own line next to the shade.
 */
public class ConfigurationViewShadeCategory extends _ConfigurationViewItem {
    final Shade shade;

    public ConfigurationViewShadeCategory(final _ConfigurationViewUsage usage, final Shade shade, final Configuration configuration) {
        super(_ConfigurationViewType.SHADE_CATEGORY, usage, configuration);
        this.shade = shade;
    }

    /**
     * Sorting a copy leaves the shade's own collection in its order. The sort uses the categories'
     * natural order, which decides which category comes first and so whose photo is shown.
     */
    private List<ShadeCategory> categories() {
        final List<ShadeCategory> categories = Lists.newArrayList(shade.shadeCategories());
        java.util.Collections.sort(categories);
        return categories;
    }

    /** The names of the shade's categories, comma separated. */
    public String name(final Usage usage) {
        // For categories sorted as "Oak" then "Pine" the name is "Oak, Pine". A shade with no
        // categories gives an empty text.
        final List<String> names = Lists.newArrayList();
        for (final ShadeCategory category : categories()) {
            names.add(category.name());
        }
        return Joiner.on(", ").join(names);
    }

    public boolean hasPhoto() {
        return photo().isPresent();
    }

    /** The photo of the first category. */
    public Optional<Photo> photo() {
        final List<ShadeCategory> categories = categories();
        // An empty category list gives absent, so hasPhoto is false. Otherwise only the first
        // sorted category's photo counts, even when a later category has one and the first does
        // not.
        return categories.isEmpty() ? Optional.<Photo>absent() : categories.get(0).photo();
    }

    @Override
    protected int compareToInternal(final _ConfigurationViewItem other) {
        return comparePartsAndCategories(usage, this, other);
    }

    @Override
    protected boolean equalsInternal(final _ConfigurationViewItem other) {
        // Compares the shades only, with ObjectUtils.equal. The cast expects other to be a
        // shade-category line.
        return ObjectUtils.equal(shade, ((ConfigurationViewShadeCategory) other).shade);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(super.hashCode(), shade);
    }
}
