package com.talrerel.osmose.visualization.gdxengine.render.renderers;

public interface Representation {

  /** This is used to update the state of the representation. */
  void update();

  void dispose();
}
