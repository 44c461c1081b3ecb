/*
 * Extends Model3D with an item list, two counts and three alpha values, all public and replaced by
 * their setters without checks; countB starts at -1, while countA and the alphas start at 0.
 */
package com.talrerel.osmose.visualization.gdxengine.interfaces;

import com.badlogic.gdx.utils.Array;

public final class ArrayModel3D<T> extends Model3D<T> {
  public int countA;
  public int countB = -1;
  public Array<T> items;
  public float alphaA;
  public float alphaB;
  public float alphaC;

  public ArrayModel3D(T model, T modelAlternative, Model3D.Type type, String label) {
    super(model, modelAlternative, type, label);
  }

  public final void setItems(Array<T> items) {
    this.items = items;
  }

  public final void setAlphaA(float alphaA) {
    this.alphaA = alphaA;
  }

  public final void setAlphaB(float alphaB) {
    this.alphaB = alphaB;
  }

  public final void setAlphaC(float alphaC) {
    this.alphaC = alphaC;
  }

  public final void setCountA(int countA) {
    this.countA = countA;
  }

  public final void setCountB(int countB) {
    this.countB = countB;
  }
}
