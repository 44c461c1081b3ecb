/*
 * Heads-up text that shows a box's width and height in metres, with at most two decimals. The
 * constructor builds a two-line TextRender with a font sized for screen density. updateDimensions
 * rewrites both lines from a BoundingBox, or falls back to bare labels when the box or overlay
 * can't be used. remove also resets the loaded font.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.widget.TextRender;
import com.talrerel.osmose.visualization.gdxengine.rendering.RenderLayer;

import java.text.DecimalFormat;

/**
 * Head-up-display showing the dimensions of a bounding box.
 */
public final class DimensionsOverlay extends SimpleObj {

  /**
   * Vertical position in pixels shared by both label lines; read again on every updateDimensions
   * call.
   */
  public float offsetY = 55;
  private TextRender labels;
  private SceneRenderer font;
  private DecimalFormat format;

  public DimensionsOverlay() {
    this.setSelectable(false);
    this.labels = (TextRender) RenderSettings.createMaterial(TextRender.textImageId);
    this.add(labels);
    // The font is loaded at the same density-based size later passed to setFontSize, so glyphs
    // match the label size.
    this.font =
        EnginePlugInManager.getDefault()
            .getElementLoader()
            .loadWithSettings(
                "fonts/Montserrat-Regular.ttf",
                SceneRenderer.RenderSettings.create(
                    fontSizeForDensity(), ColorConstants.BACKGROUND, 0.f, null));

    labels.setFontSize(fontSizeForDensity());
    float x = 150;
    // Placeholder lines at x 150 and 450; updateDimensions rebuilds them with the second line
    // placed after the first.
    labels.addStyledLine(0, x, this.offsetY, "Largeur : ", this.font);
    labels.addStyledLine(1, 450, this.offsetY, "Hauteur : ", this.font);
    labels.drawOpaque(RenderLayer.DEFAULT);
    labels.layout();
    // Fraction digits are capped at 2, so 1234.567 mm becomes 1.23 after the divide by 1000.
    this.format = new DecimalFormat();
    format.setMaximumFractionDigits(2);
  }

  /** Compute font size based on screen density. */
  private static int fontSizeForDensity() {
    // Unknown densities fall back to the DENSITY_1 size of 22.
    switch (VisualizationListener.screenDensity) {
      case DENSITY_1:
        return 22;
      case DENSITY_1_5:
      case GWT:
        return 25;
      case DENSITY_2:
        return 32;
      case DENSITY_3:
      case DENSITY_4:
        return 42;
      case DENSITY_0_75:
        return 15;
      default:
        return 22;
    }
  }

  /**
   * Set the values displayed.
   *
   * @param bounds the 3D box in millimeters.
   */
  public final void updateDimensions(BoundingBox bounds) {
    // New values are written only when the box is set and valid, labels exist and the overlay is
    // visible.
    if (bounds != null && bounds.isValid() && this.labels != null && this.getVisibility()) {
      float mmW = bounds.getWidth();
      String wText = format.format(mmW / 1000.f);

      Vector3 boundsMax = new Vector3();
      bounds.getMax(boundsMax);
      // The second figure is the box's top y coordinate, not its extent, and a zero or negative
      // top shows as 0; a top y of 2500 shows as 2.5.
      float mmD = boundsMax.y;
      float mD = mmD <= 0 ? 0 : mmD / 1000.f;
      String dText = format.format(mD);

      labels.clear();
      labels.setFontSize(fontSizeForDensity());
      float[] widthBounds = labels.addStyledLine(0, 150, this.offsetY, "Largeur : " + wText + " m", this.font);
      labels.addStyledLine(1, 150 + widthBounds[0], this.offsetY, "Hauteur : " + dText + " m", this.font);
    } else {
      // Otherwise only the texts and y positions are reset, keeping each line's x.
      labels.setLineText(0, "Largeur : ");
      labels.setLineText(1, "Hauteur : ");
      labels.setLineY(0, this.offsetY);
      labels.setLineY(1, this.offsetY);
    }
  }

  @Override
  public final void remove() {
    super.remove();
    this.font.reset();
  }
}
