/*
 * Builds the recap of one configuration as a sorted list of view rows: the furniture, each visible
 * shade with its extra views, a shade header, then accessories and an accessory header. Parts that
 * can merge into an existing row raise that row's count instead of adding a new one. The usage
 * passed in by classicUsage (CLASSIC) or forBannerRecap (BANNER) decides which parts are kept,
 * whether the furniture row and headers appear, and how names and sorting behave. The id, position
 * and quantity are set after construction, and the price totals scale with the quantity.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.project;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.common.functions.AccessoriesConsumer;
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.InstanceState;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewUsage;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.ShadeCategory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProjectRecapView implements Serializable, Comparable<ProjectRecapView> {
    @Deprecated
    public ProjectRecapView(Configuration configuration, Project projectData) {
        // This behaves like classicUsage: no categories, no default category and a null recipe
        // supplier.
        this(configuration, projectData, Collections.emptyList(), Optional.absent(),
             _ConfigurationViewUsage.CLASSIC, null);
    }

    public static ProjectRecapView classicUsage(Configuration configuration,
                                                Project project) {
        return new ProjectRecapView(configuration, project, Collections.emptyList(), Optional.absent(),
                _ConfigurationViewUsage.CLASSIC, null);
    }

    public static ProjectRecapView forBannerRecap(Configuration configuration,
                                                  Project project,
                                                  List<ShadeCategory> categories,
                                                  Optional<ShadeCategory> defaultCategory,
                                                  AccessoriesConsumer<ShadeCategory, Shade> recipeSupplier) {
        // BANNER keeps only configurable parts, sorts by target and puts categories into part
        // names.
        return new ProjectRecapView(configuration, project, categories, defaultCategory,
                _ConfigurationViewUsage.BANNER, recipeSupplier);
    }

    private ProjectRecapView(Configuration configuration,
                             Project project,
                             List<ShadeCategory> categories,
                             Optional<ShadeCategory> defaultCategory,
                             _ConfigurationViewUsage usage,
                             AccessoriesConsumer<ShadeCategory, Shade> recipeSupplier) {
        this.configuration = configuration;
        this.project = project;
        // The capacity is only a hint, sized for the accessories plus two extra rows.
        items = new ArrayList<>(configuration.accessories().size() + 2);

        // A configuration without furniture leaves the list empty. This return and the one at a
        // null structure skip the sort, and at most the furniture row exists by then.
        if (!configuration.hasFurniture())
            return;

        // The furniture row appears only in usages that list all parts, such as CLASSIC.
        if (!usage.onlyConfigurableParts)
            items.add(new ConfigurationViewFurniture(usage, configuration));

        if (configuration.structure() == null)
            return;

        { // Shades and their extra views.
            if (!configuration.shades().isEmpty()) {

                final List<Shade> shadeList = Lists.newArrayList();
                for (final Shade shade : configuration.shades().values()) {
                    // Hidden shades are skipped. When only configurable parts are listed, a shade
                    // also needs a present, overridable parent target.
                    if (!shade.isUserVisible()) continue;
                    if (usage.onlyConfigurableParts &&
                            !(shade.parentTarget().isPresent() && shade.parentTarget().get().overridable()))
                        continue;
                    // Every kept shade goes into shadeList, including ones later merged into
                    // another row, so the header prices all of them.
                    shadeList.add(shade);

                    // State of the parent instance, with its shade opacity and rotation styles
                    final long parentInstanceIdOfShade = shade.relationship().location().parentId;
                    final Optional<Accessory> potentialParentAccessory = configuration.accessoryForInstanceId(parentInstanceIdOfShade);
                    final InstanceState parentState = new InstanceState();
                    final ShadeOpacityStyle parentNewOpacityStyle;
                    final ShadeRotationStyle parentNewRotationStyle;
                    if (parentInstanceIdOfShade == -1L) {
                        parentNewOpacityStyle = configuration.structure(). shadeOpacityStyle();
                        parentNewRotationStyle = configuration.structure(). shadeRotationStyle();
                    } else {
                        if (potentialParentAccessory.isPresent()) {
                            parentNewOpacityStyle = potentialParentAccessory.get().shadeOpacityStyle();
                            parentNewRotationStyle = potentialParentAccessory.get().shadeRotationStyle();
                        } else {
                            parentNewOpacityStyle = ShadeOpacityStyle.DEACTIVATED;
                            parentNewRotationStyle = ShadeRotationStyle.DEACTIVATED;
                        }
                    }
                    // The parent state combines the stored instance state of that id with the
                    // styles chosen above.
                    parentState.loadUserModifications(configuration.instanceState(parentInstanceIdOfShade),
                            parentNewOpacityStyle, parentNewRotationStyle);

                    final ConfigurationViewPart shadeView = new ConfigurationViewPart(
                            usage, shade, configuration, Optional.fromNullable(parentState), potentialParentAccessory);
                    if(usage.partNamesWithCategories)
                        shadeView.displayCategoriesInName();

                    boolean shouldAddShade = true;

                    // This does a linear scan for the first existing shade row that can absorb the
                    // new one. That row takes the count and the new view is dropped.
                    for (_ConfigurationViewItem existingItem : items) {
                        if (existingItem.getType() == _ConfigurationViewType.SHADE) {
                            final ConfigurationViewPart existingShade = (ConfigurationViewPart) existingItem;
                            if (existingShade.canBeMergedWith(shadeView)) {
                                existingShade.addCount(shadeView, potentialParentAccessory);
                                shouldAddShade = false;
                                break;
                            }
                        }
                    }
                    if (shouldAddShade) {
                        items.add(shadeView);
                        // Extra views are created only for shades that get their own row. Their
                        // final place is decided by the sort at the end.
                        items.addAll(shadeView.createShadeExtraView(
                                categories, defaultCategory, recipeSupplier));
                    }
                }
                // The header is added after all shades so that it sees the complete shadeList.
                if (!usage.onlyConfigurableParts)
                    // Header only when all parts are listed.
                    items.add(new ConfigurationViewShadeHeader(usage, configuration, shadeList));
            }
        }

        // Accessories.
        {
            if (!configuration.accessories().isEmpty()) {
                final List<Accessory> accessoryList = Lists.newArrayList();
                boolean hasAccessorySelected = false;
                for (final Accessory accessory : configuration.accessories().values()) {
                    if (!accessory.isUserVisible()) continue;
                    if (usage.onlyConfigurableParts &&
                            !(accessory.parentTarget().isPresent() && accessory.parentTarget().get().overridable()))
                        continue;
                    // This is set once any accessory passes the filters, and the accessory header
                    // depends on it.
                    hasAccessorySelected = true;
                    accessoryList.add(accessory);

                    final Optional<Accessory> potentialParentAccessory =
                            configuration.accessoryForInstanceId(accessory.relationship().location().parentId);
                    final ConfigurationViewPart accessoryView =
                            new ConfigurationViewPart(usage, accessory, configuration, potentialParentAccessory);
                    if(usage.partNamesWithCategories)
                        accessoryView.displayCategoriesInName();
                    boolean shouldAddAccessory = true;

                    // Merging works as for shades but checks only accessory rows, so a shade and
                    // an accessory never merge.
                    for (_ConfigurationViewItem existingItem : items) {
                        if (existingItem.getType() != _ConfigurationViewType.ACCESSORY)
                            continue;
                        final ConfigurationViewPart existingAccessory = (ConfigurationViewPart) existingItem;
                        if (existingAccessory.canBeMergedWith(accessoryView)) {
                            existingAccessory.addCount(accessoryView, potentialParentAccessory);
                            shouldAddAccessory = false;
                            break;
                        }
                    }
                    if (shouldAddAccessory) {
                        items.add(accessoryView);
                    }
                }
                if (hasAccessorySelected && !usage.onlyConfigurableParts)
                    // Header only when some accessory is shown and all parts are listed.
                    items.add(new ConfigurationViewAccessoryHeader(usage, configuration, accessoryList));
            }
        }

        // Rows are ordered by _ConfigurationViewItem.compareTo, which sorts by type sort order and
        // then by the per-type rules.
        Collections.sort(items);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ProjectRecapItemPosition projectPosition() {
        return projectPosition;
    }

    public void setProjectPosition(ProjectRecapItemPosition projectPosition) {
        this.projectPosition = projectPosition;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Project project() {
        return project;
    }

    public List<_ConfigurationViewItem> getItems() {
        return items;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public final BigDecimal totalPrice() {
        // The configuration total is scaled by the quantity: 120.50 with quantity 3 gives 361.50.
        return configuration.prices().total().multiply(BigDecimal.valueOf(quantity));
    }

    public final BigDecimal totalEcotax() {
        // The ecotax is scaled by the quantity in the same way as totalPrice.
        return configuration.prices().totalEcotax().multiply(BigDecimal.valueOf(quantity));
    }

    public Optional<String> mainPhoto() {
        Optional<String> mainPhoto = Optional.absent();
        // The project photo is used only when this view is ALONE. Otherwise, or when the project
        // has none, the furniture photo is used if there is furniture.
        if (projectPosition == ProjectRecapItemPosition.ALONE) mainPhoto = project.mainPhoto();
        if (!mainPhoto.isPresent() && configuration.hasFurniture()) mainPhoto = configuration.furniture().mainPhoto();
        return mainPhoto;
    }

    @Override
    public boolean equals(Object obj) {

        // The exact class check means an instance of a subclass never equals a ProjectRecapView.
        if (obj == null || obj.getClass() != ProjectRecapView.class)
            return false;
        else {
            final ProjectRecapView other = (ProjectRecapView) obj;

            // The id and the items are not compared, so two recaps with different ids can be
            // equal.
            if (!ObjectUtils.equal((Object) quantity, (Object) other.quantity)) return false;
            if (!ObjectUtils.equal((Object) project, (Object) other.project)) return false;
            if (projectPosition != other.projectPosition) return false;
            if (!ObjectUtils.equal((Object) configuration, (Object) other.configuration)) return false;

            return true;
        }
    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals: quantity, project, position and
        // configuration.
        int hash = ObjectUtils.hash(0, Integer.valueOf(quantity));
        hash = ObjectUtils.hash(hash, project);
        hash = ObjectUtils.hash(hash, projectPosition);
        hash = ObjectUtils.hash(hash, configuration);
        return hash;
    }

    @Override
    public int compareTo(ProjectRecapView other) {
        // The order is project, then configuration, then quantity, then position.
        int compare = ObjectUtils.compare(project, other.project);
        if (compare == 0) compare = ObjectUtils.compare(configuration, other.configuration);
        if (compare == 0) compare = Integer.compare(quantity, other.quantity);
        if (compare == 0) compare = ObjectUtils.compare(projectPosition, other.projectPosition);
        return compare;
    }

    public enum ProjectRecapItemPosition {

        /**
         * Used if the {@link ProjectRecapView project view} is alone.
         */
        ALONE,
        /**
         * Used if the {@link ProjectRecapView project view} is the last item.
         */
        BOTTOM,
        /**
         * Used if the {@link ProjectRecapView project view} is in the middle of several items.
         */
        MIDDLE
    }

    /**
     * Identifier, -1 until one is set.
     */
    private long id = -1;

    /**
     * Position of this view among the views of its {@link Project}.
     */
    private ProjectRecapView.ProjectRecapItemPosition projectPosition = ProjectRecapItemPosition.ALONE;

    /**
     * Quantity of the configuration.
     */
    private int quantity = 1;

    private final Configuration configuration;
    private final Project project;
    /**
     * Rows are built only in the constructor, and getItems returns this list itself rather than a
     * copy.
     */
    private final List<_ConfigurationViewItem> items;
}
