/*
 * Abstract base declaring rotateZ, which Matrix32 implements and returns itself.
 */
package com.talrerel.math;

public abstract class Rotation<C extends Rotation> {
  public abstract C rotateZ(float angle);
}
