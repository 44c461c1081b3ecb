/*
 * Models a recap line that lets the user pick one of two shade categories for a shade. Only the
 * selected category can change. The name and photo shown come from the selected category, and the
 * title comes from the shade. Ordering uses the shared part-and-category comparison. Equality and
 * hashing use the shade and the selected category, but not the two offered categories.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.ShadeCategory;
import com.talrerel.osmose.core.utils.ObjectUtils;

/**
 * A choice between two shade categories for a shade, one of them selected.
 */
public class ConfigurationViewCategoryChooser extends _ConfigurationViewItem {
    final Shade shade;
    private final ShadeCategory firstCategory;
    private final ShadeCategory secondCategory;
    /**
     * Nothing checks this against the two offered categories. Changing it also changes the results
     * of equals and hashCode.
     */
    private ShadeCategory selectedCategory;

    public ConfigurationViewCategoryChooser(final _ConfigurationViewUsage usage, final Configuration configuration,
                                            final Shade shade, final ShadeCategory firstCategory,
                                            final ShadeCategory secondCategory, final ShadeCategory selectedCategory) {
        super(_ConfigurationViewType.SHADE_CATEGORY_CHOOSER, usage, configuration);
        this.shade = shade;
        this.firstCategory = firstCategory;
        this.secondCategory = secondCategory;
        this.selectedCategory = selectedCategory;
    }

    public final Shade shade() {
        return shade;
    }

    public final ShadeCategory getFirstCategory() {
        return firstCategory;
    }

    public final ShadeCategory getSecondCategory() {
        return secondCategory;
    }

    public final ShadeCategory getSelectedCategory() {
        return selectedCategory;
    }

    public final void setSelectedCategory(final ShadeCategory selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    /** The selected category's name. */
    public String name() {
        return selectedCategory.name();
    }

    /** The name of the shade the choice is for. */
    public String title() {
        return shade.name();
    }

    public boolean hasPhoto() {
        return photo().isPresent();
    }

    /**
     * Follows the current selection, so after setSelectedCategory both hasPhoto and photo reflect
     * the new category.
     */
    public Optional<Photo> photo() {
        return selectedCategory.photo();
    }

    @Override
    protected int compareToInternal(final _ConfigurationViewItem other) {
        // Passes this item's usage to comparePartsAndCategories, so choosers sort among part and
        // category lines by that shared rule.
        return comparePartsAndCategories(usage, this, other);
    }

    @Override
    protected boolean equalsInternal(final _ConfigurationViewItem other) {
        final ConfigurationViewCategoryChooser chooser = (ConfigurationViewCategoryChooser) other;
        return ObjectUtils.equal(shade, chooser.shade) && ObjectUtils.equal(selectedCategory, chooser.selectedCategory);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the shade and the selected category, the same fields
        // equalsInternal compares.
        return ObjectUtils.hash(ObjectUtils.hash(super.hashCode(), shade), selectedCategory);
    }
}
