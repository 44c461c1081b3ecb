/*
 * Draws a point-of-interest marker: an icon sprite tinted with the border color and centred on the
 * offset, plus border and shadow passes at the material position using the radius. setStyle picks
 * the icon from the POI mode and configuration state and derives the radius from the icon width
 * and the screen density. hitTest accepts a circle 1.5 times that radius while the marker is not
 * faded out. The three base icons are fetched from the shared asset manager when the marker is
 * built.
 */
package com.talrerel.osmose.visualization.gdxengine.render.widget;

import com.talrerel.cache.surface.Surface;
import com.talrerel.cache.surface.TextureRegion2;
import com.talrerel.engine.plugin.PlugInArgumentException;
import com.talrerel.engine.plugin.pipeline.GraphicsContext;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenDensity;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.MaterialRenderer.RenderEntry;

public final class PoiRender extends RenderEntry {

  public static final String configIconPath =
      VisualizationListener.iconFolder + "poic_config.png";
  public static final String colorIconPath = VisualizationListener.iconFolder + "poic_color.png";

  public static final String selectedIconPath =
      VisualizationListener.iconFolder + "poi_selected.png";
  public static final Color2 lightColor = ColorConstants.LIGHT.copy();
  public static final Color2 darkColor = ColorConstants.DARK.copy();
  public static final long basePointRenderId =
      registerFlag("BasePointRender", PoiRender::create);
  public static final Color2 pointColor = new Color2(0.156f, 0.403f, 0.188f, 1.f);

  /**
   * Screen density value read once at construction; it widens the radius and sets the shadow's
   * depth below the border.
   */
  public final float density;
  private final Vector22 position = new Vector22();
  // -- Base texture --//
  private final Surface configTexture =
      (Surface) AssetManagerDisposer.primaryAssets.get(configIconPath);
  private final Surface shadeTexture =
      (Surface) AssetManagerDisposer.primaryAssets.get(colorIconPath);
  private final Surface selectedTexture =
      (Surface) AssetManagerDisposer.primaryAssets.get(selectedIconPath);
  // -- Accessory texture --//
  private Surface accessoryTexture;
  public float radius;
  public float alpha;
  public Color2 shadowColor;
  public Color2 borderColor;
  public TextureRegion2 sprite;
  private PoiRender() {
    density = ScreenDensity.getDensityValue();
    sprite = new TextureRegion2();
  }

  private static RenderEntry create() {
    return new PoiRender();
  }

  @Override
  public void drawBlended(final GraphicsContext d) throws PlugInArgumentException {
    // Draw the icon tinted with the border color
    d.setRgba(borderColor.red, borderColor.green, borderColor.blue, alpha);
    d.drawShape(
        sprite, position.x, position.y, sprite.regionWidth, sprite.regionHeight);
    // Restores opaque white after the tinted draw, so the tint does not carry into later draws on
    // the same context.
    d.setRgba(1.f, 1.f, 1.f, 1.f);
  }

  @Override
  public void drawOpaque(final GraphicsContext d) {
    // Draw circle border
    d.setRgba(borderColor.red, borderColor.green, borderColor.blue, alpha);
    d.translate3D(material.x, material.y, radius);
    // Draw shadow
    d.setRgba(shadowColor.red, shadowColor.green, shadowColor.blue, alpha);
    // The shadow uses a depth one density smaller than the border, e.g. radius 26 and density 2
    // give 24.
    d.translate3D(material.x, material.y, radius - density);
  }

  @Override
  public boolean hitTest(final float x, final float y) {
    final float dx = material.x - x;
    final float dy = material.y - y;
    // The hit circle is half again the drawn radius, e.g. radius 26 accepts points within 39 units
    // of the material position; with alpha at or below 0.001, nothing hits.
    final float r = radius * 1.5f;

    return alpha > 0.001f && dx * dx + dy * dy <= r * r;
  }

  @Override
  public void dispose() {
    // After dispose the sprite is null, so setOffset, setStyle and drawBlended would fail if
    // called again.
    sprite = null;
  }

  @Override
  public void setOffset(final float x, final float y) {
    super.setOffset(x, y);
    // Subtracting half the region size centres the sprite on (x, y), e.g. a 48x48 region at (200,
    // 100) is drawn from (176, 76).
    position.setXY(x - sprite.regionWidth / 2, y - sprite.regionHeight / 2);
  }

  public void setStyle(
      final PoiController.PoiMode poiMode, final ConfigPoint.State state) {
    // Focus mode overrides the state; otherwise the state chooses the icon, and unlisted states
    // leave the current surface in place. The radius is recomputed in every case, e.g. regionWidth
    // 48 and density 2 give 26.
    if (poiMode == PoiController.PoiMode.POI_FOCUS) {
      sprite.setSurface(selectedTexture);
    } else {
      switch (state) {
        case ADD_ACCESSORY:
          sprite.setSurface(accessoryTexture);
          break;
        case CONFIG:
          sprite.setSurface(configTexture);
          break;
        case SHADE:
          sprite.setSurface(shadeTexture);
          break;
        default:
      }
    }

    radius = sprite.regionWidth / 2 + density;
  }

  public void setAccessoryTexture(final String path) {
    // The texture is stored even after the assets are disposed, but it is only applied to the
    // sprite while they are still live.
    accessoryTexture = (Surface) AssetManagerDisposer.primaryAssets.get(path);
    if (AssetManagerDisposer.assetsDisposed) return;
    sprite.setSurface(accessoryTexture);
  }

  @Override
  public void update() {
    // noop
  }
}
