package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.util.Pair2;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * A place of an accessory by which it fits on assembly locations sharing its tags.
 */
public class AssemblyMaleLocation implements Serializable {
    private final long id;
    private final AssemblyTags tags;

    public AssemblyMaleLocation(final long id, final AssemblyTags tags) {
        this.id = id;
        this.tags = tags;
    }

    public final long id() {
        return id;
    }

    public final AssemblyTags tags() {
        return tags;
    }

    /**
     * The locations of locationsLeft sharing the most tags with this one, and their score (the
     * share of this location's tags they hold). When the reserved location is one of them, it
     * alone is kept. No location sharing a tag gives an empty list and a score of 0.
     */
    public final Pair2<List<AssemblyLocation>, Double> bestCompatibleLocations(
            final Collection<AssemblyLocation> locationsLeft, final Optional<AssemblyLocation> reservedLocation) {
        List<AssemblyLocation> best = Lists.newArrayList();
        double bestScore = 0;
        for (final AssemblyLocation location : locationsLeft) {
            final double score = tags.matchScore(location.tags());
            if (score <= 0 || score < bestScore) {
                continue;
            }
            if (score > bestScore) {
                best = Lists.newArrayList();
                bestScore = score;
            }
            best.add(location);
        }
        if (reservedLocation.isPresent() && best.contains(reservedLocation.get())) {
            best = Lists.newArrayList(reservedLocation.get());
        }
        return new Pair2<>(best, bestScore);
    }

    /**
     * The locations holding all the tags of this one.
     */
    public final List<AssemblyLocation> allCompatibleLocations(final Collection<AssemblyLocation> locationsLeft) {
        final List<AssemblyLocation> compatibles = Lists.newArrayList();
        for (final AssemblyLocation location : locationsLeft) {
            if (tags.matchScore(location.tags()) >= 1) {
                compatibles.add(location);
            }
        }
        return compatibles;
    }
}
