/*
 * Shadable scene object whose only render node is an internal 3D model loaded from the given
 * wrapper under the given name, which also becomes the object's name.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelWrapper;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.InternalModel3D;

public final class LabeledObj extends ShadableRenderObj {

  public LabeledObj(final ModelWrapper wrapper, final String name) {
    super();
    InternalModel3D representation = (InternalModel3D) RenderSettings.createSceneEntry(InternalModel3D.typeId);
    representation.loadSource(wrapper, name);
    this.setRenderNode(representation);
    this.setName(name);
  }

}
