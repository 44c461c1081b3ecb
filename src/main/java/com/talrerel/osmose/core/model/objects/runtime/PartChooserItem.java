package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTheme;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;

/**
 * A line of a part chooser: a section header, a part (accessory or shade), a theme, or the
 * empty choice. Lines sort by section, then headers first, then by their part or theme order.
 */
public class PartChooserItem implements Serializable, Comparable<PartChooserItem> {
    public enum PartChooserItemType {
        HEADER,
        PART_ITEM,
        THEME_ITEM,
        EMPTY
    }

    private final PartChooserItemType type;
    public final int sectionNumber;
    private final BasePart part;
    private final BaseTheme<?> theme;
    private final String text;
    private Optional<PartChooserItem> sectionHeader = Optional.absent();
    /** A header's photo: the part chosen in its section. */
    private Optional<Photo> headerPhoto = Optional.absent();

    private PartChooserItem(final PartChooserItemType type, final int sectionNumber, final BasePart part,
                            final BaseTheme<?> theme, final String text) {
        this.type = type;
        this.sectionNumber = sectionNumber;
        this.part = part;
        this.theme = theme;
        this.text = text;
    }

    /** A header line with its text. */
    public PartChooserItem(final int sectionNumber, final String text) {
        this(PartChooserItemType.HEADER, sectionNumber, null, null, text);
    }

    public PartChooserItem(final int sectionNumber, final BasePart part) {
        this(PartChooserItemType.PART_ITEM, sectionNumber, part, null, part.name());
    }

    public PartChooserItem(final int sectionNumber, final BaseTheme<?> theme) {
        this(PartChooserItemType.THEME_ITEM, sectionNumber, null, theme, theme.name());
    }

    /** The line offering no part in the section. */
    public static PartChooserItem empty(final int sectionNumber) {
        return new PartChooserItem(PartChooserItemType.EMPTY, sectionNumber, null, null, "");
    }

    /** The number of the chooser section the item stands in. */
    public final long sectionNumber() {
        return sectionNumber;
    }

    public final PartChooserItemType type() {
        return type;
    }

    public final BasePart part() {
        return part;
    }

    public final BaseTheme<?> theme() {
        return theme;
    }

    /** The line's part as an item carrying options, if it has such a part. */
    public final Optional<Optionable> asOptionable() {
        if (part instanceof Optionable) {
            return Optional.of((Optionable) part);
        }
        return Optional.absent();
    }

    /** Where the photo of the line's part or theme is shown from (its file, else its URL), if it has one. */
    public final Optional<String> photo() {
        Optional<Photo> photo = headerPhoto;
        if (part != null) {
            photo = part.photo();
        } else if (theme instanceof PhotoableSingle) {
            photo = ((PhotoableSingle) theme).photo();
        }
        if (!photo.isPresent()) {
            return Optional.absent();
        }
        return Optional.fromNullable(FileManager.filePathOrUrl(photo.get().asDocument()));
    }

    public final void setPhoto(final Optional<Photo> photo) {
        headerPhoto = photo;
    }

    public final String text() {
        return text;
    }

    public final Optional<PartChooserItem> sectionHeader() {
        return sectionHeader;
    }

    public final void setSectionHeader(final Optional<PartChooserItem> sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compareTo(final PartChooserItem other) {
        int compare = Integer.compare(sectionNumber, other.sectionNumber);
        if (compare == 0) {
            compare = type.compareTo(other.type);
        }
        if (compare == 0 && part != null) {
            compare = part.compareTo(other.part);
        }
        if (compare == 0 && theme != null) {
            compare = ((BaseTheme) theme).compareTo(other.theme);
        }
        if (compare == 0) {
            compare = ObjectUtils.compare(text, other.text);
        }
        return compare;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof PartChooserItem)) {
            return false;
        }
        final PartChooserItem item = (PartChooserItem) other;
        return type == item.type && sectionNumber == item.sectionNumber && ObjectUtils.equal(part, item.part)
                && ObjectUtils.equal(theme, item.theme) && ObjectUtils.equal(text, item.text);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(ObjectUtils.hash(ObjectUtils.hash(ObjectUtils.hash(0, type), sectionNumber), part), theme);
    }
}
