/*
 * Declares what the code needs from a furniture part: ids and references, names, categories and
 * family, its model type, several price views, its link to a Configuration, and its placement
 * through relationship(). Parts are also Modelable and PhotoableSingle, and Comparable to one
 * another.
 */
package com.talrerel.osmose.core.model.interfaces.parts;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modelable;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;

import java.math.BigDecimal;
import java.util.List;

public interface FurniturePart extends Modelable, PhotoableSingle, Comparable<FurniturePart> {

    long id();

    long catalogId();

    String reference();

    String rawReference();

    String name();

    String nameWithCategories();

    String description();

    List<String> categories();

    Optional<String> family();

    Optional<String> subtitle();

    /**
     * applyPart and ThemeItem.of branch on this value: accessory and shade are handled apart, and
     * any other type gets a bare ThemeItem.
     */
    ModelType partType();

    Configuration configuration();

    void linkTo(Configuration configuration);

    /**
     * applyPart reads location().parentId and compatibility().targetId from this to find the
     * furniture instance and the target the part sits on.
     */
    PartInstance relationship();

    BigDecimal price();

    <T extends BaseTarget> Optional<T> parentTarget();

    Optional<BigDecimal> rawPrice(boolean addEcoTax);

    boolean hasPrice();

    BigDecimal priceForList();

    String priceAsStringForList();

    BigDecimal priceForPreparation();

    Optional<BigDecimal> rawEcotax();

    boolean isUserVisible();

}
