/*
 * Binds a Spinner to a furniture's variants: it hides the wrapper when there are none, otherwise
 * fills the spinner from availableVariants() and preselects the current variant. The selection
 * listener is detached during setup and attached only in a posted runnable, so it is not attached
 * yet when the setup selection is made. Later selections then call selectVariant and refreshViews.
 */
package com.talrerel.osmose.android.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.utils.callbacks.Callback;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture;
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant;

import java.util.List;

/**
 * Defines the logic and views behavior having to deal with a spinner allowing to choose a
 * furniture variant.
 */
public final class FurnitureVariantSpinner {

  public static void bindVariantSpinner(
      final ConfigurationViewFurniture furniture,
      final View wrapper,
      final Spinner spinner,
      final Callback refreshViews) {
    if (furniture.hasVariants()) {
      wrapper.setVisibility(View.VISIBLE);
      // Detach the listener while the adapter and selection are set up.
      spinner.setOnItemSelectedListener(null);

      // first is the selected variant, which may be null, and second is the list shown in the
      // spinner.
      final List<FurnitureVariant> availableVariantList = furniture.availableVariants().second;
      final FurnitureVariant selectedVariant = furniture.availableVariants().first;

      final ArrayAdapter<FurnitureVariant> adapter =
          new ArrayAdapter<>(
              spinner.getContext(), R.layout.util_spinner_tiny, availableVariantList);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinner.setAdapter(adapter);
      // With no selected variant the first item is selected; false asks the spinner not to animate
      // the change.
      spinner.setSelection(
          selectedVariant == null ? 0 : availableVariantList.indexOf(selectedVariant), false);

      spinner.post(
          () ->
              listenVariantSelection(spinner, availableVariantList, furniture, refreshViews));
    } else {
      wrapper.setVisibility(View.GONE);
    }
  }

  private static void listenVariantSelection(
      final Spinner spinner,
      final List<FurnitureVariant> availableVariantList,
      final ConfigurationViewFurniture furniture,
      final Callback refreshViews) {
    // Make sure listening after all fixed selection has been done.
    spinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(
              final AdapterView<?> parent, final View view, final int position, final long id) {
            // Skips selection for a position beyond the list, but refreshViews still runs in that
            // case.
            if (availableVariantList.size() > position) {
              furniture.selectVariant(availableVariantList.get(position));
            }
            refreshViews.call();
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });
  }
}
