package com.talrerel.osmose.android.adapters;

/**
 * The adapter of a category's children. Only what the first commit names of it is written: the
 * kinds of its rows (a child of the category, a footer link, a footer text).
 */
public final class CategoryChildrenAdapter {

    private CategoryChildrenAdapter() {
    }

    public enum ItemType {
        CATEGORY_CHILD,
        FOOTER_LINK,
        FOOTER_TEXT
    }
}
