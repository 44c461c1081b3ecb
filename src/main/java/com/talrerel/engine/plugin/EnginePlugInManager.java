package com.talrerel.engine.plugin;

import com.talrerel.engine.plugin.pipeline.Camera2;
import com.talrerel.engine.plugin.pipeline.GraphicsContext;
import com.talrerel.engine.plugin.pipeline.RenderPipeline;
import com.talrerel.engine.plugin.render.ElementLoader;
import com.talrerel.engine.plugin.render.MeshFactory;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A plug-in manager. Plug-ins are Engine platform implementation as (for instance) OpenGL.
 */
public final class EnginePlugInManager {
  /**
   * Default Engine Plug-in.
   */
  private static EnginePlugIn currentPlugIn;

  /**
   * The plug-ins names mapped onto the their indexes.
   */
  private static final HashMap < String, Integer > indexByName = new HashMap < > ();

  /**
   * The plug-ins registered by this manager.
   */
  private static final ArrayList < EnginePlugIn > plugIns = new ArrayList < > ();

  /**
   * Register the {@link EnginePlugIn} by given name. The first registered plug-in becomes the default one.
   *
   * @param plugIn {@link EnginePlugIn} implemented plug-in
   * @param name   {@link String} plug-in name
   *
   * @return the plug-in register id
   */
  public static int register (final String name, final EnginePlugIn plugIn) {
    // The id is the map size before insertion, so it matches the list index. A duplicate name
    // remaps to the new index while the older plug-in stays in the list.
    indexByName.put (name, indexByName.size ());
    plugIns.add (plugIn);
    // Only the first registration sets the default; later ones need setDefault.
    if (plugIns.size () == 1) {
      currentPlugIn = plugIn;
    }
    // The returned id is the list index accepted by setDefault.
    return plugIns.size () - 1;
  }

  /**
   * Sets the plug-in on the given index as the default one.
   *
   * @param id {@link int} the plug-in index
   *
   * @throws IllegalArgumentException if the plug-in registered at the given index is null.
   */
  public static void setDefault (final int id) {
    // An id outside the registered range makes the list throw IndexOutOfBoundsException. The null
    // check covers only a null plug-in passed to register.
    final EnginePlugIn plugIn = plugIns.get (id);
    if (plugIn == null) {
      throw new IllegalArgumentException (
        "[EnginePlugInManager] : Unknown plug-in set as default :".concat (String.valueOf (id)));
    }
    currentPlugIn = plugIn;
  }

  /**
   * @return {@link EnginePlugIn} the default plug-in
   *
   * @throws IllegalStateException if there is no default {@link EnginePlugIn} registered for this manager
   */
  public static EnginePlugIn getDefault () {
    // Reading the static field once means the null check and the return see the same value.
    final EnginePlugIn currentPlugIn = EnginePlugInManager.currentPlugIn;
    if (currentPlugIn == null) {
      throw new IllegalStateException ("[EnginePlugInManager] : There is no Engine Plug-In registered");
    }
    return currentPlugIn;
  }

  /**
   * An implementation of one graphic engine as OpenGL.
   */
  public interface EnginePlugIn {
    /**
     * @return {@link ElementLoader} the element loader associated with this plug-in
     */
    ElementLoader getElementLoader ();

    /**
     * @return {@link GraphicsContext}
     */
    GraphicsContext getGraphicsContext ();

    /**
     * @return {@link MeshFactory} the mesh factory associated with this plug-in
     */
    MeshFactory getMeshFactory ();

    /**
     * @return the plug-in default {@link Size2D}
     */
    Size2D getSize ();

    /**
     * Sets the plug-in base path.
     */
    void setBasePath (final String path);

    /**
     * Writes a message to the plug-in's log.
     */
    void log (final String message);

    /**
     * @return the plug-in default {@link RenderPipeline}
     */
    RenderPipeline getRenderPipeline ();

    /**
     * @return the plug-in default {@link Camera2.OrthographicCamera2}
     */
    Camera2.OrthographicCamera2 getOrthographicCamera ();

    /**
     * @return the plug-in default {@link Camera2.PerspectiveCamera2}
     */
    Camera2.PerspectiveCamera2 getPerspectiveCamera ();
  }
}
