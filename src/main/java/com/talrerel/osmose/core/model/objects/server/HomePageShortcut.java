/*
 * Describes a home page tile, built from a HomepageShortcutTempData carrier. The nullable
 * homepageId and categoryId and the itemRef string carry the tile's target, read according to
 * shortcutType. The photo starts absent and is attached later through setPhoto. getFileableInfo
 * keys the tile's files by the "homepage_shortcut" tag plus the id.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.enums.PhotoStyle;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.util.Pair2;

import java.io.Serializable;

/**
 * A tile of a home page leading to a category, a furniture, another page or a tool.
 */
public class HomePageShortcut implements PhotoableSingle, Serializable {
    public enum ShortcutType {
        AR,
        CATEGORY,
        EXTERNAL_CATEGORY,
        FURNITURE,
        NEXT_PAGE,
        QR_CODES,
        WHITEPAGE
    }

    private final long id;
    private final String title;
    private final String subtitle;
    private final PhotoStyle photoStyle;
    /**
     * Boxed so that a missing target stays null here rather than using 0 as a marker. The
     * accessors turn null into an absent Optional through Optional.fromNullable.
     */
    private final Long homepageId;
    private final Long categoryId;
    private final String itemRef;
    private final ShortcutType shortcutType;
    /**
     * Unlike the other fields, this one is mutable so the photo can be attached after
     * construction. It stays absent until setPhoto is called.
     */
    private Optional<Photo> photo = Optional.absent();

    public HomePageShortcut(final HomepageShortcutTempData data) {
        id = data.id;
        title = data.title;
        subtitle = data.subtitle;
        photoStyle = data.photoStyle;
        homepageId = data.homepageId;
        categoryId = data.categoryId;
        itemRef = data.itemRef;
        shortcutType = data.shortcutType;
    }

    public final long id() {
        return id;
    }

    public final String title() {
        return title;
    }

    public final String subtitle() {
        return subtitle;
    }

    public final PhotoStyle photoStyle() {
        return photoStyle;
    }

    public final Optional<Long> homepageId() {
        return Optional.fromNullable(homepageId);
    }

    /** The category, or the furniture for a FURNITURE shortcut. */
    public final Optional<Long> categoryId() {
        return Optional.fromNullable(categoryId);
    }

    /** The reference of the external category. */
    public final String itemRef() {
        return itemRef;
    }

    public final ShortcutType shortcutType() {
        return shortcutType;
    }

    @Override
    public Optional<Photo> photo() {
        return photo;
    }

    @Override
    public void setPhoto(final Optional<Photo> photo) {
        this.photo = photo;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        // Pairs the fixed tag with the shortcut id. Two shortcuts therefore share file info only
        // when their ids match.
        return new Pair2<>("homepage_shortcut", id);
    }

    /**
     * Defaults apply to any field the loader leaves unset: empty strings for title, subtitle and
     * itemRef, FIT_CENTER for the photo style and CATEGORY for the type. homepageId and categoryId
     * stay null, so their accessors report absent.
     */
    public static class HomepageShortcutTempData {
        public long id;
        public String title = "";
        public String subtitle = "";
        public PhotoStyle photoStyle = PhotoStyle.FIT_CENTER;
        public Long homepageId;
        public Long categoryId;
        public String itemRef = "";
        public ShortcutType shortcutType = ShortcutType.CATEGORY;
    }
}
