package com.talrerel.osmose.visualization.gdxengine.toolbar;

/** Receives the moves asked for by the toolbar's buttons (pointer is the button pressed). */
public interface ControlsListener {
  void startMove();

  void startUp();

  boolean forwardPressed(int pointer);

  boolean backwardPressed(int pointer);

  boolean leftPressed(int pointer);

  boolean rightPressed(int pointer);
}
