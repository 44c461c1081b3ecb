/*
 * Reports the current LibGDX window size, read afresh from Gdx.graphics on every call and returned
 * as floats.
 */
package com.talrerel.osmose.visualization.gdxengine.libgdx;

import com.badlogic.gdx.Gdx;
import com.talrerel.engine.plugin.Size2D;

public final class ScreenSize implements Size2D {

  @Override
  public float getWidth() {
    return Gdx.graphics.getWidth();
  }

  @Override
  public float getHeight() {
    return Gdx.graphics.getHeight();
  }
}
