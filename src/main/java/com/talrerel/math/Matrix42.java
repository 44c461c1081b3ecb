package com.talrerel.math;

import com.badlogic.gdx.math.MathUtils;
import com.talrerel.core.graphics.math.vector.vec3.Vector3Base;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;

/**
 * 4d-matrix<br> A column major matrix.
 * <pre>m00 m01 m02 m03
 * m10 m11 m12 m13
 * m20 m21 m22 m23
 * m30 m31 m32 m33</pre>
 */
public final class Matrix42 extends Transform<Matrix42> {
  /**
   * a temporary matrix
   */
  protected static final Matrix42 scratch = new Matrix42();

  /**
   * a temporary matrix used for reflection
   */
  protected static final Matrix42 scratchReflection = new Matrix42();

  /**
   * the 16 elements matrix
   */
  public float[] values;

  /**
   * initializing with identity matrix
   */
  public Matrix42() {
    // Starts as the identity.
    this.values = new float[16];
    setIdentity();
  }

  /**
   * Copy values of another matrix
   *
   * @param matrix a matrix containing 16 float elements
   */
  private Matrix42(Matrix42 matrix) {
    this.values = new float[16];
    set(matrix);
  }

  /**
   * Copy values from another matrix
   *
   * @param values a matrix containing 16 float elements
   */
  public Matrix42(float[] values) {
    this.values = new float[16];
    set(values);
  }

  public final Matrix42 set(Matrix42 matrix) {
    return set(matrix.values);
  }

  /**
   * Copy values from another matrix
   *
   * @param values a matrix containing 16 float elements
   */
  public final Matrix42 set(float[] values) {
    // Copies 16 entries; a shorter source throws.
    System.arraycopy(values, 0, this.values, 0, this.values.length);
    return this;
  }

  /**
   * Set matrix from quaternion
   *
   * @param quaternion must be normalized
   */
  private Matrix42 setFromQuaternion(Quaternion2 quaternion) {
    float x = quaternion.x;
    float y = quaternion.y;
    float z = quaternion.z;
    float w = quaternion.w;

    // Each product is doubled in advance, which gives the usual terms 2xy and so on of the
    // rotation matrix.
    float xx = x * 2 * x;
    float xy = x * 2 * y;
    float xz = x * 2 * z;
    float xw = x * 2 * w;
    float yy = y * 2 * y;
    float yz = y * 2 * z;
    float yw = y * 2 * w;
    float zz = z * 2 * z;
    float zw = z * 2 * w;

    // @formatter:off
    this.values[0] = 1 - (yy + zz);
    // Column major: index 4 is row 0, column 1.
    this.values[4] = xy - zw;
    this.values[8] = xz + yw;
    this.values[12] = 0;
    this.values[1] = xy + zw;
    this.values[5] = 1 - (xx + zz);
    this.values[9] = yz - xw;
    this.values[13] = 0;
    this.values[2] = xz - yw;
    this.values[6] = yz + xw;
    this.values[10] = 1 - (xx + yy);
    this.values[14] = 0;
    this.values[3] = 0;
    this.values[7] = 0;
    this.values[11] = 0;
    this.values[15] = 1;
    // @formatter:on
    return this;
  }

  /**
   * Set the given {@link Vector3Base} to the translation of the given
   * matrix.
   *
   * @param out the {@link Vector3Base} to receive the translation component
   * @return the {@link Vector3Base} specified with the <code>out</code>
   */
  @Override
  public final <V extends Vector3Base<V>> V getTranslation(V out) {
    return out.set(this.values[12], this.values[13], this.values[14]);
  }

  /**
   * Sets the given vector to the elements at indices column, column + 4 and column + 8.
   *
   * @param out the vector receiving the values
   * @return the {@link Vector3Base} specified with the <code>out</code>
   */
  public final <V extends Vector3Base<V>> V getColumn(int column, V out) {
    return out.set(
        this.values[column],
        this.values[column + 4],
        this.values[column + 8]);
  }

  /**
   * Sets the matrix to a rotation matrix around the given axis; a zero angle gives the identity.
   *
   * @param rotated   the rotation axis
   * @param degrees the rotation angle
   * @return This matrix for chaining
   */
  public final Matrix42 setToRotation(Vector32 rotated, float degrees) {
    // An exact zero skips the quaternion so that a zero or degenerate axis still yields the
    // identity.
    if (degrees == 0) {
      return setIdentity();
    }

    // Overwrites the shared scratch quaternion.
    return setFromQuaternion(scratchQuaternion.setAxisAngle(rotated, degrees));
  }

  /**
   * Set the matrix to a mirroring matrix across the plane with the given normal through the given
   * point.
   *
   * @param normalX x of the plane normal
   * @param normalY y of the plane normal
   * @param normalZ z of the plane normal
   * @param pointX x of a point on the plane
   * @param pointY y of a point on the plane
   * @param pointZ z of a point on the plane
   * @return This matrix for the purpose of chaining operations.
   */
  public final Matrix42 setToPlaneReflection(
      float normalX, float normalY, float normalZ, float pointX, float pointY, float pointZ) {

    // Builds T(p) * R * T(-p): shift the point to the origin, reflect, then shift back.
    setIdentity().translate(pointX, pointY, pointZ);

    Matrix42 plane = scratchReflection;
    // For a unit normal, -xx + yy + zz equals 1 - 2xx, the Householder term I - 2nn^T; other
    // normals give a scaled result.
    float xx = normalX * normalX;
    float yy = normalY * normalY;
    float zz = normalZ * normalZ;
    plane.values[0] = -xx + yy + zz;
    float minusTwoY = normalY * -2;
    plane.values[1] = minusTwoY * normalX;
    plane.values[2] = normalZ * -2 * normalX;
    plane.values[3] = 0;

    float minusTwoX = normalX * -2;
    plane.values[4] = normalY * minusTwoX;
    plane.values[5] = -yy + xx + zz;
    // Off-diagonal entries are symmetric, so entry 9 reuses the -2yz value from entry 6.
    float minusTwoYZ = plane.values[6] = minusTwoY * normalZ;
    plane.values[7] = 0;

    plane.values[8] = minusTwoX * normalZ;
    plane.values[9] = minusTwoYZ;
    plane.values[10] = -zz + xx + yy;
    plane.values[11] = 0;

    plane.values[12] = 0;
    plane.values[13] = 0;
    plane.values[14] = 0;
    plane.values[15] = 1;

    multiply(plane);

    // Post-multiplying by -p finishes the sandwich; the reflection only holds in this order.
    return translate(-pointX, -pointY, -pointZ);
  }

  /**
   * Sets the matrix to an identity matrix
   *
   * @return This matrix for the purpose of chaining operations.
   */
  private Matrix42 setIdentity() {
    for (int i = 0; i < this.values.length; ++i) {
      this.values[i] = 0;
    }

    this.values[15] = 1;
    this.values[10] = 1;
    this.values[5] = 1;
    this.values[0] = 1;
    return this;
  }

  /**
   * Despite the name, this sums a row (entries 0, 4, 8), not column 0.
   */
  private float squaredScaleX() {
    return this.values[0] * this.values[0]
        + this.values[4] * this.values[4]
        + this.values[8] * this.values[8];
  }

  private float squaredScaleY() {
    return this.values[1] * this.values[1]
        + this.values[5] * this.values[5]
        + this.values[9] * this.values[9];
  }

  private float squaredScaleZ() {
    return this.values[2] * this.values[2]
        + this.values[6] * this.values[6]
        + this.values[10] * this.values[10];
  }

  public final float getScaleX() {
    // When the other two entries of the row are near zero, abs(diagonal) avoids a square root,
    // e.g. a diagonal of -2 gives 2.
    return (MathUtils.isZero(this.values[4]) && MathUtils.isZero(this.values[8]))
        ? Math.abs(this.values[0])
        : (float) Math.sqrt(squaredScaleX());
  }

  public final float getScaleY() {
    return (MathUtils.isZero(this.values[1]) && MathUtils.isZero(this.values[9]))
        ? Math.abs(this.values[5])
        : (float) Math.sqrt(squaredScaleY());
  }

  public final float getScaleZ() {
    return (MathUtils.isZero(this.values[2]) && MathUtils.isZero(this.values[6]))
        ? Math.abs(this.values[10])
        : (float) Math.sqrt(squaredScaleZ());
  }

  /**
   * Postmultiplies this matrix with the matrix mb, storing the result in this matrix.
   *
   * @param mb   The second matrix.
   */
  private Matrix42 multiply(Matrix42 mb) {
    // A copy of this is needed because the results overwrite entries that later sums still read.
    scratch.set(this);
    float[] mata = this.values;
    float[] mata2 = scratch.values;
    float[] mb2 = mb.values;
    mata[0] = mata2[0] * mb2[0]
        + mata2[4] * mb2[1]
        + mata2[8] * mb2[2]
        + mata2[12] * mb2[3];
    mata[4] = mata2[0] * mb2[4]
        + mata2[4] * mb2[5]
        + mata2[8] * mb2[6]
        + mata2[12] * mb2[7];
    mata[8] = mata2[0] * mb2[8]
        + mata2[4] * mb2[9]
        + mata2[8] * mb2[10]
        + mata2[12] * mb2[11];
    mata[12] = mata2[0] * mb2[12]
        + mata2[4] * mb2[13]
        + mata2[8] * mb2[14]
        + mata2[12] * mb2[15];
    mata[1] = mata2[1] * mb2[0]
        + mata2[5] * mb2[1]
        + mata2[9] * mb2[2]
        + mata2[13] * mb2[3];
    mata[5] = mata2[1] * mb2[4]
        + mata2[5] * mb2[5]
        + mata2[9] * mb2[6]
        + mata2[13] * mb2[7];
    mata[9] = mata2[1] * mb2[8]
        + mata2[5] * mb2[9]
        + mata2[9] * mb2[10]
        + mata2[13] * mb2[11];
    mata[13] = mata2[1] * mb2[12]
        + mata2[5] * mb2[13]
        + mata2[9] * mb2[14]
        + mata2[13] * mb2[15];
    mata[2] = mata2[2] * mb2[0]
        + mata2[6] * mb2[1]
        + mata2[10] * mb2[2]
        + mata2[14] * mb2[3];
    mata[6] = mata2[2] * mb2[4]
        + mata2[6] * mb2[5]
        + mata2[10] * mb2[6]
        + mata2[14] * mb2[7];
    mata[10] = mata2[2] * mb2[8]
        + mata2[6] * mb2[9]
        + mata2[10] * mb2[10]
        + mata2[14] * mb2[11];
    mata[14] = mata2[2] * mb2[12]
        + mata2[6] * mb2[13]
        + mata2[10] * mb2[14]
        + mata2[14] * mb2[15];
    mata[3] = mata2[3] * mb2[0]
        + mata2[7] * mb2[1]
        + mata2[11] * mb2[2]
        + mata2[15] * mb2[3];
    mata[7] = mata2[3] * mb2[4]
        + mata2[7] * mb2[5]
        + mata2[11] * mb2[6]
        + mata2[15] * mb2[7];
    mata[11] = mata2[3] * mb2[8]
        + mata2[7] * mb2[9]
        + mata2[11] * mb2[10]
        + mata2[15] * mb2[11];
    mata[15] = mata2[3] * mb2[12]
        + mata2[7] * mb2[13]
        + mata2[11] * mb2[14]
        + mata2[15] * mb2[15];

    return this;
  }

  /**
   * Determinant of the upper-left 3x3 only; translation and the bottom row are ignored.
   */
  public final float determinant() {
    return values[0] * values[5] * values[10] + values[4] * values[9] * values[2] + values[8]
        * values[1]
        * values[6]
        - values[0] * values[9] * values[6] - values[4] * values[1] * values[10] - values[8]
        * values[5]
        * values[2];
  }

  /**
   * Post-multiplies by a translation: column 3 becomes M * (x, y, z, 1), and the other columns
   * stay the same.
   */
  public final Matrix42 translate(float x, float y, float z) {
    scratch.set(this);
    this.values[12] = scratch.values[0] * x
        + scratch.values[4] * y
        + scratch.values[8] * z
        + scratch.values[12];
    this.values[13] = scratch.values[1] * x
        + scratch.values[5] * y
        + scratch.values[9] * z
        + scratch.values[13];
    this.values[14] = scratch.values[2] * x
        + scratch.values[6] * y
        + scratch.values[10] * z
        + scratch.values[14];
    this.values[15] = scratch.values[3] * x
        + scratch.values[7] * y
        + scratch.values[11] * z
        + scratch.values[15];
    return this;
  }

  /**
   * Postmultiplies this matrix with the quaternion rotation matrix.
   *
   * @param quaternion The quaternion.
   */
  public final Matrix42 rotate(Quaternion2 quaternion) {
    // Overwrites the shared scratch matrix, then copies it because multiply uses scratch for its
    // own copy of this.
    scratch.setFromQuaternion(quaternion);
    return this.multiply(new Matrix42(scratch));
  }

  /**
   * Post-multiplies by a diagonal scale, so column 0 is scaled by xScale, column 1 by yScale and
   * column 2 by zScale; translation stays the same.
   */
  public final Matrix42 scale(float xScale, float yScale, float zScale) {
    scratch.set(this);
    this.values[0] = scratch.values[0] * xScale;
    this.values[4] = scratch.values[4] * yScale;
    this.values[8] = scratch.values[8] * zScale;

    this.values[1] = scratch.values[1] * xScale;
    this.values[5] = scratch.values[5] * yScale;
    this.values[9] = scratch.values[9] * zScale;

    this.values[2] = scratch.values[2] * xScale;
    this.values[6] = scratch.values[6] * yScale;
    this.values[10] = scratch.values[10] * zScale;

    this.values[3] = scratch.values[3] * xScale;
    this.values[7] = scratch.values[7] * yScale;
    this.values[11] = scratch.values[11] * zScale;
    return this;
  }

  @Override
  public final String toString() {
    // Prints rows top to bottom, reading the column major array with a stride of 4.
    return "["
        + this.values[0]
        + ";"
        + this.values[4]
        + ";"
        + this.values[8]
        + ";"
        + this.values[12]
        + "]\n["
        + this.values[1]
        + ";"
        + this.values[5]
        + ";"
        + this.values[9]
        + ";"
        + this.values[13]
        + "]\n["
        + this.values[2]
        + ";"
        + this.values[6]
        + ";"
        + this.values[10]
        + ";"
        + this.values[14]
        + "]\n["
        + this.values[3]
        + ";"
        + this.values[7]
        + ";"
        + this.values[11]
        + ";"
        + this.values[15]
        + "]\n";
  }
}
