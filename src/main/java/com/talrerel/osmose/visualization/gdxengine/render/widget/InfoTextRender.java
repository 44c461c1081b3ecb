/*
 * Lays out an info panel from InfoTexts. Four fonts, a label size and the gap and padding spacing
 * are fixed at construction from the screen density, and setData stores the data and runs layout.
 * layout resets the inherited bounds and opens the background at a tenth of the screen height. It
 * then walks line indices from the highest down to 0, adding details, description, subtitle and
 * title lines at x 75 with a running y. An optional shadowed label and a final spacing close the
 * panel, and the background is emptied when the data is not visible; dispose releases the four
 * fonts.
 */
package com.talrerel.osmose.visualization.gdxengine.render.widget;

import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.EnginePlugInManager.EnginePlugIn;
import com.talrerel.engine.plugin.render.SceneRenderer;
import com.talrerel.engine.plugin.render.SceneRenderer.RenderSettings;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.osmose.visualization.gdxengine.constants.RenderingConstants;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.InfoTexts;
import com.talrerel.osmose.visualization.gdxengine.overlay.InfoTexts.TextSection;

import java.util.ArrayList;
import java.util.Map;

/** Text render laying out info sections with fonts sized for the screen density. */
public final class InfoTextRender extends TextRender {

  /**
   * Size handed to setFontSize for the label added by addTitle; it is separate from the size used
   * to load titleFont, e.g. 25 against 42 at the highest densities.
   */
  private final int titleFontSize;
  // -- Fonts --//
  private final SceneRenderer titleFont;
  private final SceneRenderer subtitleFont;
  private final SceneRenderer descriptionFont;
  private final SceneRenderer detailsFont;
  // -- Arguments --//
  private InfoTexts data;
  // -- State --//
  private boolean disposed;

  public InfoTextRender() {
    super();

    // -- Request required font --//
    final EnginePlugIn eng = EnginePlugInManager.getDefault();
    // Every branch assigns all four fonts, titleFontSize, gap and padding, so the final fields are
    // set for any density read. DENSITY_3 and DENSITY_4 share the largest sizes, and an unmatched
    // value falls back to the same values as DENSITY_1.
    switch (VisualizationListener.screenDensity) {
      case DENSITY_0_75:
        titleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(15, ColorConstants.LIGHT, 0.f, null));
        subtitleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(13, ColorConstants.LIGHT, 0.f, null));
        descriptionFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(12, ColorConstants.LIGHT, 0.f, null));
        detailsFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(11, ColorConstants.LIGHT, 0.f, null));

        titleFontSize = 15;
        // Only this density narrows gap to 12 while the others keep 15; gap sets the starting y
        // and is added to line widths in addStyledLine.
        gap = 12;
        padding = 10;
        break;
      case DENSITY_1:
        titleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(15, ColorConstants.LIGHT, 0.f, null));
        subtitleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(13, ColorConstants.LIGHT, 0.f, null));
        descriptionFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(12, ColorConstants.LIGHT, 0.f, null));
        detailsFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(11, ColorConstants.LIGHT, 0.f, null));

        titleFontSize = 12;
        gap = 15;
        padding = 10;
        break;
      case DENSITY_1_5:
        titleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(22, ColorConstants.LIGHT, 0.f, null));
        subtitleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(18, ColorConstants.LIGHT, 0.f, null));
        descriptionFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(15, ColorConstants.LIGHT, 0.f, null));
        detailsFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(14, ColorConstants.LIGHT, 0.f, null));

        titleFontSize = 15;
        gap = 15;
        padding = 10;
        break;
      case DENSITY_2:
        titleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(32, ColorConstants.LIGHT, 0.f, null));
        subtitleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(26, ColorConstants.LIGHT, 0.f, null));
        descriptionFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(24, ColorConstants.LIGHT, 0.f, null));
        detailsFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(22, ColorConstants.LIGHT, 0.f, null));

        titleFontSize = 20;
        gap = 15;
        padding = 10;
        break;
      case DENSITY_3:
      case DENSITY_4:
        titleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(42, ColorConstants.LIGHT, 0.f, null));
        subtitleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(36, ColorConstants.LIGHT, 0.f, null));
        descriptionFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(34, ColorConstants.LIGHT, 0.f, null));
        detailsFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(30, ColorConstants.LIGHT, 0.f, null));

        titleFontSize = 25;
        gap = 15;
        padding = 10;
        break;
      default:
        titleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(15, ColorConstants.LIGHT, 0.f, null));
        subtitleFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(13, ColorConstants.LIGHT, 0.f, null));
        descriptionFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(12, ColorConstants.LIGHT, 0.f, null));
        detailsFont =
            eng.getElementLoader()
                .loadWithSettings(
                    "fonts/Montserrat-Regular.ttf",
                    RenderSettings.create(11, ColorConstants.LIGHT, 0.f, null));

        titleFontSize = 12;
        gap = 15;
        padding = 10;
    }
  }

  /**
   * Layout runs immediately, so the panel reflects the last data passed; data must not be null,
   * because layout reads it without a check.
   */
  public void setData(final InfoTexts data) {
    this.data = data;
    // -- Apply changes --//
    layout();
  }

  @Override
  public void layout() {
    // super.layout resets the bounds first; without it, the height from earlier layouts would keep
    // piling up through growBounds.
    super.layout();

    // -- Let the text render describe the layout --//
    final Map<TextSection, Map<Integer, ArrayList<String>>> sections = data.sections;

    // All four sections must be present in the map, since keySet is called on each result below
    // with no null check.
    final Map<Integer, ArrayList<String>> titleLines =
        sections.get(TextSection.TITLE);
    final Map<Integer, ArrayList<String>> subtitleLines =
        sections.get(TextSection.SUBTITLE);
    final Map<Integer, ArrayList<String>> descriptionLines =
        sections.get(TextSection.DESCRIPTION);
    final Map<Integer, ArrayList<String>> detailsLines =
        sections.get(TextSection.DETAILS);

    // Get the highest line index over all sections
    final int numberOfLines =
        Math.max(
            Geometry.maxOf(titleLines.keySet()),
            Math.max(
                Geometry.maxOf(subtitleLines.keySet()),
                Math.max(
                    Geometry.maxOf(descriptionLines.keySet()),
                    Geometry.maxOf(detailsLines.keySet()))));
    // The panel top sits at a tenth of the screen height, e.g. 108 on a 1080 px high screen, and
    // every line is placed at startY plus the running y.
    final float startY =
        EnginePlugInManager.getDefault().getSize().getHeight() / 10.f;

    // -- Arrange the text content --//
    int y = gap;
    // lineStack is the key for each added line. It is incremented once per line and once per title
    // or subtitle group, so keys stay unique within one layout, but lines from an earlier layout
    // under keys not reached again stay in the map.
    int lineStack = 0;
    // Sets the background's left edge to 75 minus padding and its top to startY before any line
    // grows it.
    layoutTitle(startY);

    // Indices run from the highest down to 0 while y only increases, so higher indices get smaller
    // y values.
    for (int i = numberOfLines; i >= 0; i--) {
      final ArrayList<String> detailsTexts = detailsLines.get(i);
      final ArrayList<String> descriptionText = descriptionLines.get(i);
      final ArrayList<String> subtitleTexts = subtitleLines.get(i);
      final ArrayList<String> titleTexts = titleLines.get(i);

      if (detailsTexts != null) {
        for (final String text : detailsTexts) {
          // addStyledLine returns the text height plus padding, so each details line advances y by
          // its height plus 10, e.g. 18 + 10 = 28.
          final float[] size = addStyledLine(lineStack++, 75, y + startY, text, detailsFont);
          y += size[1];
        }
      }
      if (descriptionText != null) {
        for (final String text : descriptionText) {
          final float[] size = addStyledLine(lineStack++, 75, y + startY, text, descriptionFont);
          y += size[1];
        }
      }
      // A title or subtitle group is preceded by a skipped key, 3 extra units of y and 3 units of
      // background height from addSpacing.
      if (titleTexts != null || subtitleTexts != null) {
        lineStack++;
        y += 3;
        addSpacing();
      }
      if (subtitleTexts != null) {
        for (final String text : subtitleTexts) {
          final float[] size = addStyledLine(lineStack++, 75, y + startY, text, subtitleFont);
          // Subtitle lines get 3 more units than other lines, e.g. a 26-high line advances y by 26
          // + 10 + 3 = 39.
          y += size[1] + 3;
        }
      }

      if (titleTexts != null) {
        for (final String text : titleTexts) {
          final float[] size = addStyledLine(lineStack++, 75, y + startY, text, titleFont);
          y += size[1];
        }
      }
    }
    // -- Add the label --//
    setColor(RenderingConstants.TEXT_COLOR);
    // The setColor call just above recolors the background of every line added so far and of later
    // ones. The label uses titleFontSize with the shadow on, and hideShadow afterwards keeps later
    // font loads from inheriting the line width.
    if (data.hasLabel) {
      setFontSize(titleFontSize);
      showShadow();
      addTitle(data.label);
      hideShadow();
    }
    // -- Final spacing --//
    addSpacing();

    // -- Update quad size --//
    if (!data.visible) resetBounds();
    else growBounds(0, padding);
  }

  @Override
  public void dispose() {
    if (disposed) return;
    // The base dispose runs first, then each of the four fonts loaded in the constructor is reset;
    // the label font created by addTitle is not among them.
    super.dispose();
    // -- Release fonts --//
    titleFont.reset();
    subtitleFont.reset();
    descriptionFont.reset();
    detailsFont.reset();
  }
}
