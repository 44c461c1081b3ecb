package com.talrerel.osmose.visualization.gdxengine.overlay.exceptions;

import com.talrerel.common.observable.ObservableList;

/** Hands the errors met on the render thread (failed commands, toolbar actions) to the app. */
public final class ErrorReporter {
  private static final ErrorReporter instance = new ErrorReporter();

  /** Every reported error, in the order reported. */
  public final ObservableList<Exception> errors = new ObservableList<>();

  private ErrorReporter() {}

  public static ErrorReporter getInstance() {
    return instance;
  }

  public static void report(final Exception error) {
    instance.errors.add(error);
  }
}
