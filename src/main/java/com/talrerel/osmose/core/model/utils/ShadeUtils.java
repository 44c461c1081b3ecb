/*
 * Computes which shades to place on a configuration's structure zones and accessory zones.
 * `shadeToReapply` rebuilds, for one accessory, the placed shades that match its stored per-zone
 * preferences. `defaultShades` proposes (placement, shade id) pairs from the theme and from
 * accessory preferences, and can drop pairs the configuration already satisfies. `defaultShadeIds`
 * reduces that result to a set of shade ids.
 */
package com.talrerel.osmose.core.model.utils;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ThemeInstance;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import java.util.List;
import java.util.Set;

public final class ShadeUtils {
    private ShadeUtils() {
    }

    /**
     * Zones with no stored preference are skipped. Every placed shade whose id equals the
     * preference is copied, so two placed shades with that id give two entries for one zone.
     */
    public static List<Shade> shadeToReapply(final Configuration configuration, final Accessory accessory) {
        final List<Shade> shades = Lists.newArrayList();
        for (final Zone untypedTarget : accessory.<Zone>allTargets(Modifiable.ModifiableType.SHADES)) {
            final Optional<Long> itemId = accessory.shadePreferenceOnZone(untypedTarget.id());
            if (!itemId.isPresent()) {
                continue;
            }
            for (final Shade shade : configuration.shades().values()) {
                if (shade.id() != itemId.get()) {
                    continue;
                }
                // The copy takes the accessory's level and relationship id as its parent, but
                // keeps the source shade's targets and compatibility unchanged.
                final Shade reApply = shade.copy(
                        PartInstance.from(
                                Optional.absent(),
                                new PartInstance.PartLocation(
                                        accessory.relationship().location().level,
                                        accessory.relationship().id(),
                                        shade.relationship().location().targets
                                ),
                                new PartInstance.PartCompatibility(
                                        shade.relationship().compatibility().containerId,
                                        shade.relationship().compatibility().targetId
                                )
                        )
                );
                shades.add(reApply);
            }
        }
        return shades;
    }

    public static List<Pair2<PartInstance, Long>> defaultShades(final Configuration configuration, final boolean checkPreferences, final boolean checkExists) {
        final List<Pair2<PartInstance, Long>> shades = Lists.newArrayList();
        final ThemeInstance themeInstance = configuration.themeInstance();
        // Without configurable shades or a dressing id there is nothing to compute, and an empty
        // list is returned.
        if (!configuration.furniture().shadeConfig().isConfigurable || !configuration.furniture().getDressingId().isPresent()) {
            return shades;
        }
        final long dressingId = configuration.furniture().getDressingId().get();

        // Compute shades on structure
        if (configuration.structure() != null) {
            for (final Zone zone : configuration.structure().<Zone>allTargets(Modifiable.ModifiableType.SHADES)) {
                final Optional<Long> themeDefault = themeInstance.itemIdOnTarget(zone.id());
                if (!themeDefault.isPresent()) {
                    continue;
                }
                // Structure shades sit at level 0 with parent -1. Their targets are the zone's
                // materials, and they are compatible with the dressing on that zone.
                final PartInstance themePartInstance = PartInstance.from(
                        Optional.absent(),
                        new PartInstance.PartLocation(
                                0,
                                -1,
                                PartInstance.PartTarget.from(zone.materialIds())
                        ),
                        new PartInstance.PartCompatibility(
                                dressingId,
                                zone.id()
                        )
                );
                // Skipped when the same shade is already in the configuration
                final boolean ifNeeded = !checkExists || configuration.shades().get(themePartInstance) == null || configuration.shades().get(themePartInstance).id() != themeDefault.get();
                // With `checkExists` false, every theme default is returned, even one already
                // applied.
                if (ifNeeded) {
                    shades.add(new Pair2<>(themePartInstance, themeDefault.get()));
                }
            }
        }

        // Compute shades on accessories
        for (final Accessory accessory : configuration.accessories().values()) {
            for (final Zone zone : accessory.<Zone>allTargets(Modifiable.ModifiableType.SHADES)) {
                Optional<Long> shadeId = Optional.absent();
                // The accessory's own preference wins only when `checkPreferences` is set.
                // Otherwise, or when no preference exists, the theme item for the zone is used.
                if (checkPreferences) {
                    shadeId = accessory.shadePreferenceOnZone(zone.id());
                }
                if (!shadeId.isPresent()) {
                    shadeId = themeInstance.itemIdOnTarget(zone.id());
                }
                if (!shadeId.isPresent()) {
                    continue;
                }
                // Unlike structure shades, these take the accessory's level and relationship id as
                // their parent.
                final PartInstance themePartInstance = PartInstance.from(
                        Optional.absent(),
                        new PartInstance.PartLocation(
                                accessory.relationship().location().level,
                                accessory.relationship().id(),
                                PartInstance.PartTarget.from(zone.materialIds())
                        ),
                        new PartInstance.PartCompatibility(
                                dressingId,
                                zone.id()
                        )
                );
                // For example, suppose zone 7 resolves to shade 12. An existing shade with id 12
                // on this placement drops the pair, an existing shade with id 15 keeps it, and an
                // empty placement keeps it.
                final boolean ifNeeded = !checkExists || configuration.shades().get(themePartInstance) == null || configuration.shades().get(themePartInstance).id() != shadeId.get();
                if (ifNeeded) {
                    shades.add(new Pair2<>(themePartInstance, shadeId.get()));
                }
            }
        }
        return shades;
    }

    /**
     * Duplicate ids collapse into one entry, and the placement of each shade is lost.
     */
    public static Set<Long> defaultShadeIds(final Configuration configuration, final boolean checkPreferences, final boolean checkExists) {
        final List<Pair2<PartInstance, Long>> selection = defaultShades(configuration, checkPreferences, checkExists);
        final Set<Long> shadeIds = Sets.newHashSetWithExpectedSize(selection.size());
        for (final Pair2<PartInstance, Long> pair : selection) {
            shadeIds.add(pair.second);
        }
        return shadeIds;
    }
}
