package com.talrerel.engine.plugin;

/**
 * An engine plug-in exception.
 */
public final class PlugInArgumentException extends Exception {
  /**
   * {@link PlugInArgumentException} constructor.
   *
   * @param caller   the class raising the exception
   * @param argument the expected argument class
   */
  public PlugInArgumentException (final Class < ? > caller, final Class < ? > argument) {
    // For example, caller Foo and argument Bar give "[ Foo ] : Non Bar passed argument", using
    // fully qualified names.
    super ("[ " + caller.getName () + " ] : Non " + argument.getName () + " passed argument");
  }
}
