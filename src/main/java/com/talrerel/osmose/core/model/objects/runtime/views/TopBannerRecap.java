/*
 * Builds the list of recap items shown in a top banner. It delegates once, at construction, to
 * ProjectRecapView.forBannerRecap with the selected configuration, project, shade categories and
 * optional selected category, and hands that call the reportUnset callback.
 */
package com.talrerel.osmose.core.model.objects.runtime.views;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.common.functions.AccessoriesConsumer;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.ShadeCategory;

import java.util.List;

public class TopBannerRecap {
  /** The recap's items. */
  public final List<_ConfigurationViewItem> items;

  public TopBannerRecap(
          Configuration selectedConfiguration,
          Project selectedProject,
          List<ShadeCategory> shadeCategories,
          Optional<ShadeCategory> selectedShadeCategory,
          AccessoriesConsumer<ShadeCategory, Shade> reportUnset) {
    // Only the items of the built view are kept in the public final field; the view object itself
    // is not stored.
    items = ProjectRecapView.forBannerRecap(selectedConfiguration, selectedProject,
            shadeCategories, selectedShadeCategory, reportUnset).getItems();
  }
} // End TopBannerRecap.
