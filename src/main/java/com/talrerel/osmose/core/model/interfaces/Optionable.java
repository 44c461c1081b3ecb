package com.talrerel.osmose.core.model.interfaces;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.ThemeInstance;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Describes an item that can carry options, linked upward to an optional parent Modifiable and
 * parent Optionable, and outward to its catalog, linked furniture and the other optionables in its
 * configuration. Most members are read-only, returning Optional where a value may be absent. The
 * option item id is the only state the contract lets callers change.
 */
public interface Optionable {

    String reference();

    String internalReference();

    /**
     * Absent when the item does not sit under a Modifiable.
     */
    Optional<? extends Modifiable> parentModifiable();

    Optional<? extends Optionable> parentOptionable();

    Catalog catalog();

    List<Shade> shadesOnItem();

    Optional<FurnitureVariant> furnitureVariant();

    Optional<ParametricInformation> parametricInformation();

    Optional<String> categoriesAsString();

    Optional<ThemeInstance> themeInstance();

    Collection<Zone> zones();

    Optional<Long> optionItemId();

    boolean isInConfiguration();

    ModelType optionableType();

    /**
     * The only mutator in this contract; it takes the same Optional type that optionItemId
     * returns.
     */
    void setOptionItemId(final Optional<Long> itemId);

    OptionManager optionManager();

    /**
     * @return linked furniture
     */
    Furniture linkedFurniture();

    /**
     * Returned as a Set, so items that are equal by equals appear once.
     */
    Set<Optionable> optionablesInConfig();
}
