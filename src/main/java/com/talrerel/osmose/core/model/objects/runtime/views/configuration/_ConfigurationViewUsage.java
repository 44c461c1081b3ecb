package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

/**
 * Determines the specific place where {@link _ConfigurationViewItem} are displayed.
 * This impacts these items' fields.
 *
 * @see _ConfigurationViewItem.Usage
 */
public enum _ConfigurationViewUsage {
    /**
     * Flag order is onlyConfigurableParts, sortPartsByTarget, displayShadeCategories,
     * partNamesWithCategories, displayShadeCategoryChooser.
     */
    BANNER(true, true, false, true, true),
    /**
     * Lists every part with furniture and headers, unsorted by target and with no category views.
     */
    CLASSIC(false, false, false, false, false)
    ;

    _ConfigurationViewUsage(boolean onlyconfigurableparts, boolean sortpartsbytarget,
                            boolean displayshadecategories, boolean partnameswithcategories,
                            boolean displayShadeCategoryChooser) {
        this.onlyConfigurableParts = onlyconfigurableparts;
        this.sortPartsByTarget = sortpartsbytarget;
        this.displayShadeCategories = displayshadecategories;
        this.partNamesWithCategories = partnameswithcategories;
        this.displayShadeCategoryChooser = displayShadeCategoryChooser;
    }

    /**
     * When true, the furniture view and headers are left out and only parts whose parent target is
     * present and overridable are listed.
     */
    public final boolean onlyConfigurableParts;
    /** if <code>TRUE</code>, don't mix shades and accessories; shade target and its shadings are displayed next to it (same with accessory) */
    public final boolean sortPartsByTarget;
    /** if <code>FALSE</code>, only shade chooser is displayed; if <code>TRUE</code>, the shades regarding its categories are displayed apart */
    public final boolean displayShadeCategories;
    /** if <code>FALSE</code>, categories are displayed apart ; if <code>TRUE</code>, categories are included in shade name */
    public final boolean partNamesWithCategories;
    /**
     * If <code>false</code>, category chooser button is not displayed next to related parts.
     */
    public boolean displayShadeCategoryChooser;
}
