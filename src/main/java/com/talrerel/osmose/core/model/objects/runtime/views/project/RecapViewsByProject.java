package com.talrerel.osmose.core.model.objects.runtime.views.project;

import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.util.Collections;
import java.util.List;

/**
 * The cart lines of one project.
 */
public class RecapViewsByProject {
    private final Project project;
    private final List<ProjectRecapView> items;

    public RecapViewsByProject(final Project project, final List<ProjectRecapView> items) {
        this.project = project;
        this.items = items;
    }

    public final Project project() {
        return project;
    }

    public final List<ProjectRecapView> items() {
        return Collections.unmodifiableList(items);
    }

    /** Whether the project has more than one cart line. */
    public final boolean hasMultipleItems() {
        return items.size() > 1;
    }
}
