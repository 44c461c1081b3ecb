package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelWrapper;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.scene.ModelRepresentation;

public final class LabeledObj extends ShadableRenderObj {

  public LabeledObj(final ModelWrapper wrapper, final String name) {
    super();
    ModelRepresentation representation = (ModelRepresentation) RenderSettings.createSceneEntry(ModelRepresentation.typeId);
    representation.loadSource(wrapper, name);
    this.setRenderNode(representation);
    this.setName(name);
  }

}
