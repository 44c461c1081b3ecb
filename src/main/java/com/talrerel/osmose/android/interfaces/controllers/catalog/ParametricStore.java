/*
 * Contract for the store that follows navigation items through parametric steps, together with
 * ParametricData, which holds the values entered so far. ParametricData keeps dimensions as
 * BigDecimal and counts as Integer, each in a map keyed by an enum, plus an optional
 * ParametricType and a flag. An unset key means the value is missing. The data is saved to and
 * restored from a Bundle, checked for completeness, and exported as a ParametricInformation.
 * Callers set the type and values first, then check isExportable before export, because export
 * throws when anything required is missing.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem;
import com.talrerel.osmose.core.model.enums.furniture.ParametricType;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Set;

public interface ParametricStore {
  ParametricData getParametricData();

  void onItemDisplayed(NavigationItem item);

  void onItemRemoved(NavigationItem item);

  /** The dimensions of the item's step are entered: its next step is shown. */
  void update(NavigationItem item);

  /** The item's last step is entered: the item's action runs with the gathered values. */
  void validate(NavigationItem item);

  final class ParametricData implements Serializable {

    /**
     * Sized for one entry per enum constant, the most each map can hold.
     */
    private final HashMap<ParametricDimension, BigDecimal> bigDecimals =
      Maps.newHashMapWithExpectedSize(ParametricDimension.values().length);
    private final HashMap<ParametricIntegerKey, Integer> integers = Maps.newHashMapWithExpectedSize(
      ParametricIntegerKey.values().length
    );
    /**
     * Within this class it is only saved, restored and reset.
     */
    public boolean postFurnitureData;
    /**
     * While this is absent, isSufficient returns false, so export throws.
     */
    public Optional<ParametricType> parametricType = Optional.absent();

    /**
     * The type key is written only when a type is present, which is how readFromBundle tells an
     * absent type apart.
     */
    public final void writeToBundle(final Bundle bundle) {
      bundle.putSerializable("bigdecimals", bigDecimals);
      bundle.putSerializable("integers", integers);
      bundle.putBoolean("isPostFurnitureData", postFurnitureData);
      if (parametricType.isPresent()) {
        bundle.putSerializable("parametricType", parametricType.get());
      }
    }

    /**
     * A null bundle leaves every field untouched. Otherwise the maps are merged with putAll, so
     * entries already held but not in the bundle survive; reset first for an exact restore. The
     * bundle must hold both map keys as writeToBundle writes them, since HashMap.putAll rejects
     * null.
     */
    public final void readFromBundle(@Nullable final Bundle bundle) {
      if (bundle != null) {
        //noinspection unchecked
        bigDecimals.putAll(
          (HashMap<ParametricDimension, BigDecimal>) bundle.getSerializable(
            "bigdecimals"
          )
        );
        //noinspection unchecked
        integers.putAll(
          (HashMap<ParametricIntegerKey, Integer>) bundle.getSerializable(
            "integers"
          )
        );
        // A missing key reads as false.
        postFurnitureData = bundle.getBoolean("isPostFurnitureData", false);
        // A missing type key clears the type, matching writeToBundle, which omits it when absent.
        if (bundle.containsKey("parametricType")) {
          parametricType =
            Optional.of(
              (ParametricType) bundle.getSerializable("parametricType")
            );
        } else {
          parametricType = Optional.absent();
        }
      }
    }

    /**
     * Returns every field to its initial state: no values, no type, flag false.
     */
    public final void reset() {
      postFurnitureData = false;
      bigDecimals.clear();
      integers.clear();
      parametricType = Optional.absent();
    }

    /**
     * Absent when the key was never set or was cleared by an absent value.
     */
    public final Optional<BigDecimal> getDimension(
      final ParametricDimension key
    ) {
      return Optional.fromNullable(bigDecimals.get(key));
    }

    public final Optional<Integer> getInteger(final ParametricIntegerKey key) {
      return Optional.fromNullable(integers.get(key));
    }

    /**
     * An absent value removes the key, so the dimension then counts as missing.
     */
    public final void setDimension(
      final ParametricDimension key,
      final Optional<BigDecimal> value
    ) {
      if (value.isPresent()) {
        bigDecimals.put(key, value.get());
      } else {
        bigDecimals.remove(key);
      }
    }

    public final void setInteger(
      final ParametricIntegerKey i,
      final Optional<Integer> value
    ) {
      if (value.isPresent()) {
        integers.put(i, value.get());
      } else {
        integers.remove(i);
      }
    }

    /**
     * Returns the requested dimensions that have no entry; no arguments give an empty set, and
     * repeated arguments appear once. Example: with only WIDTH set, asking for DEPTH, HEIGHT and
     * WIDTH returns DEPTH and HEIGHT.
     */
    public final Set<ParametricDimension> missingDimensions(
      final ParametricDimension... dimensions
    ) {
      final Set<ParametricDimension> missing = Sets.newHashSet();
      for (final ParametricDimension dimension : dimensions) {
        if (!bigDecimals.containsKey(dimension)) {
          missing.add(dimension);
        }
      }
      return missing;
    }

    public final Set<ParametricIntegerKey> missingIntegers(
      final ParametricIntegerKey... parametricIntegerKeys
    ) {
      final Set<ParametricIntegerKey> missing = Sets.newHashSet();
      for (final ParametricIntegerKey parametricIntegerKey : parametricIntegerKeys) {
        if (!integers.containsKey(parametricIntegerKey)) {
          missing.add(parametricIntegerKey);
        }
      }
      return missing;
    }

    /**
     * Needs at least one value entered and a sufficient set. Any type other than the two handled
     * in isSufficient throws IllegalArgumentException here as well.
     */
    public final boolean isExportable() {
      return (!bigDecimals.isEmpty() || !integers.isEmpty()) && isSufficient();
    }

    /**
     * Depth, height and width are always required, and the required integers depend on the type.
     * Example: depth, height, width and ITEM_COUNT are enough for OPTIMUM_CLASSIC, but the same
     * values fail for OPTIMUM_OPTISSIME, which also needs ITEM_WIDTH.
     */
    private boolean isSufficient() {
      if (!parametricType.isPresent()) {
        return false; // We are missing the type.
      }

      final ParametricDimension[] requiredDimensions = {
        ParametricDimension.DEPTH,
        ParametricDimension.HEIGHT,
        ParametricDimension.WIDTH,
      };

      final ParametricIntegerKey[] requiredIntegers;
      switch (parametricType.get()) {
        case OPTIMUM_CLASSIC:
          requiredIntegers = new ParametricIntegerKey[] {
            ParametricIntegerKey.ITEM_COUNT,
          };
          break;
        case OPTIMUM_OPTISSIME:
          requiredIntegers = new ParametricIntegerKey[] {
            ParametricIntegerKey.ITEM_COUNT,
            ParametricIntegerKey.ITEM_WIDTH,
          };
          break;
        default:
          // Any other type throws instead of returning false.
          throw new IllegalArgumentException(
            "Unsupported parametric type : " + parametricType.get()
          );
      }

      // Integers are checked only once all three dimensions are present.
      final boolean hasAllRequiredDimensions =
        missingDimensions(requiredDimensions).isEmpty();
      if (!hasAllRequiredDimensions) {
        return false;
      }
      return missingIntegers(requiredIntegers).isEmpty();
    }

    /**
     * Precondition: isSufficient must hold, otherwise IllegalStateException. Each BigDecimal is
     * narrowed with floatValue, so digits beyond float precision are lost. Arguments go in the
     * order depth, height, width, item count, then item width for OPTIMUM_OPTISSIME.
     */
    public final ParametricInformation export() {
      if (!isSufficient()) {
        throw new IllegalStateException(
          "Parametric information is not sufficient to be exported"
        );
      }

      // The get calls below cannot hit an absent value, because isSufficient has just checked the
      // same keys for the same type.
      switch (parametricType.get()) {
        case OPTIMUM_CLASSIC:
          return ParametricInformation.optimumClassic(
            getDimension(ParametricDimension.DEPTH).get().floatValue(),
            getDimension(ParametricDimension.HEIGHT).get().floatValue(),
            getDimension(ParametricDimension.WIDTH).get().floatValue(),
            getInteger(ParametricIntegerKey.ITEM_COUNT).get()
          );
        case OPTIMUM_OPTISSIME:
          return ParametricInformation.optimumOptissime(
            getDimension(ParametricDimension.DEPTH).get().floatValue(),
            getDimension(ParametricDimension.HEIGHT).get().floatValue(),
            getDimension(ParametricDimension.WIDTH).get().floatValue(),
            getInteger(ParametricIntegerKey.ITEM_COUNT).get(),
            getInteger(ParametricIntegerKey.ITEM_WIDTH).get()
          );
        default:
          throw new IllegalArgumentException(
            "Unsupported parametric type for export : " + parametricType.get()
          );
      }
    }

    public enum ParametricDimension {
      DEPTH,
      HEIGHT,
      WIDTH,
    }

    public enum ParametricIntegerKey {
      ITEM_COUNT,
      ITEM_WIDTH,
    }
  }
}
