/*
 * Models the body of a furniture, built from a StructureTempData carrier, holding accessory
 * locations and shade zones in two id-keyed maps plus its model documents. As the root it reports
 * level 0 and no parent location. Target queries pick the locations map for ACCESSORIES and the
 * zones map for SHADES. Catalog and container ids are read through the Configuration set by
 * linkTo, and copy gives a duplicate sharing the same targets and documents.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.util.Pair2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The body of a furniture: the root the accessories and shades of a configuration are placed on,
 * with its assembly locations and zones. Parts on it have the parent instance id -1.
 */
public class Structure implements Modifiable, Serializable {
    /** How the structure stands in the room. */
    public enum Support {
        FLOOR,
        WALL,
        CEILING
    }

    private final long id;
    private final String name;
    private final BigDecimal price;
    private final long catalogId;
    private final String reference;
    private final BigDecimal surface;
    private final ShadeOpacityStyle shadeOpacityStyle;
    private final ShadeRotationStyle shadeRotationStyle;
    private final boolean isRoom;
    private final Support support;
    private final int transformations;
    private final boolean isShelf;
    private final boolean needsShelf;
    /**
     * Both maps start empty. Callers fill them through the map returned by targets, whose value
     * type ? super BaseTarget accepts puts.
     */
    private final Map<Long, BaseTarget> locations = Maps.newHashMap();
    private final Map<Long, BaseTarget> zones = Maps.newHashMap();
    /**
     * Returned as-is by models(), so documents added by callers go straight into this list and
     * affect isParametric.
     */
    private final List<Document> models = Lists.newArrayList();
    /**
     * Stays null until linkTo is called. containerId and catalog check it before any use.
     */
    private Configuration linkedConfig;

    public Structure(final StructureTempData data) {
        id = data.id;
        name = data.name;
        price = data.price;
        catalogId = data.catalogId;
        reference = data.reference;
        surface = data.surface;
        shadeOpacityStyle = data.shadeOpacityStyle;
        shadeRotationStyle = data.shadeRotationStyle;
        isRoom = data.isRoom;
        support = data.support;
        transformations = data.transformations;
        isShelf = data.isShelf;
        needsShelf = data.needsShelf;
    }

    /**
     * The support stored as a flag: 0 floor, 1 wall, 2 ceiling; other values count as floor.
     */
    public static Support supportFromDBFlag(final int flag) {
        // Example: flag 1 indexes values() to WALL and flag 2 to CEILING. A flag of -1 or 3 fails
        // the bounds check, which keeps the array access from throwing, and yields FLOOR.
        return flag >= 0 && flag < Support.values().length ? Support.values()[flag] : Support.FLOOR;
    }

    /** A copy with the same targets and models, not linked to any configuration. */
    public final Structure copy() {
        // Rebuilds through a fresh carrier so that the copy goes through the same constructor as a
        // loaded structure. linkedConfig is not carried over.
        final StructureTempData data = new StructureTempData();
        data.id = id;
        data.name = name;
        data.price = price;
        data.catalogId = catalogId;
        data.reference = reference;
        data.surface = surface;
        data.shadeOpacityStyle = shadeOpacityStyle;
        data.shadeRotationStyle = shadeRotationStyle;
        data.isRoom = isRoom;
        data.support = support;
        data.transformations = transformations;
        data.isShelf = isShelf;
        data.needsShelf = needsShelf;
        final Structure copy = new Structure(data);
        // The maps and the list are new containers, but putAll and addAll copy references. The
        // BaseTarget and Document objects are therefore shared with the original, and changes to
        // them show in both.
        copy.locations.putAll(locations);
        copy.zones.putAll(zones);
        copy.models.addAll(models);
        return copy;
    }

    public final void linkTo(final Configuration configuration) {
        linkedConfig = configuration;
    }

    public final long id() {
        return id;
    }

    public final String name() {
        return name;
    }

    public final BigDecimal price() {
        return price;
    }

    public final String getReference() {
        return reference;
    }

    @Override
    public String rawReference() {
        return reference;
    }

    public final BigDecimal surface() {
        return surface;
    }

    public final ShadeOpacityStyle shadeOpacityStyle() {
        return shadeOpacityStyle;
    }

    public final ShadeRotationStyle shadeRotationStyle() {
        return shadeRotationStyle;
    }

    public final boolean isRoom() {
        return isRoom;
    }

    /** A parametric structure is built from its "param" model documents. */
    public final boolean isParametric() {
        // Delegates to models(format), so the answer changes whenever a "param" document is added
        // to the models list.
        return !models("param").isEmpty();
    }

    public final Support support() {
        return support;
    }

    public final int transformationFlag() {
        return transformations;
    }

    public final boolean isShelf() {
        return isShelf;
    }

    public final boolean needsShelf() {
        return needsShelf;
    }

    @Override
    public long level() {
        // Level 0 marks the root of the configuration's part hierarchy.
        return 0;
    }

    @Override
    public long idAsParent() {
        return -1;
    }

    @Override
    public Map<Long, ? super BaseTarget> targets(final ModifiableType type) {
        // Only ACCESSORIES and SHADES have targets. Any other type gets an empty immutable map, so
        // a put through it throws UnsupportedOperationException.
        switch (type) {
            case ACCESSORIES:
                return locations;
            case SHADES:
                return zones;
            default:
                return Collections.<Long, BaseTarget>emptyMap();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BaseTarget> Collection<T> allTargets(final ModifiableType type) {
        switch (type) {
            case ACCESSORIES:
                // The cast is unchecked, so the caller's T must match the stored targets. values()
                // is a live view, so later puts into the map show up in the returned collection.
                return (Collection<T>) locations.values();
            case SHADES:
                return (Collection<T>) zones.values();
            default:
                return Collections.emptyList();
        }
    }

    @Override
    public <T extends BaseTarget> Collection<T> overridableTargets(final ModifiableType type, final String... terms) {
        // Unlike targets and allTargets, this sends every type other than ACCESSORIES to the zones
        // map rather than to an empty result. The same holds for filteredTargets below.
        return BaseTarget.overridableTargets(type == ModifiableType.ACCESSORIES ? locations : zones, terms);
    }

    @Override
    public <T extends BaseTarget> Collection<T> filteredTargets(final ModifiableType type, final String... terms) {
        return BaseTarget.targets(type == ModifiableType.ACCESSORIES ? locations : zones, terms);
    }

    @Override
    public Optional<Long> containerId(final ModifiableType type) {
        // Absent when no configuration is linked or the linked one has no furniture. Otherwise
        // ACCESSORIES reads the furniture's assembly id, and every other type reads its dressing
        // id.
        if (linkedConfig == null || !linkedConfig.hasFurniture()) {
            return Optional.absent();
        }
        return type == ModifiableType.ACCESSORIES
                ? linkedConfig.furniture().assemblyId()
                : linkedConfig.furniture().getDressingId();
    }

    @Override
    public Optional<AssemblyLocation> parentLocation() {
        return Optional.absent();
    }

    @Override
    public Catalog catalog() {
        // Null in the same two cases where containerId returns absent, so callers must check for
        // null here.
        return linkedConfig == null || !linkedConfig.hasFurniture() ? null : linkedConfig.furniture().catalog();
    }

    @Override
    public List<Document> models() {
        return models;
    }

    @Override
    public List<Document> models(final String format) {
        // Filters the models list by format through Document.documentsFor. isParametric relies on
        // this with "param".
        return Document.documentsFor(models, format);
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        // Files are keyed by the "structure" tag plus the id.
        return new Pair2<>("structure", id);
    }

    @Override
    public String toString() {
        // Example: reference "R1" with id 42 gives "Structure R1 (42)".
        return "Structure " + reference + " (" + id + ")";
    }

    /**
     * Defaults apply when the loader leaves a field unset: zero price and surface, empty name and
     * reference, DEACTIVATED shade styles, FLOOR support, and false and 0 for the flags. A new
     * Structure therefore has no null in these fields unless one is assigned.
     */
    public static class StructureTempData {
        public long id;
        public String name = "";
        public BigDecimal price = BigDecimal.ZERO;
        public long catalogId;
        public String reference = "";
        public BigDecimal surface = BigDecimal.ZERO;
        public ShadeOpacityStyle shadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED;
        public ShadeRotationStyle shadeRotationStyle = ShadeRotationStyle.DEACTIVATED;
        public boolean isRoom;
        public Support support = Support.FLOOR;
        public int transformations;
        public boolean isShelf;
        public boolean needsShelf;
    }
}
