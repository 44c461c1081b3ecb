/*
 * Measures wall-clock seconds since start from millisecond ticks; elapsedSeconds returns 0 before
 * start and after reset, otherwise recomputes from the stored start, so 1500 ms gives 1.5.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.utils.TimeUtils;

public final class ElapsedTimer {
  private long startTime = 0;
  private float elapsed = 0;
  public boolean running = false;

  public final void start() {
    this.running = true;
    this.startTime = TimeUtils.millis();
  }

  public final float elapsedSeconds() {
    if (this.running) {
      this.elapsed = (TimeUtils.millis() - this.startTime) / 1000.0f;
      return this.elapsed;
    } else {
      return 0.f;
    }
  }

  public final void reset() {
    this.startTime = 0;
    this.elapsed = 0.f;
    this.running = false;
  }
}
