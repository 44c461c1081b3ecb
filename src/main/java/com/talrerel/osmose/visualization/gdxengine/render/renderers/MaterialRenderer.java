/*
 * Keeps material entries built from registered factories and draws them with the engine's graphics
 * context. Drawing walks the same list twice: each enabled entry's opaque drawing inside
 * begin/end, then its blended drawing inside beginBatch/endBatch. Entry types register a name
 * through registerFlag, which assigns a one-bit key and stores the factory that create later looks
 * up. The factory map and name list are static and shared by all instances, while each instance
 * holds its own context, disposed by disposeAll.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers;

import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.PlugInArgumentException;
import com.talrerel.engine.plugin.pipeline.GraphicsContext;
import java.util.HashMap;
import java.util.Iterator;

public final class MaterialRenderer extends RepresentationRegistry<Long, MaterialRenderer.RenderEntry> {

  /**
   * Keyed only by single-bit flags from registerFlag; getFactory returns null for any other key.
   */
  private static final HashMap<Long, Factory<RenderEntry>> factories = new HashMap<>();
  private static final InnerArray<String> flagNames = new InnerArray<>();
  private final GraphicsContext batch = EnginePlugInManager.getDefault().getGraphicsContext();

  @Override
  final Factory<RenderEntry> getFactory(Long aLong) {
    return factories.get(aLong);
  }

  public MaterialRenderer() {
    batch.popState();
  }

  @Override
  public final void resize(final int width, final int height) {
    super.resize(width, height);
    batch.translate(width, height);
  }

  /**
   * A PlugInArgumentException from any drawBlended call is printed, and the rest of that frame's
   * drawing, endBatch included, is skipped.
   */
  public final void render() {
    try {

      batch.begin();
      batch.pushState();
      Iterator<RenderEntry> opaqueEntries = representations.newIterator();
      while (opaqueEntries.hasNext()) {
        final RenderEntry representation = opaqueEntries.next();
        if (representation.enabled) representation.drawOpaque(batch);
      }
      batch.end();

      batch.beginBatch();

      batch.pushState();

      Iterator<RenderEntry> blendedEntries = representations.newIterator();
      while (blendedEntries.hasNext()) {
        final RenderEntry representation = blendedEntries.next();
        if (representation.enabled) representation.drawBlended(batch);
      }
      batch.endBatch();
    } catch (PlugInArgumentException argEx) {
      argEx.printStackTrace();
    }
  }

  @Override
  public final void disposeAll() {
    super.disposeAll();

    batch.dispose();
  }

  public abstract static class RenderEntry implements Representation {

    protected Vector22 material = new Vector22();
    /** Set to false if the entry should be skipped when rendering. */
    public boolean enabled = true;

    /** Returns the bit flag of the given name, registering it with its factory if it is new. */
    public static long registerFlag(
        String name,
        Factory<RenderEntry> factory) {
      // Flags follow registration order: the first new name gets 1L << 0 = 1, the third gets 1L <<
      // 2 = 4. Registering a known name again returns its earlier flag and keeps the first
      // factory.
      int i = flagNames.indexOf(name);
      if (i < 0) {
        long flag = 1L << flagNames.size();
        flagNames.add(name);
        factories.put(flag, factory);
        return flag;
      } else {
        return 1L << i;
      }
    }

    public void setOffset(float x, float y) {
      material.setXY(x, y);
    }

    public abstract void drawOpaque(GraphicsContext batch);

    public abstract void drawBlended(GraphicsContext batch) throws PlugInArgumentException;

    public abstract boolean hitTest(float x, float y);
  }
}
