/*
 * Parses one JSON batch into an optional resolution, keyed camera settings, product, accessory and
 * shade include/exclude lists and a screenshot naming mode. Products are then served step by step:
 * hasNextProduct and nextProducts share the started flag and the mutable productsToInclude list,
 * so callers check hasNextProduct before each nextProducts call. Construction fails if two camera
 * positions share a naming key.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.geometry.CameraSetup
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.tools.json.JsonResult
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator.CameraSettings
import io.reactivex.Flowable
import io.reactivex.functions.Predicate
import java.util.LinkedHashSet
import java.util.Locale

internal class DriverBatch(jsonBatch: JsonResult) {
    /**
     * Kept only when both dimensions are positive; a missing node, or width 1920 with height 0,
     * gives null.
     */
    val resolution: CameraSetup? = jsonBatch.child("resolution")
      ?.let { resolutionJson ->
          CameraSetup(
              resolutionJson.intAttr("width"),
              resolutionJson.intAttr("height")
          )
      }
      ?.takeIf { setup ->
          setup.x > 0 && setup.y > 0
      }
  val cameraPositions: MutableList<Pair<CameraSettings, String>> = ArrayList()
  var currentCameraPositionIndex = 0
  /**
   * Mutable because init strips excluded references from it and nextProducts consumes it from the
   * front.
   */
  val productsToInclude = (jsonBatch.child("products_to_include")?.stringList() ?: emptyList()).toMutableList()
  private val productsToExclude = (jsonBatch.child("products_to_exclude")?.stringList() ?: emptyList()).toMutableList()
  val accessoriesToInclude = (jsonBatch.child("accessories_to_include")?.stringList() ?: emptyList()).toMutableList()
  val accessoriesToExclude = (jsonBatch.child("accessories_to_exclude")?.stringList() ?: emptyList()).toMutableList()
  val accessoriesIncludeDefaults = jsonBatch.child("accessories_include_defaults")?.booleanValue() ?: true
  val accessoriesIncludeShadePossibilities = jsonBatch.child("accessories_include_shade_possibilities")?.booleanValue() ?: false
  val shadesToInclude = jsonBatch.child("shades_to_include")?.stringList() ?: emptyList<String>().toMutableList()
  val shadesToExclude = jsonBatch.child("shades_to_exclude")?.stringList() ?: emptyList<String>().toMutableList()
  /**
   * Case-insensitive: "naming_mdm" becomes "NAMING_MDM", while a missing or unknown value falls
   * back to "NAMING_DEFAULT".
   */
  val screenshotNaming: String = when (jsonBatch.child("screenshot_naming")?.stringValue()?.uppercase(Locale.ENGLISH)) {
      "NAMING_MDM" -> "NAMING_MDM"
      "NAMING_INCLUDE_SHADES" -> "NAMING_INCLUDE_SHADES"
      else -> "NAMING_DEFAULT"
  }
  var started = false

  init {
    // The set only records keys seen so far, so a repeated naming_key makes require throw
    // IllegalArgumentException.
    LinkedHashSet<String>().run {
       jsonBatch.child("camera_positions")?.run {
        children()?.forEach { result ->
          result.stringAttr("naming_key").let { key ->
              require(!contains(key)) {
                  "You cannot use the same camera key multiple times since it's used to differentiate the same product in multiple angles."
              }
              add(key)
              // The vertical angle is negated before storing, so JSON 30 becomes -30.
              cameraPositions += CameraSettings(
                      result.floatAttr("horizontal_angle"),
                      -result.floatAttr("vertical_angle"),
                      result.floatAttr("distance")
              ) to key
          }
        }
      }
    }
    // Excluded products are never part of the included ones
    productsToExclude.forEach(productsToInclude::remove)
  }

  /**
   * True before the first nextProducts call even with no listed products, so an empty include list
   * still yields one step; include [A, B, C] with exclude [B] yields A, then C, then false.
   */
  fun hasNextProduct(): Boolean = !started || productsToInclude.isNotEmpty()

  /**
   * The furnitures of the batch's next step: its next listed product (by internal reference), or,
   * when it lists none, every furniture it doesn't exclude.
   */
  fun nextProducts(): Flowable<Furniture> {
    started = true
    val furnitures = DataLayer.furnitures().allFurnitures()
    if (productsToInclude.isEmpty()) return furnitures.filter(ExcludedFurnitureFilter<Furniture>())
    // Taking the head means each reference is served once; a reference matching no furniture
    // yields an empty Flowable.
    val reference = productsToInclude.removeAt(0)
    return furnitures.filter { it.internalReference() == reference }
  }

  /** Keeps only furniture whose reference is not excluded. */
  private inner class ExcludedFurnitureFilter<T> : Predicate<Furniture> {
    /**
     * Inner so it reads the batch's productsToExclude list at test time.
     */
    override fun test(it: Furniture): Boolean = !productsToExclude.contains(it.internalReference())
  }

}
