/*
 * Drives a libGDX ModelBatch as a RenderPipeline. It renders wrapped model instances with the
 * material shaders, a selection or flat color shader, or a halo shader, while other calls set GL
 * depth, stencil, cull and color state. setCamera begins both the batch and the shared
 * RenderContext and prepare ends them, so renderScene calls belong between those two. For the
 * stencil, enableBlend turns on the test with replace, enableLighting makes drawn pixels write 1,
 * and setSampleCount then passes only pixels whose stencil equals its argument. disableLighting
 * disposes the batch and both shaders.
 */
package com.talrerel.osmose.visualization.gdxengine.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.talrerel.cache.session.base.ForwardingSession;
import com.talrerel.engine.plugin.PlugInArgumentException;
import com.talrerel.engine.plugin.pipeline.Camera2;
import com.talrerel.engine.plugin.pipeline.RenderPipeline;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelInstanceWrapper;
import com.talrerel.osmose.visualization.gdxengine.render.shader.HaloShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.SelectionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.material.MaterialShaderProvider;
import com.talrerel.osmose.visualization.gdxengine.render.shader.material.BaseShader;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;

/** Renders model instances with a libGDX {@link ModelBatch} and the selection and halo shaders. */
public final class ModelRenderer3D implements RenderPipeline {
  private final ModelBatch modelBatch;
  private final SelectionShader selectionShader = new SelectionShader();
  private final HaloShader gradientShader = new HaloShader();
  private final RenderContext renderContext;

  public ModelRenderer3D(RenderContext renderContext) {
    // Once AssetManagerDisposer reports assets disposed, a default ModelBatch with its own context
    // and shaders is used; otherwise the batch shares the given RenderContext and uses the
    // material ShaderProvider, and the default reflection is loaded.
    if (AssetManagerDisposer.assetsDisposed) {
      modelBatch = new ModelBatch();
    } else {
      modelBatch = new ModelBatch(renderContext, new ShaderProvider());
      BaseShader.loadDefaultReflection();
    }
    this.renderContext = renderContext;
  }

  @Override
  public final void setCamera(Camera2 camera2) throws PlugInArgumentException {
    // Only CameraWrapper exposes the libGDX camera the batch needs, so any other Camera2 is
    // rejected.
    if (!(camera2 instanceof CameraWrapper)) {
      throw new PlugInArgumentException(getClass(), CameraWrapper.class);
    }
    modelBatch.begin(((CameraWrapper<?>) camera2).getCamera());
    renderContext.begin();
  }

  @Override
  public final void prepare() {
    modelBatch.end();
    renderContext.end();
  }

  @Override
  public final void setSampleCount(int sampleCount) {
    // The stencil test passes only where the stored value equals sampleCount, comparing all eight
    // bits.
    Gdx.gl.glStencilFunc(GL20.GL_EQUAL, sampleCount, 0xFF);
  }

  @Override
  public final void render() {
    renderContext.setDepthTest(GL20.GL_LEQUAL);
  }

  @Override
  public final void bindShader() {
    // GL_NONE is zero, which the RenderContext treats as turning the depth test off.
    renderContext.setDepthTest(GL20.GL_NONE);
  }

  @Override
  public final void unbindShader() {
    // Turns off depth writes; depth testing still follows its current setting.
    Gdx.gl.glDepthMask(false);
  }

  @Override
  public final void enableLighting() {
    Gdx.gl.glStencilFunc(GL20.GL_ALWAYS, 1, 0xFF);
  }

  @Override
  public final void enableBlend() {
    Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
    Gdx.gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_REPLACE);
    Gdx.gl.glStencilMask(0xFF);
  }

  @Override
  public final void enableDepthBuffer() {
    renderContext.setCullFace(GL20.GL_BACK);
  }

  @Override
  public final void disableLighting() {
    modelBatch.dispose();
    selectionShader.dispose();
    gradientShader.dispose();

    BaseShader.releaseDefaultReflection();
  }

  @Override
  public final void setRenderFlags(boolean red, boolean green, boolean blue, boolean alpha) {
    Gdx.gl20.glColorMask(red, green, blue, alpha);
  }

  @Override
  public final void renderScene(ForwardingSession session, PassOptions params, ShaderType shader)
      throws PlugInArgumentException {
    if (!(session instanceof ModelInstanceWrapper)) {
      throw new PlugInArgumentException(getClass(), ModelInstanceWrapper.class);
    }
    final ModelInstanceWrapper instance = (ModelInstanceWrapper) session;
    switch (shader) {
      case SCENE_SHADER:
        modelBatch.render(instance.instance);
        break;
      case SELECTION_SHADER:
          {
            // SELECTION_SHADER and SIMPLECOLOR_SHADER share one SelectionShader and differ only in
            // useExtrusion; both fields are set just before the render call.
            selectionShader.useExtrusion = true;
            selectionShader.options = params;
            modelBatch.render(instance.instance, selectionShader);
          }
        break;
      case SIMPLECOLOR_SHADER:
          {
            selectionShader.useExtrusion = false;
            selectionShader.options = params;
            modelBatch.render(instance.instance, selectionShader);
          }
        break;
      case GRADIANT_SHADER:
        // Halo rendering needs HaloSettings; with any other params type this instance is not
        // rendered.
        if (params instanceof HaloShader.HaloSettings) {
          gradientShader.settings = (HaloShader.HaloSettings) params;
          modelBatch.render(instance.instance, gradientShader);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public final void disableDepthBuffer() {
    renderContext.setCullFace(GL20.GL_NONE);
  }

  @Override
  public final void disableBlend() {
    Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
  }

  /** Shader provider that delegates shader creation to the default shader factory. */
  static final class ShaderProvider extends BaseShaderProvider {
    /**
     * BaseShaderProvider calls createShader only when none of its cached shaders can render the
     * renderable, so each new shader comes from the MaterialShaderProvider.
     */
    private final com.talrerel.osmose.visualization.gdxengine.render.shader.ShaderProvider shaderFactory =
        new MaterialShaderProvider();

    private ShaderProvider() {}

    @Override
    public final Shader createShader(Renderable renderable) {
      return shaderFactory.getShader(renderable);
    }
  }
}
