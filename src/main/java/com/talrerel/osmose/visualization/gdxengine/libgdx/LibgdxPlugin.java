package com.talrerel.osmose.visualization.gdxengine.libgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.Size2D;
import com.talrerel.engine.plugin.render.ElementLoader;
import com.talrerel.engine.plugin.render.MeshFactory;
import com.talrerel.engine.plugin.pipeline.Camera2.OrthographicCamera2;
import com.talrerel.engine.plugin.pipeline.Camera2.PerspectiveCamera2;
import com.talrerel.engine.plugin.pipeline.GraphicsContext;
import com.talrerel.engine.plugin.pipeline.RenderPipeline;
import com.talrerel.osmose.visualization.gdxengine.libgdx.render.SceneModelBuilder;
import com.talrerel.osmose.visualization.gdxengine.libgdx.render.ShapeFactory;
import com.talrerel.osmose.visualization.gdxengine.graphics.ModelRenderer3D;
import com.talrerel.osmose.visualization.gdxengine.graphics.OrthographicCameraWrapper;
import com.talrerel.osmose.visualization.gdxengine.graphics.PerspectiveCameraWrapper;
import com.talrerel.osmose.visualization.gdxengine.graphics.SimpleTextureBinder;
import com.talrerel.osmose.visualization.gdxengine.graphics.SpriteRenderer2D;

/**
 * LibGDX engine plugin, registered with the plugin manager when the class is loaded.
 */
public final class LibgdxPlugin implements EnginePlugInManager.EnginePlugIn {

  /**
   * Registration runs during static initialization, so merely loading this class creates one
   * instance and hands it to the plugin manager; the returned id is that registration's handle.
   */
  public static final int pluginId =
      EnginePlugInManager.register("LibGDX_Plugin", new LibgdxPlugin());

  /**
   * The mesh and element factories are shared: every getter call returns these same instances.
   */
  private final SceneModelBuilder modelFactory = new SceneModelBuilder();
  private final ShapeFactory shapeFactory = new ShapeFactory();
  /**
   * One render context is shared by every 2D and 3D renderer this plugin creates, so texture
   * bindings and GL state are common to them.
   */
  private final com.badlogic.gdx.graphics.g3d.utils.RenderContext renderContext;
  private final ScreenSize screenSize = new ScreenSize();

  public LibgdxPlugin() {
    renderContext =
        new RenderContext(
            new SimpleTextureBinder());
  }

  @Override
  public MeshFactory getMeshFactory() {
    return this.modelFactory;
  }

  @Override
  public ElementLoader getElementLoader() {
    return this.shapeFactory;
  }

  /**
   * Each call builds a new renderer around the shared render context.
   */
  @Override
  public GraphicsContext getGraphicsContext() {
    return new SpriteRenderer2D(renderContext);
  }

  @Override
  public RenderPipeline getRenderPipeline() {
    return new ModelRenderer3D(renderContext);
  }

  @Override
  public Size2D getSize() {
    return this.screenSize;
  }

  /**
   * Cameras are never cached; each call returns a fresh wrapper.
   */
  @Override
  public OrthographicCamera2 getOrthographicCamera() {
    return new OrthographicCameraWrapper();
  }

  @Override
  public PerspectiveCamera2 getPerspectiveCamera() {
    return new PerspectiveCameraWrapper();
  }

  /**
   * The path is only logged; nothing here stores or applies it.
   */
  @Override
  public void setBasePath(String path) {
    Gdx.app.log("LibGDX log", path);
  }
}
