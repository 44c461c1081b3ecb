/*
 * Loads an external 3D model from the given path as this object's render node. The path is also
 * used as the object's name. setRenderNode builds and attaches the node.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.ExternalModel3D;

public final class NamedRenderObj extends ShadableRenderObj {

  public NamedRenderObj(final String modelPath) {
    ExternalModel3D render =
        (ExternalModel3D) RenderSettings.createSceneEntry(ExternalModel3D.typeId);
    render.source = modelPath;
    this.setRenderNode(render);
    setName(modelPath);
  }
}
