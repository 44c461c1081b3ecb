package com.talrerel.osmose.core.controller.states;

import com.talrerel.osmose.core.model.objects.runtime.LocalTag;
import com.talrerel.osmose.core.model.objects.runtime.Project;

/**
 * What the user entered for a project being created or saved: its name, photo and the customer
 * and login tags; changed tells whether any of them differs from the project they came from.
 */
public class ProjectCreationInfo {
    private String name = "";
    private String projectPhoto;
    private LocalTag customerTag;
    private LocalTag loginTag;
    private boolean changed;
    private Project project;

    /** Starts from the project's own name and tags, with nothing changed yet. */
    public final void fillFrom(final Project project) {
        name = project.name();
        customerTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME).orNull();
        loginTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN).orNull();
        changed = false;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getProjectPhoto() {
        return projectPhoto;
    }

    public final void setProjectPhoto(final String projectPhoto) {
        this.projectPhoto = projectPhoto;
    }

    public final LocalTag getCustomerTag() {
        return customerTag;
    }

    public final void setCustomerTag(final LocalTag customerTag) {
        this.customerTag = customerTag;
    }

    public final LocalTag getLoginTag() {
        return loginTag;
    }

    public final void setLoginTag(final LocalTag loginTag) {
        this.loginTag = loginTag;
    }

    /** The entered values can make a project: a project needs a name. */
    public final boolean isCompatible() {
        return !name.trim().isEmpty();
    }

    public final boolean getChanged() {
        return changed;
    }

    public final void setChanged(final boolean changed) {
        this.changed = changed;
    }

    /** The project the info is entered for. */
    public final Project getProject() {
        return project;
    }

    public final void setProject(final Project project) {
        this.project = project;
    }
}
