package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

/**
 * The tags of an assembly location; a male location fits a female one by their shared tags.
 */
public final class AssemblyTags implements Serializable {
    private final Set<String> tags;

    private AssemblyTags(final Set<String> tags) {
        this.tags = Collections.unmodifiableSet(tags);
    }

    /**
     * Reads comma-separated tags; blanks around them and empty entries are dropped.
     */
    public static AssemblyTags tagsFromString(final String value) {
        return new AssemblyTags(Sets.newLinkedHashSet(
                Splitter.on(',').trimResults().omitEmptyStrings().split(value == null ? "" : value)));
    }

    public Set<String> tags() {
        return tags;
    }

    /**
     * The share of these tags found in other, from 0 to 1; 0 when there are no tags.
     */
    public double matchScore(final AssemblyTags other) {
        if (tags.isEmpty()) {
            return 0;
        }
        int shared = 0;
        for (final String tag : tags) {
            if (other.tags.contains(tag)) {
                shared++;
            }
        }
        return (double) shared / tags.size();
    }
}
