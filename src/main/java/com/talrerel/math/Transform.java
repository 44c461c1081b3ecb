package com.talrerel.math;

import com.talrerel.core.graphics.math.vector.vec3.Vector3Base;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;

public abstract class Transform<C extends Transform> {
  /**
   * Shared scratch object; calls that use it are not reentrant and not thread safe.
   */
  protected static final Quaternion2 scratchQuaternion = new Quaternion2();

  /**
   * Set the given {@link Vector3Base} to the translation of the given
   * matrix.
   *
   * @param out the {@link Vector3Base} to receive the translation component
   * @return the {@link Vector3Base} specified with the <code>out</code>
   */
  public abstract <V extends Vector3Base<V>> V getTranslation(V out);
}
