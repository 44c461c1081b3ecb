/*
 * Keeps text lines by integer key and draws them, after any textured quads, over a single
 * background rectangle whose bounds grow as lines are added. A subclass calls layout to reset the
 * bounds and layoutTitle to place the rectangle's corner. It then adds lines with addStyledLine or
 * addLine and separates groups with addSpacing; each line carries its own font and the background
 * color set through setColor. drawOpaque fills the rectangle only once it has a finite corner and
 * a non-zero size, and drawBlended draws the quads and then the lines.
 */
package com.talrerel.osmose.visualization.gdxengine.render.widget;

import com.talrerel.cache.surface.Surface;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.PlugInArgumentException;
import com.talrerel.engine.plugin.pipeline.GraphicsContext;
import com.talrerel.engine.plugin.render.SceneRenderer;
import com.talrerel.engine.plugin.render.SceneRenderer.RenderSettings;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.osmose.visualization.gdxengine.overlay.AssetException;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.MaterialRenderer.RenderEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Text lines drawn over a background quad whose bounds grow with the layout.
 */
public class TextRender extends RenderEntry {

  public static final long textImageId = registerFlag("TextImage2D", TextRender::create);

  private static final Color2 backgroundColor =
      new Color2(0.8f, 0.8f, 0.8f, 0.6f);

  // -- Text layout properties --//
  int padding = 10;
  /**
   * gap is added to a line's width when growing the bounds, while padding is added to its height
   * and to both returned sizes.
   */
  int gap = 15;

  // -- Lines shown in layout --//
  private final Map<Integer, TextLine> lines = new HashMap<>();

  /** Textured quads drawn before the text lines. */
  public final InnerArray<TextQuad> quads = new InnerArray<>();

  /**
   * Loaded by path without render settings; addLine draws with it.
   */
  public final SceneRenderer defaultFont;
  // --- Layer properties --- //
  public float alpha = 1.f;
  private Color2 color = ColorConstants.DARK;
  public final RenderSettings fontParameters = new RenderSettings();
  private final TextBounds bounds = new TextBounds();

  TextRender() {
    // -- Request text font to build sprites --//
    defaultFont =
        EnginePlugInManager.getDefault()
            .getElementLoader()
            .loadRenderer("fonts/Montserrat-Regular.ttf");
  }

  private static RenderEntry create() {
    return new TextRender();
  }

  public final void setFontSize(final int size) {
    // The size is stored in fontParameters.sampleCount, which addTitle passes to the loader, so it
    // only affects labels added afterwards.
    fontParameters.sampleCount = size;
  }

  final void showShadow() {
    // The shadow sets a line width of 1 and diffuse color LIGHT; hideShadow clears only the width.
    fontParameters.lineWidth = 1;
    fontParameters.diffuseColor = ColorConstants.LIGHT;
  }

  final void hideShadow() {
    fontParameters.lineWidth = 0;
  }

  public final float[] setLineText(final int index, final String text) {
    final TextLine textLine = lines.get(index);
    // Only keys already filled by addStyledLine, addLine or addTitle can be changed; any other key
    // throws AssetException.
    if (textLine == null)
      throw new AssetException("Unable to init a text line that do not exists");
    textLine.text = text;

    return textLine.font.loadVertices(text);
  }

  public final void setLineY(final int index, final float y) {
    final TextLine textLine = lines.get(index);
    if (textLine == null)
      throw new AssetException("Unable to set a text line that do not exists");
    // The text height is measured again from the line's current text and added to y, matching how
    // addStyledLine stores posY.
    textLine.posY = y + textLine.font.loadVertices(textLine.text)[1];
  }

  public final void setTitlePosition(final Vector22 position) {
    // Key 0 is treated as the title line.
    final TextLine textLine = lines.get(0);
    if (textLine == null)
      throw new AssetException("Unable to set a text line that do not exists");
    textLine.posX = position.x;
    textLine.posY = position.y;
  }

  public final void addLine(final int i, final float x, final float y, final String text) {
    addStyledLine(i, x, y, text, defaultFont);
  }

  public final float[] addStyledLine(
      final int i, final float x, final float y, final String text, final SceneRenderer font) {
    // -- Create a new text quad --//
    final TextLine textLine = new TextLine();
    textLine.font = font;
    final float[] size = textLine.font.loadVertices(text);
    textLine.posX = x;
    // The stored y is the given y plus the measured text height.
    textLine.posY = y + size[1];
    textLine.text = text;
    textLine.font.setBackgroundColor(color);
    // A line already under key i is replaced.
    lines.put(i, textLine);

    // -- Update the block layout --//
    growBounds(size[0] + gap, size[1] + padding);
    return new float[] { size[0] + padding, size[1] + padding };
  }

  final void addTitle(final String title) {
    final TextLine textLine = new TextLine();
    textLine.font =
            EnginePlugInManager.getDefault()
                    .getElementLoader()
                    .loadWithSettings("fonts/Montserrat-Regular.ttf", fontParameters);
    textLine.posX = 75;
    // The label sits at the fixed position (75, 50) under key 50 with a DARK background, whatever
    // color is current.
    textLine.posY = 50;
    textLine.text = title;
    textLine.font.setBackgroundColor(ColorConstants.DARK);
    lines.put(50, textLine);
  }

  final void layoutTitle(final float marginTop) {
    // The rectangle starts padding units left of the text column at x 75, e.g. 65, and keeps its
    // current width.
    updateBounds(backgroundColor, 75 - padding, marginTop, bounds.width);
  }

  final void addSpacing() {
    // Keeps the current width and adds 3 to the height.
    growBounds(bounds.width, 3);
  }

  public final void clear() {
    lines.clear();
    quads.clear();
    // Unlike layout, which only resets the bounds, this also drops every line and quad.
    bounds.reset();
  }

  private void updateBounds(final Color2 color, final float x, final float y, final float width) {
    bounds.minX = Math.min(x, bounds.minX);
    // Moves the top to y and leaves the height as it is.
    bounds.minY = y - 0.f;
    bounds.width = Math.max(width, bounds.width);
    bounds.height += 0;
    bounds.color = color;
  }

  final void resetBounds() {
    bounds.width = 0;
    bounds.height = 0;
  }

  final void growBounds(final float width, final float height) {
    bounds.width = Math.max(width, bounds.width);
    bounds.height += height;
  }

  public final void setColor(final Color2 color) {
    // -- Update existing frames --//
    for (final TextLine textLine : lines.values()) {
        // Existing lines are recolored here, and the field set below colors lines created later.
        textLine.font.setBackgroundColor(color);
    }

    // -- Update layer color for future creations --//
    this.color = color;
  }

  /**
   * Resets only the bounds; lines and quads stay until clear is called or their keys are reused.
   */
  public void layout() {
    // -- Initialise the text visualization area --//
    bounds.reset();
  }

  @Override
  public final void update() {
    // noop
  }

  @Override
  public final void drawBlended(final GraphicsContext d) throws PlugInArgumentException {
    final Iterator<TextQuad> iterator = quads.newIterator();
    while (iterator.hasNext()) {
      final TextQuad q = iterator.next();
      d.drawSprite(q.texture, q.regionX, q.regionY, q.regionWidth, q.regionHeight);
    }
    for (final TextLine line : lines.values()) {
      // -- Reuse these text instances --//
        line.font.setScale(alpha);
        d.drawRenderer(line.font, line.text, line.posX, line.posY);
    }
  }

  @Override
  public final void drawOpaque(final GraphicsContext d) {
    // -- Layer conditioning --//
    if (bounds.width == 0 || bounds.height == 0) return;
    // minX stays infinite until updateBounds sets it through layoutTitle, so nothing is filled
    // before the title layout.
    if (Float.isInfinite(bounds.minX) || Float.isInfinite(bounds.minY)) return;
    d.setColor(bounds.color);
    d.setViewport(bounds.minX, bounds.minY, bounds.width, bounds.height);
  }

  @Override
  public void dispose() {

  }

  @Override
  public final boolean hitTest(final float x, final float y) {
    return false;
  }

  /** External state data to build text. */
  public static final class TextLine {
    public String text;
    public SceneRenderer font;
    float posX;
    float posY;
  }

  public static final class TextBounds {
    /**
     * Starts at positive infinity so the first Math.min in updateBounds takes the given x.
     */
    float minX = Float.POSITIVE_INFINITY;
    float minY;
    float width;
    float height;
    Color2 color = ColorConstants.LIGHT;

    TextBounds() {}

    public final void reset() {
      color = ColorConstants.LIGHT;
      minX = Float.POSITIVE_INFINITY;
      minY = 0;
      width = 0;
      height = 0;
    }
  }

  /** Textured region drawn before the text. */
  public static final class TextQuad {
    public Surface texture;
    public int regionX;
    public int regionY;
    public int regionWidth;
    public int regionHeight;
  }
}
