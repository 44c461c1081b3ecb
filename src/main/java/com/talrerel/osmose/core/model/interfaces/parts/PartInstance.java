package com.talrerel.osmose.core.model.interfaces.parts;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Where a part is placed in a configuration: its own instance id, its location (level, parent
 * instance and targets on the parent) and the compatibility it was placed through (container and
 * target ids). Two instances at the same location through the same compatibility are equal
 * whatever their ids, so a new part there takes the place of the old one.
 */
public final class PartInstance implements Serializable, Comparable<PartInstance> {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long id;
    private final PartLocation location;
    private final PartCompatibility compatibility;

    private PartInstance(final long id, final PartLocation location, final PartCompatibility compatibility) {
        this.id = id;
        this.location = location;
        this.compatibility = compatibility;
    }

    /**
     * An absent id gives a new instance id, never used before in this run; a given id is kept and
     * later new ids are above it.
     */
    public static PartInstance from(final Optional<Long> id, final PartLocation location, final PartCompatibility compatibility) {
        final long instanceId;
        if (id.isPresent()) {
            instanceId = id.get();
            long next;
            do {
                next = NEXT_ID.get();
            } while (next <= instanceId && !NEXT_ID.compareAndSet(next, instanceId + 1));
        } else {
            instanceId = NEXT_ID.getAndIncrement();
        }
        return new PartInstance(instanceId, location, compatibility);
    }

    /**
     * A part of the old accessory system, placed by location only.
     */
    public static PartInstance oldAccessorySystemPartial(final PartLocation location) {
        return from(Optional.<Long>absent(), location, new PartCompatibility(-1, -1));
    }

    public long id() {
        return id;
    }

    public PartLocation location() {
        return location;
    }

    public PartCompatibility compatibility() {
        return compatibility;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof PartInstance)) {
            return false;
        }
        final PartInstance instance = (PartInstance) other;
        return location.equals(instance.location) && compatibility.equals(instance.compatibility);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(location.hashCode(), compatibility);
    }

    @Override
    public int compareTo(final PartInstance other) {
        int compare = location.compareTo(other.location);
        if (compare == 0) {
            compare = Long.compare(compatibility.targetId, other.compatibility.targetId);
        }
        if (compare == 0) {
            compare = Long.compare(compatibility.containerId, other.compatibility.containerId);
        }
        return compare;
    }

    @Override
    public String toString() {
        return "PartInstance " + id + " on " + location + " through " + compatibility;
    }

    public static final class PartLocation implements Serializable, Comparable<PartLocation> {
        /** Depth of the part: 0 on the structure, then one more per accessory level. */
        public final long level;
        /** Instance id of the parent, -1 for the structure. */
        public final long parentId;
        public final List<PartTarget> targets;
        /** The targets as named in the 3D models. */
        public final List<String> targetsFor3D;

        public PartLocation(final long level, final long parentId, final List<PartTarget> targets) {
            this.level = level;
            this.parentId = parentId;
            this.targets = Collections.unmodifiableList(Lists.newArrayList(targets));
            final List<String> names = Lists.newArrayListWithCapacity(targets.size());
            for (final PartTarget target : targets) {
                names.add(target.targetFor3D());
            }
            this.targetsFor3D = Collections.unmodifiableList(names);
        }

        /** The first target, where an accessory is anchored. */
        public PartTarget firstTargetAsAnchor() {
            return targets.get(0);
        }

        @Override
        public boolean equals(final Object other) {
            if (!(other instanceof PartLocation)) {
                return false;
            }
            final PartLocation location = (PartLocation) other;
            return level == location.level && parentId == location.parentId && targets.equals(location.targets);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(ObjectUtils.hash(ObjectUtils.hash(0, level), parentId), targets);
        }

        @Override
        public int compareTo(final PartLocation other) {
            int compare = Long.compare(level, other.level);
            if (compare == 0) {
                compare = Long.compare(parentId, other.parentId);
            }
            if (compare == 0) {
                compare = Joiner.on('|').join(targetsFor3D).compareTo(Joiner.on('|').join(other.targetsFor3D));
            }
            return compare;
        }

        @Override
        public String toString() {
            return "level " + level + ", parent " + parentId + ", targets " + targetsFor3D;
        }
    }

    public static final class PartCompatibility implements Serializable {
        /** The assembly or dressing the part was chosen in, -1 if none. */
        public final long containerId;
        /** The location or zone id on the parent. */
        public final long targetId;

        public PartCompatibility(final long containerId, final long targetId) {
            this.containerId = containerId;
            this.targetId = targetId;
        }

        @Override
        public boolean equals(final Object other) {
            return other instanceof PartCompatibility
                    && ((PartCompatibility) other).containerId == containerId
                    && ((PartCompatibility) other).targetId == targetId;
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(ObjectUtils.hash(0, containerId), targetId);
        }

        @Override
        public String toString() {
            return containerId + "/" + targetId;
        }
    }

    /**
     * A target on the parent's model: the internal id used for compatibility, plus a suffix when
     * the anchor takes several parts, each with its own incremental id.
     */
    public static final class PartTarget implements Serializable {
        private static final AtomicLong NEXT_SUFFIX = new AtomicLong(1);

        private final String targetForCompatibility;
        private final Optional<String> suffix;

        private PartTarget(final String targetForCompatibility, final Optional<String> suffix) {
            this.targetForCompatibility = targetForCompatibility;
            this.suffix = suffix;
        }

        public static List<PartTarget> fromAsList(final String targetForCompatibility, final Optional<String> suffix) {
            return Lists.newArrayList(new PartTarget(targetForCompatibility, suffix));
        }

        /**
         * With an incremental anchor id, the target gets a suffix of its own.
         */
        public static List<PartTarget> fromAsList(final boolean incrementalAnchorId, final String targetForCompatibility) {
            return Lists.newArrayList(new PartTarget(targetForCompatibility, incrementalSuffix(incrementalAnchorId)));
        }

        public static List<PartTarget> from(final Collection<String> targetsForCompatibility) {
            return from(false, targetsForCompatibility);
        }

        public static List<PartTarget> from(final boolean incrementalAnchorId, final Collection<String> targetsForCompatibility) {
            final List<PartTarget> targets = Lists.newArrayListWithCapacity(targetsForCompatibility.size());
            for (final String target : targetsForCompatibility) {
                targets.add(new PartTarget(target, incrementalSuffix(incrementalAnchorId)));
            }
            return targets;
        }

        private static Optional<String> incrementalSuffix(final boolean incrementalAnchorId) {
            return incrementalAnchorId ? Optional.of("_" + NEXT_SUFFIX.getAndIncrement()) : Optional.<String>absent();
        }

        public String targetForCompatibility() {
            return targetForCompatibility;
        }

        public Optional<String> suffix() {
            return suffix;
        }

        public String targetFor3D() {
            return suffix.isPresent() ? targetForCompatibility + suffix.get() : targetForCompatibility;
        }

        @Override
        public boolean equals(final Object other) {
            return other instanceof PartTarget
                    && ((PartTarget) other).targetForCompatibility.equals(targetForCompatibility)
                    && ((PartTarget) other).suffix.equals(suffix);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(targetForCompatibility.hashCode(), suffix);
        }

        @Override
        public String toString() {
            return targetFor3D();
        }
    }
}
