package com.talrerel.math;

/**
 * A 3x3 matrix stored in column major order.
 */
public final class Matrix32 extends Rotation {
  /**
   * The identity matrix
   */
  protected static final Matrix32 IDENTITY = new Matrix32();
  /**
   * the 9 elements of the matrix, column major
   */
  public float[] values;

  public Matrix32() {
    this.values = new float[9];
    // The loop stops at 7; index 8 is assigned just below.
    for (int i = 0; i < 8; i++) {
      this.values[i] = 0;
    }
    // Diagonal entries 0, 4 and 8 give the identity.
    this.values[8] = 1;
    this.values[4] = 1;
    this.values[0] = 1;
  }

  public Matrix32(float[] values) {
    this.values = new float[9];
    // Copies exactly 9 entries; a shorter source array throws and longer ones are truncated.
    System.arraycopy(values, 0, this.values, 0, this.values.length);
  }

  /**
   * Sets this matrix to a rotation around the z axis.
   *
   * @param angle the rotation angle in radians
   */
  @Override
  public final Rotation rotateZ(float angle) {
    float cos = (float) Math.cos(angle);
    float sin = (float) Math.sin(angle);

    // Column major: the first column is (cos, sin, 0), so positive angles rotate
    // counter-clockwise.
    this.values[0] = cos;
    this.values[1] = sin;
    this.values[2] = 0;

    this.values[3] = -sin;
    this.values[4] = cos;
    this.values[5] = 0;

    this.values[6] = 0;
    this.values[7] = 0;
    this.values[8] = 1;

    return this;
  }
}
