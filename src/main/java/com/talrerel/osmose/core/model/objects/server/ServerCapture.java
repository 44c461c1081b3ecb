/*
 * Builds a server-side capture from a ServerCaptureTempData. The description is copied as given,
 * and each numeric field that arrives null becomes zero, so the numeric getters never return null.
 * Position and rotation are kept as BigDecimal parts and turned into new float-based Vector32 and
 * Quaternion2 objects on every call. The photo is the only field that changes after construction.
 * mainPhoto and photoToDisplay both pass the photo's document to Model.files(), and both return
 * absent when no photo is set.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.Capture;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.geometry.Quaternion2;
import com.talrerel.osmose.core.geometry.Vector32;

import java.math.BigDecimal;

/**
 * Server-side capture.
 */
public class ServerCapture extends CategoryChild implements PhotoableSingle, Capture {

  private Optional<Photo> photo = Optional.absent();
  private final String description;
  private final BigDecimal focalLength;
  private final BigDecimal sensorHeight;
  private final BigDecimal positionX;
  private final BigDecimal positionY;
  private final BigDecimal positionZ;
  private final BigDecimal rotationW;
  private final BigDecimal rotationX;
  private final BigDecimal rotationY;
  private final BigDecimal rotationZ;

  public ServerCapture(final ServerCaptureTempData data) {
    super(ChildType.SERVER_CAPTURE, data);
    description = data.description;
    // A missing focal length or sensor height becomes zero rather than null. The description is
    // not defaulted and may stay null.
    focalLength = data.focalLength == null ? BigDecimal.ZERO : data.focalLength;
    sensorHeight = data.sensorHeight == null ? BigDecimal.ZERO : data.sensorHeight;
    positionX = data.positionX == null ? BigDecimal.ZERO : data.positionX;
    positionY = data.positionY == null ? BigDecimal.ZERO : data.positionY;
    positionZ = data.positionZ == null ? BigDecimal.ZERO : data.positionZ;
    // Each missing rotation part is zeroed on its own, so a capture sent with no rotation at all
    // gets the quaternion (0, 0, 0, 0).
    rotationW = data.rotationW == null ? BigDecimal.ZERO : data.rotationW;
    rotationX = data.rotationX == null ? BigDecimal.ZERO : data.rotationX;
    rotationY = data.rotationY == null ? BigDecimal.ZERO : data.rotationY;
    rotationZ = data.rotationZ == null ? BigDecimal.ZERO : data.rotationZ;
  }

  @Override
  public String name() {
    // Returns the name field inherited from CategoryChild.
    return name;
  }

  @Override
  public Optional<Photo> photo() {
    return photo;
  }

  @Override
  public void setPhoto(final Optional<Photo> photo) {
    this.photo = photo;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    // Pairs the fixed kind "capture" with this capture's id, so file lookups for captures are
    // keyed by both values.
    return new Pair2<>("capture", id());
  }

  @Override
  public Optional<String> mainPhoto() {
    if (photo.isPresent()) {
      // fromNullable turns a null path or URL from the file store into absent instead of failing.
      return Optional.fromNullable(Model.files().filePathOrUrl(photo.get().asDocument()));
    }
    return Optional.absent();
  }

  @Override
  protected SortingOrder sortingOrder(final ItemSorting sorting) {
    return sorting.serverCaptures;
  }

  public String description() {
    return description;
  }

  public BigDecimal focalLength() {
    return focalLength;
  }

  public BigDecimal sensorHeight() {
    return sensorHeight;
  }

  public Vector32 position() {
    // floatValue may lose precision on large or very precise BigDecimal values. A new vector is
    // built on each call.
    return new Vector32(
      positionX.floatValue(),
      positionY.floatValue(),
      positionZ.floatValue()
    );
  }

  public Quaternion2 rotation() {
    // The constructor takes the parts as x, y, z and then w, so w goes last even though the fields
    // list it first.
    return new Quaternion2(
      rotationX.floatValue(),
      rotationY.floatValue(),
      rotationZ.floatValue(),
      rotationW.floatValue()
    );
  }

  @Override
  public Optional<String> photoToDisplay() {
    if (photo.isPresent()) {
      // Unlike mainPhoto, this returns the Optional from Model.files().file directly.
      return Model.files().file(photo.get().asDocument());
    }
    return Optional.absent();
  }

  @Override
  public BigDecimal sortingPrice() {
    // Captures have no price, so price-based sorting treats them all as equal.
    return BigDecimal.ZERO;
  }

  /**
   * Mutable carrier filled before construction. The ServerCapture constructor reads it once and
   * keeps no reference to it.
   */
  public static class ServerCaptureTempData extends CategoryChildTempData {

    public String description;
    public BigDecimal focalLength;
    public BigDecimal sensorHeight;
    public BigDecimal positionX;
    public BigDecimal positionY;
    public BigDecimal positionZ;
    public BigDecimal rotationW;
    public BigDecimal rotationX;
    public BigDecimal rotationY;
    public BigDecimal rotationZ;

    @Override
    public void initAsEmpty() {
      super.initAsEmpty();
      description = "";
      focalLength = BigDecimal.ZERO;
      sensorHeight = BigDecimal.ZERO;
      positionX = BigDecimal.ZERO;
      positionY = BigDecimal.ZERO;
      positionZ = BigDecimal.ZERO;
      rotationW = BigDecimal.ZERO;
      rotationX = BigDecimal.ZERO;
      rotationY = BigDecimal.ZERO;
      rotationZ = BigDecimal.ZERO;
    }
  }
}
