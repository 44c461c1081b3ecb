/*
 * Describes a place where accessories attach, built from a LocationTempData that adds tabs, tags
 * and removal and rotation flags to the base target data. It matches request parameters by its
 * internal id and sorts with the catalog's assembly-location order. It turns a placement request
 * into a single PartInstance one level below its parent. filterOverridableTargets groups the given
 * part targets under the locations whose internal ids they name.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A place of a structure or an accessory where an accessory can be attached, known in the 3D
 * models by its internal id.
 */
public class AssemblyLocation extends BaseTarget {
    private final Optional<String> zonesGuidance;
    private final Optional<String> locationTab;
    private final Optional<String> zonesTab;
    private final String internalId;
    private final AssemblyTags tags;
    private final boolean removable;
    private final boolean rotatable;
    private final boolean allowParentRotation;
    private final boolean allowShadePanel;

    public AssemblyLocation(final LocationTempData data) {
        super(data);
        zonesGuidance = data.zonesGuidance;
        locationTab = data.locationTab;
        zonesTab = data.zonesTab;
        internalId = data.internalId;
        tags = data.tags;
        removable = data.removable;
        rotatable = data.rotatable;
        allowParentRotation = data.allowParentRotation;
        allowShadePanel = data.allowShadePanel;
    }

    public final String internalId() {
        return internalId;
    }

    public final AssemblyTags tags() {
        return tags;
    }

    public final Optional<String> zonesGuidance() {
        return zonesGuidance;
    }

    public final Optional<String> locationTab() {
        return locationTab;
    }

    public final Optional<String> zonesTab() {
        return zonesTab;
    }

    @Override
    public boolean isRemovable() {
        return removable;
    }

    public final boolean rotatable() {
        return rotatable;
    }

    public final boolean allowParentRotation() {
        return allowParentRotation;
    }

    public final boolean allowShadePanel() {
        return allowShadePanel;
    }

    /** Matches when one of the parameters is its internal id. */
    @Override
    public boolean matches(final List<String> parameters) {
        // List.contains uses equals, so the match is exact and case-sensitive.
        return parameters.contains(internalId);
    }

    @Override
    protected SortingOrder sortingOrder(final ItemSorting itemSorting) {
        return itemSorting.assemblyLocations;
    }

    /**
     * Maps each location to the targets of the list that name it by internal id; locations no
     * target names are left out.
     */
    public static Map<AssemblyLocation, List<PartInstance.PartTarget>> filterOverridableTargets(
            final Collection<AssemblyLocation> locations, final List<PartInstance.PartTarget> targets) {
        // The linked map keeps locations in the order the collection yields them, and each list
        // keeps targets in input order. With L1 "a", L2 "b" and targets t1→"a", t2→"b", t3→"a",
        // the result is {L1:[t1,t3], L2:[t2]}. Two locations sharing an internal id would each get
        // the same targets.
        final Map<AssemblyLocation, List<PartInstance.PartTarget>> result = Maps.newLinkedHashMap();
        for (final AssemblyLocation location : locations) {
            for (final PartInstance.PartTarget target : targets) {
                // Checks every target against every location, so the cost grows with locations
                // times targets.
                if (target.targetForCompatibility().equals(location.internalId())) {
                    List<PartInstance.PartTarget> list = result.get(location);
                    // A list is created only when a location's first target appears. This is why
                    // locations with no matching target never enter the map.
                    if (list == null) {
                        list = new java.util.ArrayList<>();
                        result.put(location, list);
                    }
                    list.add(target);
                }
            }
        }
        return result;
    }

    /**
     * Where an accessory goes on this location of the parent (-1: the structure): one level below
     * the parent, on the given targets or else on the location's internal id, through the assembly.
     */
    public final List<PartInstance> partInstances(final long assemblyId, final long parentInstanceId,
            final List<PartInstance.PartTarget> targets, final Configuration configuration) {
        // If the parent is at level 2, the accessory goes to level 3. A null targets list falls
        // back to one target built from the internal id, while an empty list is kept as given.
        // Compatibility pairs the assembly id with this location's id, and the instance id is left
        // absent. The returned singleton list cannot be modified.
        return Collections.singletonList(PartInstance.from(Optional.<Long>absent(),
                new PartInstance.PartLocation(parentLevel(parentInstanceId, configuration) + 1, parentInstanceId,
                        targets != null ? targets : PartInstance.PartTarget.fromAsList(false, internalId)),
                new PartInstance.PartCompatibility(assemblyId, id())));
    }

    /**
     * By default there are no tabs and no guidance, the internal id is empty, the tag set is
     * empty, and every flag is false.
     */
    public static class LocationTempData extends TargetTempData {
        public Optional<String> zonesGuidance = Optional.absent();
        public Optional<String> locationTab = Optional.absent();
        public Optional<String> zonesTab = Optional.absent();
        public String internalId = "";
        public AssemblyTags tags = AssemblyTags.tagsFromString("");
        public boolean removable;
        public boolean rotatable;
        public boolean allowParentRotation;
        public boolean allowShadePanel;
    }
}
