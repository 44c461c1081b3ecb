/*
 * Stands in for the engine's 2D graphics context in tests: drawing calls are recorded rather than
 * painted, texts with their place, sprite and shape rectangles, and each colour set, while every
 * other call does nothing. ofMaterials replays the material renderer's enabled entries into a
 * fresh recorder, and find looks a text up by how it starts, so tests can check what the overlays
 * would draw and where.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers;

import com.talrerel.cache.surface.Surface;
import com.talrerel.cache.surface.TextureRegion2;
import com.talrerel.engine.plugin.PlugInArgumentException;
import com.talrerel.engine.plugin.pipeline.GraphicsContext;
import com.talrerel.engine.plugin.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Records what 2D entries draw: texts with their place, and the sprites' places. */
public final class MaterialDrawings extends GraphicsContext {
  /** One text drawn: the text and where. */
  public static final class Text {
    public final String text;
    public final float x;
    public final float y;

    Text(String text, float x, float y) {
      this.text = text;
      this.x = x;
      this.y = y;
    }

    @Override
    public String toString() {
      return text + "@" + x + "," + y;
    }
  }

  public final List<Text> texts = new ArrayList<>();
  /**
   * Each record is x, y, width and height, from both drawSprite and drawShape, in the order drawn.
   */
  public final List<float[]> sprites = new ArrayList<>();
  /** The colours set, red, green, blue and alpha, in order. */
  public final List<float[]> colors = new ArrayList<>();

  /** Draws the enabled entries of the engine's material renderer, as its blended pass does. */
  public static MaterialDrawings ofMaterials() throws PlugInArgumentException {
    final MaterialDrawings drawings = new MaterialDrawings();
    final Iterator<MaterialRenderer.RenderEntry> entries =
        RenderSettings.getInstance().materialRenderer.representations.newIterator();
    while (entries.hasNext()) {
      final MaterialRenderer.RenderEntry entry = entries.next();
      // Disabled entries are skipped, so a hidden overlay leaves no record.
      if (entry.enabled) entry.drawBlended(drawings);
    }
    return drawings;
  }

  public Text find(String prefix) {
    // The first text drawn that starts with the prefix wins; null when none does.
    for (Text t : texts) if (t.text.startsWith(prefix)) return t;
    return null;
  }

  @Override public void begin() {}
  /**
   * Translations are dropped, so recorded places are the raw coordinates each entry passes.
   */
  @Override public void translate(float x, float y) {}
  @Override public void translate3D(float x, float y, float z) {}
  @Override public void setRgba(float r, float g, float b, float a) { colors.add(new float[] {r, g, b, a}); }
  @Override public void drawSprite(Surface s, float x, float y, float w, float h) { sprites.add(new float[] {x, y, w, h}); }
  @Override public void drawShape(TextureRegion2 r, float x, float y, float w, float h) { sprites.add(new float[] {x, y, w, h}); }
  @Override public void drawRenderer(SceneRenderer font, String text, float x, float y) { texts.add(new Text(text, x, y)); }
  @Override public void end() {}
  @Override public void setViewport(float x, float y, float w, float h) {}
  @Override public void beginBatch() {}
  @Override public void endBatch() {}
  @Override public void pushState() {}
  @Override public void popState() {}
  @Override public void dispose() {}
}
