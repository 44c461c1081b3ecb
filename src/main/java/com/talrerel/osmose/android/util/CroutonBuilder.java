/*
 * Fluent builder that fills a mutable CroutonConfig for a message banner, starting from defaults
 * and letting chained setters override them before getConfig hands out the same object.
 */
package com.talrerel.osmose.android.util;

import android.view.View;

import com.talrerel.osmose.android.mensodemo.R;

public final class CroutonBuilder {
  final CroutonConfig config = new CroutonConfig();

  /**
   * Defaults: hide automatically after 8 * 1_000 = 8000 ms, using the plain message layout.
   */
  CroutonBuilder() {
    config.autoHide = true;
    config.layoutId = R.layout.crouton_message;
    config.durationMillis = 8 * 1_000;
  }

  public static CroutonBuilder create() {
    return new CroutonBuilder();
  }

  public final CroutonConfig getConfig() {
    return config;
  }

  public final CroutonBuilder setLayoutId(int layoutId) {
    config.layoutId = layoutId;
    return this;
  }

  public final CroutonBuilder setMessage(String message) {
    config.message = message;
    return this;
  }

  public final CroutonBuilder setDuration(int durationMillis) {
    config.durationMillis = durationMillis;
    return this;
  }

  public final CroutonBuilder disableAutoHide() {
    config.autoHide = false;
    return this;
  }

  public final CroutonBuilder setButton(
      String buttonText, View.OnClickListener onClickListener) {
    // Overwrites layoutId, so a later setLayoutId call replaces the button layout and an earlier
    // one is lost; call order matters.
    config.layoutId = R.layout.crouton_message_button;
    config.buttonText = buttonText;
    config.buttonListener = onClickListener;
    return this;
  }

  public static final class CroutonConfig {
    public int layoutId;
    public String message;
    public View.OnClickListener buttonListener;
    public String buttonText;
    /**
     * The constructor of the builder always sets this to 8000, so -1 is seen only on a config not
     * built by it.
     */
    public int durationMillis = -1;
    public boolean autoHide;

    /**
     * Private, so instances come only from the enclosing builder.
     */
    private CroutonConfig() {}
  }
}
