/*
 * Tracks a theme applied to a configuration: the current theme, the last loaded and last fully
 * loaded themes, and a map from target id to the ThemeItem placed there. loadFrom fills the map
 * from a theme's links, and endLoadingFor then marks that theme fully loaded. applyPart and
 * clearTarget update the map as parts are placed or removed on auto-add targets, and drop the
 * current theme when the placed items change. Every change of current theme goes through
 * setCurrentTheme, which links the theme to linkedConfiguration and mirrors plain Theme instances
 * onto linkedConfiguration.ecolix(). Subclasses supply copyOf and hasThemeWithPrice.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.BaseTheme;
import com.talrerel.osmose.core.model.objects.server.BaseThemeLinks;
import com.talrerel.osmose.core.model.objects.server.Theme;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseThemeInstance<T extends BaseTheme<? extends BaseThemeLinks>> implements Serializable {
    /**
     * Assigned only in the constructor and in setCurrentTheme, so the ecolix mirror always follows
     * it.
     */
    private Optional<T> theme;
    private Optional<T> lastLoadedTheme;
    private Optional<T> lastFullyLoadedTheme;
    /**
     * Keyed by target id. Being a ConcurrentHashMap, it rejects null keys and null values.
     */
    private final Map<Long, ThemeItem> itemForTarget;
    /**
     * applyPart returns false when this is null.
     */
    private final Configuration linkedConfiguration;

    public BaseThemeInstance(final Configuration linkedConfiguration) {
        lastLoadedTheme = Optional.absent();
        lastFullyLoadedTheme = Optional.absent();
        theme = Optional.absent();
        itemForTarget = new ConcurrentHashMap<>();
        this.linkedConfiguration = linkedConfiguration;
    }

    public final void copyIn(final BaseThemeInstance<T> copy, final Configuration newLinkedConfiguration) {
        // reset(true) empties the copy's map as well as its three themes, so after the putAll
        // below the copy holds exactly this instance's entries.
        copy.reset(true);
        copy.setCurrentTheme(copyOf(theme));
        // The copied theme is placed with setCurrentTheme, and each copied theme is then linked
        // to newLinkedConfiguration; this instance's themes keep their own link.
        if (copy.theme.isPresent()) copy.theme.get().linkTo(newLinkedConfiguration);
        copy.lastLoadedTheme = copyOf(lastLoadedTheme);
        if (copy.lastLoadedTheme.isPresent()) copy.lastLoadedTheme.get().linkTo(newLinkedConfiguration);
        copy.lastFullyLoadedTheme = copyOf(lastFullyLoadedTheme);
        if (copy.lastFullyLoadedTheme.isPresent()) copy.lastFullyLoadedTheme.get().linkTo(newLinkedConfiguration);
        // The ThemeItem references are shared between the two maps, not copied.
        copy.itemForTarget.putAll(itemForTarget);
    }

    public final Optional<T> theme() {
        return theme;
    }

    public final Optional<T> lastLoadedTheme() {
        return lastLoadedTheme;
    }

    public final Optional<T> lastFullyLoadedTheme() {
        return lastFullyLoadedTheme;
    }

    public final Optional<ThemeItem> itemOnTarget(final long targetId) {
        return Optional.fromNullable(itemForTarget.get(targetId));
    }

    /**
     * Absent when no item is recorded for the target.
     */
    public final Optional<Long> itemIdOnTarget(final long targetId) {
        return itemOnTarget(targetId).transform(new ThemeItemToId());
    }

    /**
     * Returns true only when the furniture instance and target both exist and the target auto adds
     * on theme; in that case the part's item is always recorded. ThemeItem equality compares ids
     * only, so the theme survives only when the same item id is already on the target. Example:
     * target 7 holds item 12; applying part 12 keeps the theme, while part 15 drops it and stores
     * 15.
     */
    public final boolean applyPart(final FurniturePart part) {
        if (linkedConfiguration == null) return false;
        // The parent id from the part's location is the furniture instance id looked up in the
        // configuration.
        final long furnitureId = part.relationship().location().parentId;
        final long targetId = part.relationship().compatibility().targetId;
        final Modifiable modifiable = linkedConfiguration.modifiableForInstanceId(furnitureId, false);
        if (modifiable == null) return false;
        // Accessory parts are looked up among ACCESSORIES targets; every other part type is looked
        // up among SHADES.
        final BaseTarget target = (BaseTarget) modifiable.targets(
            part.partType().equals(ModelType.accessory)
                ? Modifiable.ModifiableType.ACCESSORIES
                : Modifiable.ModifiableType.SHADES
        ).get(targetId);
        if (target == null) return false;
        if (target.autoAddOnTheme()) {
            final ThemeItem themeItem = ThemeItem.of(part);
            final Optional<ThemeItem> item = itemOnTarget(targetId);
            // A missing or different item means the theme no longer matches what is placed, so it
            // is dropped before the new item is stored.
            if (!item.isPresent() || !item.get().equals(themeItem)) {
                setCurrentTheme(Optional.absent());
            }

            itemForTarget.put(targetId, themeItem);
            return true;
        }

        return false;
    }

    /**
     * Removes the item on the part's target when that target auto adds on theme, and drops the
     * current theme whenever the target held an item. The target is looked up among the targets
     * of the given type.
     */
    public final void clearTarget(final Modifiable.ModifiableType type, final PartInstance part) {
        final long targetId = part.compatibility().targetId;
        final long furnitureId = part.location().parentId;
        Configuration configuration = linkedConfiguration;
        final Modifiable modifiable = configuration.modifiableForInstanceId(furnitureId, false);
        BaseTarget target;
        if (modifiable != null) {
            target = (BaseTarget) modifiable.targets(type).get(targetId);
        } else {
            target = null;
        }

        final ThemeItem themeItem;
        if (target != null && target.autoAddOnTheme()) {
            themeItem = itemForTarget.remove(targetId);
        } else {
            // The entry is left in the map here, yet its presence still clears the current theme
            // below.
            themeItem = itemForTarget.get(targetId);
        }

        if (themeItem != null) {
            // Set through setCurrentTheme, so the current theme on
            // linkedConfiguration.ecolix() is cleared as well.
            setCurrentTheme(Optional.absent());
        }
    }

    /**
     * After this call all three theme fields hold the same theme.
     */
    public final void loadAtInitialization(final T theme) {
        loadFrom(theme);
        endLoadingFor(theme);
    }

    /**
     * theme must be non-null, because links() is called on it. The map is not cleared first: a
     * link overwrites the entry for its target, and entries for targets without a link are kept.
     */
    public final void loadFrom(final T theme) {
        setCurrentTheme(Optional.fromNullable(theme));
        lastLoadedTheme = Optional.fromNullable(theme);
        for (final BaseThemeLinks link : theme.links()) {
            itemForTarget.put(link.targetId(), ThemeItem.of(link));
        }
    }

    /**
     * Only the fully loaded marker changes, so between loadFrom and this call lastLoadedTheme and
     * lastFullyLoadedTheme can differ.
     */
    public final void endLoadingFor(final T theme) {
        lastFullyLoadedTheme = Optional.fromNullable(theme);
    }

    /**
     * The map is cleared only when the flag is true; with false the target items survive while all
     * three themes become absent.
     */
    public final void reset(boolean retainAssemblyPoints) {
        setCurrentTheme(Optional.absent());
        lastLoadedTheme = Optional.absent();
        lastFullyLoadedTheme = Optional.absent();
        if (retainAssemblyPoints) {
            itemForTarget.clear();
        }
    }

    /**
     * The old theme is cleared from ecolix before the new one is stored. The exact-class test
     * means subclasses of Theme are never mirrored onto ecolix, and the unchecked cast is reached
     * only when the class is exactly Theme.
     */
    private void setCurrentTheme(final Optional<T> newTheme) {
        if (theme.isPresent() && theme.get().getClass() == Theme.class) {
            linkedConfiguration.ecolix().setCurrentTheme(Optional.absent());
        }

        theme = newTheme;
        if (theme.isPresent()) {
            theme.get().linkTo(linkedConfiguration);
            if (theme.get().getClass() == Theme.class) {
                linkedConfiguration.ecolix().setCurrentTheme((Optional<Theme>) theme);
            }
        }
    }

    public abstract boolean hasThemeWithPrice();

    protected abstract Optional<T> copyOf(final Optional<T> original);

    /**
     * lastFullyLoadedTheme and linkedConfiguration are left out. Map entries compare through
     * ThemeItem.equals, so items are matched by id alone.
     */
    @Override
    public boolean equals(final Object object) {
        if (object == null || object.getClass() != getClass()) return false;
        else {
            final BaseThemeInstance<?> otherThemeInstance = (BaseThemeInstance<?>) object;
            return ObjectUtils.equal((Object) theme, (Object) otherThemeInstance.theme)
                    && ObjectUtils.equal((Object) lastLoadedTheme, (Object) otherThemeInstance.lastLoadedTheme)
                    && ObjectUtils.equal(itemForTarget, otherThemeInstance.itemForTarget);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        int hashCode = 0;
        hashCode = ObjectUtils.hash(hashCode, theme);
        hashCode = ObjectUtils.hash(hashCode, lastLoadedTheme);
        hashCode = ObjectUtils.hash(hashCode, itemForTarget);

        return hashCode;
    }

    /**
     * Value recorded for the item on a target. Equality and hash use itemId only, so two items
     * with the same id but different references, categories or family count as equal.
     */
    public static final class ThemeItem implements Serializable {
        private final long itemId;
        private final boolean hasIncrementalAnchorId;
        private final String itemRawReference;
        private final List<String> itemCategories;
        private final String itemFamily;

        /**
         * Used for part types other than accessory and shade: categories start as an empty list
         * and family is null.
         */
        private ThemeItem(final long itemId,
                          final boolean hasIncrementalAnchorId,
                          final String itemRawReference) {
            this(
                    itemId,
                    hasIncrementalAnchorId,
                    itemRawReference,
                    Lists.newArrayList(),
                    null
            );
        }

        private ThemeItem(final long itemId,
                          final boolean hasIncrementalAnchorId,
                          final String itemRawReference,
                          final List<String> itemCategories,
                          final String itemFamily) {
            this.itemId = itemId;
            this.hasIncrementalAnchorId = hasIncrementalAnchorId;
            this.itemRawReference = itemRawReference;
            this.itemCategories = itemCategories;
            this.itemFamily = itemFamily;
        }

        public final long id() {
            return itemId;
        }

        public final String rawReference() {
            return itemRawReference;
        }

        public final boolean hasIncrementalAnchorId() {
            return hasIncrementalAnchorId;
        }

        public final List<String> categories() {
            return itemCategories;
        }

        public final String family() {
            return itemFamily;
        }

        @Override
        public final boolean equals(final Object object) {
            return object != null && object.getClass() == getClass() && ((ThemeItem) object).id() == id();
        }

        @Override public final int hashCode() {
            // The cast keeps the low 32 bits, so ids that differ only above them collide; equals
            // still tells them apart.
            return (int) itemId;
        }

        /**
         * Accessories are cast to Accessory to read hasIncrementalAnchorId, and shades always get
         * false. For both, an absent family is stored as an empty string.
         */
        public static ThemeItem of(final FurniturePart furniture) {
            switch (furniture.partType()) {
                case accessory:
                    return new ThemeItem(
                            furniture.id(),
                            ((Accessory) furniture).hasIncrementalAnchorId(),
                            furniture.rawReference(),
                            furniture.categories(),
                            furniture.family().or("")
                    );

                case shade:
                    return new ThemeItem(
                            furniture.id(),
                            false,
                            furniture.rawReference(),
                            furniture.categories(),
                            furniture.family().or("")
                    );

                default:
                    return new ThemeItem(
                            furniture.id(),
                            false,
                            furniture.rawReference()
                    );
            }
        }

        /**
         * Builds the item from a theme link, so loaded items carry the link's anchor flag,
         * reference, categories and family, with an absent family stored as an empty string.
         */
        public static ThemeItem of(final BaseThemeLinks themeLink) {
            return new ThemeItem(
                    themeLink.itemId(),
                    themeLink.hasIncrementalAnchorId(),
                    themeLink.itemReference(),
                    themeLink.itemCategories(),
                    themeLink.itemFamily().or("")
            );
        }
    }

    /**
     * Maps an item to its itemId; itemIdOnTarget uses it through Optional.transform.
     */
    static final class ThemeItemToId implements Function<ThemeItem, Long>, Serializable {
        private ThemeItemToId() { }

        @Override
        public final Long apply(final BaseThemeInstance.ThemeItem themeItem) {
            return themeItem.itemId;
        }
    }
}
