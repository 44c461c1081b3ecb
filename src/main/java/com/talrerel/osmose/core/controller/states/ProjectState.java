package com.talrerel.osmose.core.controller.states;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.state.BookmarkState;
import com.talrerel.osmose.core.database.BookmarkService;
import com.talrerel.osmose.core.datalayer.cached.SettingsData;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.LocalTag;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * A project as it is to be shown in the configurator: the project, how it is loaded over what is
 * shown already, the configurations it replaces and the 3D mode to open it in.
 */
public class ProjectState {

    /** How a state is loaded over the one shown: a clean load drops everything shown before. */
    public enum LoadMode {
        CLEAN_LOAD_CONFIG(true),
        CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS(true),
        CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS(true),
        ADD_CONFIGURATIONS(false),
        REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS(false),
        REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS(false);

        private final boolean clean;

        LoadMode(final boolean clean) {
            this.clean = clean;
        }

        public final boolean isClean() {
            return clean;
        }
    }

    /** What the furniture button offers on the selected furniture. */
    public enum FurnitureAction {
        ADD,
        REMOVE,
        REPLACE,
        REMOVE_OR_REPLACE,
        DISABLED
    }

    /** The multi-selection button: hidden, shown and on, or shown and off. */
    public enum MultiSelectionState {
        HIDDEN,
        ENABLED,
        DISABLED
    }

    private Project project = new Project();
    private LoadMode loadMode = LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS;
    private Optional<Mode3d> mode3d = Optional.absent();
    private final List<Configuration> toReplace = new ArrayList<>();
    private final List<Long> instanceIds = new ArrayList<>();

    public final Project getProject() {
        return project;
    }

    public final void setProject(final Project project) {
        this.project = project;
    }

    public final LoadMode getLoadMode() {
        return loadMode;
    }

    public final void setLoadMode(final LoadMode loadMode) {
        this.loadMode = loadMode;
    }

    public final Optional<Mode3d> getMode3d() {
        return mode3d;
    }

    public final void setMode3d(final Optional<Mode3d> mode3d) {
        this.mode3d = mode3d;
    }

    /** The shown configurations that the configurations of this state replace. */
    public final List<Configuration> getToReplace() {
        return toReplace;
    }

    /** The instance ids of the configurations the state is about (those selected); empty for all. */
    public final List<Long> instanceIds() {
        return instanceIds;
    }

    /** Whether the furniture of the project's first configuration has a web page. */
    public final boolean hasUrl() {
        final List<Configuration> configurations = project.basicConfigurations();
        return !configurations.isEmpty() && configurations.get(0).hasFurniture()
                && configurations.get(0).furniture().hasUrl();
    }

    /** The web page of the furniture of the project's first configuration (see hasUrl). */
    public final String url() {
        return project.basicConfigurations().get(0).furniture().url().get();
    }

    /** The configuration added under this instance id, with or without a furniture. */
    public final Optional<Configuration> configurationAt(final long instanceId) {
        return project.getConfiguration(instanceId, true);
    }

    /** The configuration of the instance id is out of the scene: it is no longer one to replace. */
    public final void clearCache(final long instanceId) {
        for (int i = toReplace.size() - 1; i >= 0; i--) {
            if (toReplace.get(i).instanceId() == instanceId) {
                toReplace.remove(i);
            }
        }
    }

    /** The configurations selected in the configurator's 3D view. */
    public static List<Configuration> selectedConfigurations() {
        return ServiceLocator.configurator().data().selectedConfigurations();
    }

    /** The configurations the buttons are about: those selected, else all of the project's. */
    private List<Configuration> buttonConfigurations() {
        if (instanceIds.isEmpty()) {
            return project.basicConfigurations();
        }
        final List<Configuration> selected = new ArrayList<>();
        for (final Long instanceId : instanceIds) {
            final Optional<Configuration> configuration = project.getConfiguration(instanceId, false);
            if (configuration.isPresent()) {
                selected.add(configuration.get());
            }
        }
        return selected;
    }

    /** The one furniture configuration the buttons are about (the selected one, or the project's only one). */
    private Optional<Configuration> currentFurniture() {
        final List<Configuration> configurations = buttonConfigurations();
        return configurations.size() == 1 && configurations.get(0).hasFurniture()
                ? Optional.of(configurations.get(0)) : Optional.<Configuration>absent();
    }

    private static SettingsData.Settings settings() {
        return DataLayer.configuration().settings();
    }

    /** Shown when the settings allow several furniture in a scene and their multi-selection; on while the configurator's is. */
    public final MultiSelectionState getMultiSelectionState() {
        if (!settings().enableMultimeuble || !ModelConfiguration.enableMultiSelection) {
            return MultiSelectionState.HIDDEN;
        }
        return ServiceLocator.configurator().data().getMultiSelection()
                ? MultiSelectionState.ENABLED : MultiSelectionState.DISABLED;
    }

    /** Prices show unless the settings hide them, when a furniture of the state displays its price. */
    public final boolean isPriceEnabled() {
        if (ModelConfiguration.hidePrices) {
            return false;
        }
        for (final Configuration configuration : buttonConfigurations()) {
            if (configuration.displayPrice(true)) {
                return true;
            }
        }
        return false;
    }

    /** The theme button, when the settings show it, for a furniture dressed with themes. */
    public final boolean isThemesEnabled() {
        final Optional<Configuration> current = currentFurniture();
        return ModelConfiguration.enableThemeButton && current.isPresent()
                && current.get().furniture().getDressingId().isPresent();
    }

    /** The switch to AR, when the app's start found AR on the device. */
    public final boolean isArEnabled() {
        return ModelConfiguration.isARAvailable;
    }

    /**
     * Nothing selected: a furniture may be added. Selected furniture may be removed unless it is
     * the last of the project (the settings may allow it), and replaced when it is only one.
     */
    public final FurnitureAction getFurnitureAction() {
        if (instanceIds.isEmpty()) {
            return FurnitureAction.ADD;
        }
        final int selected = buttonConfigurations().size();
        final boolean removable = ModelConfiguration.enableLastFurnitureDeletion
                || project.basicConfigurations().size() > selected;
        final boolean replaceable = selected == 1;
        if (removable) {
            return replaceable ? FurnitureAction.REMOVE_OR_REPLACE : FurnitureAction.REMOVE;
        }
        return replaceable ? FurnitureAction.REPLACE : FurnitureAction.DISABLED;
    }

    /** The project buttons act when the settings keep projects and the project holds furniture or a photo (its editors). */
    public final boolean isProjectEditable() {
        return settings().isProjectSavingEnabled()
                && (!project.basicConfigurations().isEmpty() || project.environment().currentBaseCapture().isPresent());
    }

    /** The configuration points, when the settings use their button, on a configurable furniture. */
    public final boolean isPoicEnabled() {
        if (!ModelConfiguration.configurationNeedsPOICButton) {
            return false;
        }
        for (final Configuration configuration : buttonConfigurations()) {
            if (configuration.hasFurniture() && configuration.isConfigurable()) {
                return true;
            }
        }
        return false;
    }

    /** The information points of the one furniture shown (its 3D model places them). */
    public final boolean isPoiiEnabled() {
        return currentFurniture().isPresent();
    }

    /** Next/previous product, when the settings allow it, while the project shows one furniture. */
    public final boolean isProductNavigable() {
        return ModelConfiguration.enableConfiguratorNavigation && currentFurniture().isPresent()
                && project.basicConfigurations().size() == 1;
    }

    /** The furniture's web page, when the settings show it in 3D. */
    public final boolean isWebEnabled() {
        return settings().displayWebLinkIn3d && hasUrl();
    }

    /** The bookmark button, when the settings show it, on the one furniture: on when it is bookmarked. */
    public final BookmarkState getBookmarkState() {
        final Optional<Configuration> current = currentFurniture();
        if (!ModelConfiguration.enableConfiguratorBookmarks || !current.isPresent()) {
            return BookmarkState.Hidden;
        }
        return BookmarkService.bookmarkStorage().isInBookmarks(current.get().furniture().id())
                ? BookmarkState.Enabled : BookmarkState.Disabled;
    }

    /** The datasheet button, when the settings show it, for a furniture that has a datasheet. */
    public final boolean isDatasheetEnabled() {
        final Optional<Configuration> current = currentFurniture();
        return ModelConfiguration.enableConfiguratorDatasheet && current.isPresent()
                && current.get().furniture().hasDatasheet();
    }

    /** A new project: never stored (it still has the id -1) and holding no furniture to keep. */
    public final boolean isNew() {
        return project.id() == -1 && project.basicConfigurations().isEmpty();
    }

    /** A copy holding a copy of the project, so changes to it leave this state as it is. */
    public final ProjectState copy() {
        final ProjectState copy = new ProjectState();
        copy.project = project.copy();
        copy.loadMode = loadMode;
        copy.mode3d = mode3d;
        copy.toReplace.addAll(toReplace);
        copy.instanceIds.addAll(instanceIds);
        return copy;
    }

    /** A copy whose project takes the name, photo and tags the user entered. */
    public final ProjectState withCreationInfo(final ProjectCreationInfo creationInfo) {
        final ProjectState copy = copy();
        apply(copy.project, creationInfo);
        return copy;
    }

    /** A state with a new empty project made from what the user entered. */
    public final ProjectState createProject(final ProjectCreationInfo creationInfo) {
        final ProjectState created = new ProjectState();
        created.loadMode = loadMode;
        created.mode3d = mode3d;
        apply(created.project, creationInfo);
        return created;
    }

    /** Gives the project the name, photo and the one customer and login tag the user entered. */
    public static void apply(final Project project, final ProjectCreationInfo creationInfo) {
        project.setName(creationInfo.getName());
        project.setPhoto(Optional.fromNullable(creationInfo.getProjectPhoto()));
        project.replaceUniqueTagOfCategory(Optional.fromNullable(creationInfo.getCustomerTag()),
                LocalTag.ProjectTagCategory.CUSTOMER_NAME);
        project.replaceUniqueTagOfCategory(Optional.fromNullable(creationInfo.getLoginTag()),
                LocalTag.ProjectTagCategory.USER_LOGIN);
    }
}
