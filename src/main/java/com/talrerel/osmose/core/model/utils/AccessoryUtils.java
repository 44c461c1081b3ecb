/*
 * Computes the accessories to show by default when moving from a before configuration to an after
 * configuration, level by level down the accessory tree. `defaultAccessories` first copies shade
 * preferences onto the new parent accessories, then hands pairs of (accessory, id used to find its
 * old children) to the recursive internal method. For each parent, that method frees a map of
 * target locations and fills them in a fixed order: old children on the same target, then old
 * children on a guessed compatible target, then theme items. Each result is stored as displayed in
 * the after configuration and passed to the consumer. The results then serve as parents for the
 * next level.
 */
package com.talrerel.osmose.core.model.utils;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.common.functions.AccessoriesConsumer;
import com.talrerel.osmose.core.common.functions.AccessoryMatcher;
import com.talrerel.osmose.core.tools.interfaces.BiFunction;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccessoryUtils {
    private AccessoryUtils() {
    }

    /**
     * Mutates the given accessories by copying shade preferences onto them. The returned list
     * holds the defaults of every level below these accessories, not the accessories themselves.
     */
    public static List<Accessory> defaultAccessories(
            final Configuration beforeConfiguration,
            final Configuration afterConfiguration,
            final Collection<Accessory> accessories,
            final boolean checkParent,
            final AccessoryMatcher<Configuration, Long, Optional<Long>, PartInstance.PartLocation, PartInstance.PartCompatibility, Optional<Accessory>> sameThemeItemOnAccessoryFunction,
            final BiFunction<Long, PartInstance, Boolean> compatibilityCheckFunction,
            final AccessoriesConsumer<List<Accessory>, Catalog> sameItemAccessoryConsumer
    ) {
        final Collection<Pair2<Accessory, Long>> pairs = Lists.newArrayListWithCapacity(accessories.size());
        for (final Accessory accessory : accessories) {
            pairs.add(new Pair2<>(
                    accessory,
                    accessory.relationship().id()
            ));
            // A before accessory counts as the same one when it hangs on the same parent id and
            // has the same compatibility target id.
            for (final Accessory beforeAccessory : beforeConfiguration.accessoriesOnParent(accessory.relationship().location().parentId)) {
                if (beforeAccessory.relationship().compatibility().targetId == accessory.relationship().compatibility().targetId) {
                    accessory.copyShadePreferencesFrom(beforeAccessory);
                }
            }
        }
        // Approximate matching is switched on or off globally through `Model.controller()`, not by
        // the caller.
        return defaultAccessoriesInternal(
                beforeConfiguration,
                afterConfiguration,
                pairs, checkParent, Model.controller().enableApproximativeAccessoryMatching(),
                sameThemeItemOnAccessoryFunction,
                compatibilityCheckFunction,
                sameItemAccessoryConsumer
        );
    }

    /**
     * Each pair's second value is the key used to find that parent's old children in
     * `beforeConfiguration`. At the top level this is the parent's relationship id. On recursion
     * it is the old relationship id for carried-over accessories, or the new id for theme items.
     */
    @SuppressWarnings("OverlyLongMethod")
    private static List<Accessory> defaultAccessoriesInternal(
            final Configuration beforeConfiguration,
            final Configuration afterConfiguration,
            final Collection<Pair2<Accessory, Long>> accessoriesAltIds,
            final boolean checkParent, final boolean isTryGuessCompatible,
            final AccessoryMatcher<Configuration, Long, Optional<Long>, PartInstance.PartLocation, PartInstance.PartCompatibility, Optional<Accessory>> sameThemeItemOnAccessoryFunction,
            final BiFunction<Long, PartInstance, Boolean> compatibilityCheckFunction,
            final AccessoriesConsumer<List<Accessory>, Catalog> sameItemAccessoryConsumer
    ) {
        final List<Pair2<Accessory, Long>> defaults = Lists.newArrayList();
        // A non-configurable furniture yields an empty list, which also ends the recursion at
        // every level.
        if (!afterConfiguration.furniture().accessoryConfig().isConfigurable) {
            return Lists.newArrayList();
        }
        // Reused for each parent and cleared at the start of each loop pass. It holds old children
        // that found no target with the same id.
        final Set<Accessory> remaining = Sets.newHashSet();
        for (final Pair2<Accessory, Long> accessoryPair : accessoriesAltIds) {
            remaining.clear();

            final Accessory accessory = accessoryPair.first;
            final long accessoryId = accessoryPair.second;
            // Targets are removed as they are taken, so each target of a parent receives at most
            // one default within a call.
            final Map<Long, AssemblyLocation> availableTargets = Maps.newHashMap();
            for (final AssemblyLocation targetLocation : accessory.<AssemblyLocation>allTargets(Modifiable.ModifiableType.ACCESSORIES)) {
                availableTargets.put(targetLocation.id(), targetLocation);
            }
            // When `checkParent` is true, old children are never carried over, and only theme
            // items fill the targets.
            if (!checkParent) {
                for (final Accessory old : beforeConfiguration.accessoriesOnParent(accessoryId)) {
                    final long oldTargetId = old.relationship().compatibility().targetId;
                    if (availableTargets.containsKey(oldTargetId)) {
                        // The copy sits one level below the new parent, keeps its old targets, and
                        // becomes compatible with the after furniture's assembly. `assemblyId()`
                        // is read with `get()`, so it must be present.
                        final Accessory recomposed = old.copy(
                                PartInstance.from(
                                        Optional.absent(),
                                        new PartInstance.PartLocation(
                                                accessory.relationship().location().level + 1,
                                                accessory.relationship().id(),
                                                old.relationship().location().targets
                                        ),
                                        new PartInstance.PartCompatibility(
                                                afterConfiguration.furniture().assemblyId().get(),
                                                oldTargetId
                                        )
                                )
                        );
                        availableTargets.remove(oldTargetId);
                        recomposed.copyShadePreferencesFrom(old);
                        defaults.add(new Pair2<>(
                                recomposed,
                                old.relationship().id()
                        ));
                    } else {
                        // For example, an old child on target 5 whose new parent has no target 5
                        // ends up here and may be guessed a place below.
                        remaining.add(old);
                    }
                }
                if (isTryGuessCompatible) {
                    for (final Accessory old : remaining) {
                        // Only targets not taken by an exact match are offered, and the first
                        // returned location is used. `remaining` is a hash set, so when two old
                        // children compete for one target, which one wins follows set iteration
                        // order.
                        final List<AssemblyLocation> matchedTarget = old.bestCompatibleLocations(availableTargets.values(), old.parentTarget(), isTryGuessCompatible);
                        if (matchedTarget.isEmpty()) {
                            continue;
                        }
                        final AssemblyLocation selectedTarget = matchedTarget.get(0);
                        final PartInstance partInstance = PartInstance.from(
                                Optional.absent(),
                                new PartInstance.PartLocation(
                                        accessory.relationship().location().level + 1,
                                        accessory.relationship().id(),
                                        PartInstance.PartTarget.fromAsList(
                                                accessory.hasIncrementalAnchorId(),
                                                selectedTarget.internalId()
                                        )
                                ),
                                new PartInstance.PartCompatibility(
                                        afterConfiguration.furniture().assemblyId().get(),
                                        selectedTarget.id()
                                )
                        );
                        // A null check function accepts every placement. A rejected placement
                        // leaves the target free for later children or for a theme item.
                        if (compatibilityCheckFunction != null && !compatibilityCheckFunction.apply(old.id(), partInstance)) {
                            continue;
                        }
                        final Accessory recomposed = old.copy(
                                partInstance
                        );
                        availableTargets.remove(selectedTarget.id());
                        recomposed.copyShadePreferencesFrom(old);
                        defaults.add(new Pair2<>(
                                recomposed,
                                old.relationship().id()
                        ));
                    }
                }
            }

            // Compute accessories from the assembly theme on the targets still available
            if (sameThemeItemOnAccessoryFunction != null) {
                // Theme items fill only the targets still free after the carry-over steps. The
                // matcher decides whether the item becomes an accessory.
                for (final AssemblyLocation targetLocation : availableTargets.values()) {
                    final Optional<Long> itemId = afterConfiguration.assemblyThemeInstance().itemIdOnTarget(targetLocation.id());
                    if (itemId.isPresent()) {
                        final Optional<Accessory> extracted = sameThemeItemOnAccessoryFunction.match(
                                afterConfiguration,
                                itemId.get(),
                                Optional.absent(),
                                new PartInstance.PartLocation(
                                        accessory.relationship().location().level + 1,
                                        accessory.relationship().id(),
                                        PartInstance.PartTarget.fromAsList(
                                                targetLocation.internalId(),
                                                Optional.absent()
                                        )
                                ),
                                new PartInstance.PartCompatibility(
                                        afterConfiguration.furniture().assemblyId().get(),
                                        targetLocation.id()
                                )
                        );
                        // An absent match leaves the target empty. No removal is needed because
                        // each target is visited once here.
                        if (extracted.isPresent()) {
                            defaults.add(new Pair2<>(
                                    extracted.get(),
                                    extracted.get().relationship().id()
                            ));
                        }
                    }

                }
            }


        }

        // Store the default accessories as displayed ones
        final List<Accessory> fits = Lists.newArrayListWithCapacity(defaults.size());
        // Each default is registered as displayed in `afterConfiguration` before the consumer and
        // the recursion see it.
        for (final Pair2<Accessory, Long> defaultPair : defaults) {
            fits.add(defaultPair.first);
            afterConfiguration.storeDisplayedAccessory(defaultPair.first);
        }
        // Recurse on the accessories placed on the defaults
        if (!defaults.isEmpty()) {
            // The consumer sees only this level's defaults, and it runs before the deeper levels
            // are computed.
            if (sameItemAccessoryConsumer != null) {
                sameItemAccessoryConsumer.accept(fits, beforeConfiguration.furniture().catalog());
            }

            // The defaults become the parents of the next level, so the result lists one level
            // after another, shallowest first. Recursion stops when a level produces no defaults.
            fits.addAll(
                    defaultAccessoriesInternal(beforeConfiguration, afterConfiguration, defaults, checkParent, isTryGuessCompatible, sameThemeItemOnAccessoryFunction, compatibilityCheckFunction, sameItemAccessoryConsumer)
            );
        }
        return fits;
    }
}
