package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.interfaces.Taggable;
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A saved project of the user: its name, tags, photo, environment and configurations, keyed by
 * their instance ids in the order they were added. A project not yet stored has the id -1.
 */
public class Project implements Serializable, Taggable<LocalTag>, Comparable<Project> {
    private long id = -1;
    private String name = "";
    private Date lastUpdateDate = new Date();
    private Optional<String> photo = Optional.absent();
    private final List<LocalTag> tags = Lists.newArrayList();
    public final Map<Long, Configuration> configurations = new LinkedHashMap<>();
    private long nextInstanceId = 1;
    private EnvironmentManager environment = new EnvironmentManager();
    private boolean savedForUser;

    public final long id() {
        return id;
    }

    /** Its tags are stored under its id. */
    @Override
    public final long taggableId() {
        return id;
    }

    @Override
    public final TaggableType taggableType() {
        return TaggableType.PROJECT;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    public final String name() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final EnvironmentManager environment() {
        return environment;
    }

    public final Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public final void setLastUpdateDate(final Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public final Optional<String> photo() {
        return photo;
    }

    public final void setPhoto(final Optional<String> photo) {
        this.photo = photo;
    }

    /** The project photo, else the main photo of its first configuration with one. */
    public final Optional<String> mainPhoto() {
        if (photo.isPresent()) {
            return photo;
        }
        for (final Configuration configuration : configurations.values()) {
            if (configuration.hasFurniture()) {
                final Optional<String> furniturePhoto = configuration.furniture().mainPhoto();
                if (furniturePhoto.isPresent()) {
                    return furniturePhoto;
                }
            }
        }
        return Optional.absent();
    }

    /**
     * Adds the configuration and returns its instance id; a configuration without one (-1) gets
     * the next free id of the project.
     */
    public final long addConfiguration(final Configuration configuration) {
        if (configuration.instanceId() == -1) {
            configuration.setInstanceId(nextInstanceId);
        }
        nextInstanceId = Math.max(nextInstanceId, configuration.instanceId() + 1);
        configurations.put(configuration.instanceId(), configuration);
        return configuration.instanceId();
    }

    public final void removeConfiguration(final long instanceId) {
        configurations.remove(instanceId);
    }

    /**
     * The configuration of this instance id; with withEmpty false, a configuration without
     * furniture is not returned.
     */
    public final Optional<Configuration> getConfiguration(final long instanceId, final boolean withEmpty) {
        final Configuration configuration = configurations.get(instanceId);
        if (configuration == null || (!withEmpty && !configuration.hasFurniture())) {
            return Optional.absent();
        }
        return Optional.of(configuration);
    }

    /** The configuration stored under this database id, absent when the project holds none. */
    public final Optional<Configuration> getConfigurationByDBId(final long id) {
        for (final Configuration configuration : configurations.values()) {
            if (configuration.getId() == id) {
                return Optional.of(configuration);
            }
        }
        return Optional.absent();
    }

    /** The configurations holding a furniture, in the order they were added. */
    public final List<Configuration> basicConfigurations() {
        final List<Configuration> result = Lists.newArrayList();
        for (final Configuration configuration : configurations.values()) {
            if (configuration.hasFurniture()) {
                result.add(configuration);
            }
        }
        return result;
    }

    /** Sum of the totals of the configurations holding a furniture. */
    public final BigDecimal getTotalPrice() {
        BigDecimal total = BigDecimal.ZERO;
        for (final Configuration configuration : basicConfigurations()) {
            total = total.add(configuration.prices().total());
        }
        return total;
    }

    public final List<Configuration> allConfigurations() {
        return Lists.newArrayList(configurations.values());
    }

    @Override
    public final List<LocalTag> tags() {
        return tags;
    }

    public final List<LocalTag> tagsOfCategory(final LocalTag.ProjectTagCategory category) {
        final List<LocalTag> result = Lists.newArrayList();
        for (final LocalTag tag : tags) {
            if (tag.category() == category) {
                result.add(tag);
            }
        }
        return result;
    }

    public final Optional<LocalTag> firstTagOfCategory(final LocalTag.ProjectTagCategory category) {
        final List<LocalTag> result = tagsOfCategory(category);
        return result.isEmpty() ? Optional.<LocalTag>absent() : Optional.of(result.get(0));
    }

    /** Adds the tag unless it has no name or the project already has it; tells whether it was added. */
    public final boolean addTagOfCategory(final LocalTag tag, final LocalTag.ProjectTagCategory category) {
        if (tag.category() != category) {
            throw new IllegalArgumentException("Tag " + tag + " is not of category " + category);
        }
        if (tag.name().isEmpty() || tags.contains(tag)) {
            return false;
        }
        return tags.add(tag);
    }

    /** Removes the tags of the category, then adds the given one if present. */
    public final void replaceUniqueTagOfCategory(final Optional<LocalTag> tag, final LocalTag.ProjectTagCategory category) {
        final Iterator<LocalTag> iterator = tags.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().category() == category) {
                iterator.remove();
            }
        }
        if (tag.isPresent()) {
            addTagOfCategory(tag.get(), category);
        }
    }

    /** A copy with copies of the configurations. */
    public final Project copy() {
        final Project copy = new Project();
        copyIn(copy);
        return copy;
    }

    /** Puts this project's values, with copies of its configurations, in the given one. */
    public final void copyIn(final Project copy) {
        copy.id = id;
        copy.name = name;
        copy.lastUpdateDate = lastUpdateDate;
        copy.photo = photo;
        copy.tags.clear();
        copy.tags.addAll(tags);
        copy.configurations.clear();
        for (final Configuration configuration : configurations.values()) {
            copy.configurations.put(configuration.instanceId(), configuration.copy());
        }
        copy.nextInstanceId = nextInstanceId;
        copy.environment = environment.copy();
        copy.savedForUser = savedForUser;
    }

    /** Makes the project a duplicate, stored anew when saved: it and its configurations lose their database ids. */
    public final void removeAllIds() {
        id = -1;
        for (final Configuration configuration : allConfigurations()) {
            configuration.setId(-1);
        }
    }

    /** Whether the project is stored (it has the id the database gave it). */
    public final boolean isSaved() {
        return id > 0;
    }

    /** Whether the user saved the project, so that it shows among the user's projects. */
    public final boolean isSavedForUser() {
        return savedForUser;
    }

    public final void setSavedForUser() {
        savedForUser = true;
    }

    /**
     * Readies the project to be stored as a new one: its photo is dropped when asked (a project
     * made from a capture keeps the capture's), its tags too unless kept, and its date is set to
     * now when asked.
     */
    public final void prepareForCreation(final boolean dropPhoto, final boolean keepTags, final boolean touchDate) {
        if (dropPhoto) {
            photo = Optional.absent();
        }
        if (!keepTags) {
            tags.clear();
        }
        if (touchDate) {
            lastUpdateDate = new Date();
        }
        savedForUser = false;
    }

    /** Most recently updated first, then by id. */
    @Override
    public int compareTo(final Project other) {
        final int compare = other.lastUpdateDate.compareTo(lastUpdateDate);
        return compare != 0 ? compare : Long.compare(id, other.id);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Project && ((Project) other).id == id && ((Project) other).name.equals(name)
                && ((Project) other).configurations.keySet().equals(configurations.keySet());
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(ObjectUtils.hash(0, id), name);
    }

    @Override
    public String toString() {
        return "Project " + id + " " + name;
    }

}
