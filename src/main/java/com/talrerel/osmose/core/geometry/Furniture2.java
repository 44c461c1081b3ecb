/*
 * Extends Item with furniture data: a type, front and back anchors, a reference and optional min
 * and max bounds, plus a factory narrowed to Furniture2 subtypes.
 */
package com.talrerel.osmose.core.geometry;

import com.google.common.base.Optional;

public final class Furniture2 extends Item {
    public CameraSetup type;
    public FieldOfView frontAnchor;
    public FieldOfView backAnchor;
    public String reference;
    public Optional<Vector32> minBounds;
    public Optional<Vector32> maxBounds;

    public interface FurnitureFactory<T extends Furniture2> extends Item.ItemFactory<T> {
    }
}
