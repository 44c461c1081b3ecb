package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A surface of a structure or an accessory a shade can be applied on, made of materials of the 3D
 * models.
 */
public class Zone extends BaseTarget {
    private static final char SEPARATOR = ',';

    private final List<String> materialIds;

    public Zone(final ZoneTempData data) {
        super(data);
        materialIds = Collections.unmodifiableList(data.materialIds);
    }

    public final List<String> materialIds() {
        return materialIds;
    }

    /** Reads comma-separated material ids; empty entries are dropped. */
    public static List<String> materialIdsFromString(final String value) {
        return Lists.newArrayList(Splitter.on(SEPARATOR).trimResults().omitEmptyStrings().split(value));
    }

    public static String materialIdsToString(final Collection<String> materialIds) {
        return Joiner.on(SEPARATOR).join(materialIds);
    }

    /** Matches when one of its materials is among the parameters. */
    @Override
    public boolean matches(final List<String> parameters) {
        for (final String materialId : materialIds) {
            if (parameters.contains(materialId)) {
                return true;
            }
        }
        return false;
    }

    /** Matches when one of its materials matches the regular expression. */
    public boolean matches(final String regex) {
        for (final String materialId : materialIds) {
            if (materialId.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected SortingOrder sortingOrder(final ItemSorting itemSorting) {
        return itemSorting.zones;
    }

    /**
     * Maps each zone to the targets of the list naming one of its materials; zones no target
     * names are left out.
     */
    public static Map<Zone, List<PartInstance.PartTarget>> filterOverridableTargets(
            final Collection<Zone> zones, final List<PartInstance.PartTarget> targets) {
        final Map<Zone, List<PartInstance.PartTarget>> result = Maps.newLinkedHashMap();
        for (final Zone zone : zones) {
            for (final PartInstance.PartTarget target : targets) {
                if (zone.materialIds.contains(target.targetForCompatibility())) {
                    List<PartInstance.PartTarget> list = result.get(zone);
                    if (list == null) {
                        list = Lists.newArrayList();
                        result.put(zone, list);
                    }
                    list.add(target);
                }
            }
        }
        return result;
    }

    /**
     * Where a shade goes on this zone of the parent (-1: the structure): at the parent's level, on
     * the given targets or else on all the zone's materials, through the dressing.
     */
    public final List<PartInstance> partInstances(final long dressingId, final long parentInstanceId,
            final List<PartInstance.PartTarget> targets, final Configuration configuration) {
        return Collections.singletonList(PartInstance.from(Optional.<Long>absent(),
                new PartInstance.PartLocation(parentLevel(parentInstanceId, configuration), parentInstanceId,
                        targets != null ? targets : PartInstance.PartTarget.from(materialIds)),
                new PartInstance.PartCompatibility(dressingId, id())));
    }

    public static class ZoneTempData extends TargetTempData {
        public List<String> materialIds = Lists.newArrayList();
    }
}
