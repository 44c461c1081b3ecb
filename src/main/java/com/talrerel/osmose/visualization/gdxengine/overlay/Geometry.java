package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.Collection;
import java.util.List;

/** Small geometry helpers of the scene: tolerant comparisons, projections, rounding, screen bounds. */
public final class Geometry {
  /** Tolerance under which a length or a component counts as zero. */
  private static final float EPSILON = 0.0001f;
  /** Default rounding step of round(Vector3): a thousandth. */
  private static final float DEFAULT_PRECISION = 1000f;

  /** The view's size in pixels, kept by resize. */
  public static final Rectangle screenBounds = new Rectangle();

  static {
    if (Gdx.graphics != null) {
      screenBounds.set(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }
  }

  private Geometry() {}

  public static void resize(final int width, final int height) {
    screenBounds.set(0, 0, width, height);
  }

  public static boolean approximatelyEqual(final float a, final float b, final float tolerance) {
    return Math.abs(a - b) <= tolerance;
  }

  public static boolean nearlyEqual(final float a, final float b, final float tolerance) {
    return Math.abs(a - b) <= tolerance;
  }

  public static boolean nearlyEquals(final float a, final float b, final float tolerance) {
    return Math.abs(a - b) <= tolerance;
  }

  public static boolean nearlyEquals(final Vector3 a, final Vector3 b) {
    return a.epsilonEquals(b, EPSILON);
  }

  public static boolean epsilonEquals(final float a, final float b, final float tolerance) {
    return Math.abs(a - b) <= tolerance;
  }

  public static boolean isZero(final Vector3 v) {
    return v.isZero(EPSILON);
  }

  /**
   * True for a real offset: finite and not zero. The physics searches leave an offset at infinity
   * when they found nothing to move by.
   */
  public static boolean isNonZero(final Vector3 v) {
    return Float.isFinite(v.x) && Float.isFinite(v.y) && Float.isFinite(v.z) && !v.isZero(EPSILON);
  }

  /** True when the move is long enough to matter (over a tenth of a unit). */
  public static boolean isSignificant(final Vector3 v) {
    return v.len() > 0.1f;
  }

  /** True when the vector is missing or has no non-zero component. */
  public static boolean isEmpty(final Vector3 v) {
    return v == null || v.isZero(EPSILON);
  }

  /** True when every component is a finite number. */
  public static boolean isValid(final Vector3 v) {
    return v != null && !Float.isNaN(v.x) && !Float.isNaN(v.y) && !Float.isNaN(v.z)
        && !Float.isInfinite(v.x) && !Float.isInfinite(v.y) && !Float.isInfinite(v.z);
  }

  /** True when the rotation is not the identity. */
  public static boolean isRotated(final Quaternion q) {
    return !q.isIdentity(EPSILON);
  }

  /** Replaces NaN and infinite components by 0 and negative ones by their size. */
  public static void sanitize(final Vector3 v) {
    v.set(sanitize(v.x), sanitize(v.y), sanitize(v.z));
  }

  private static float sanitize(final float f) {
    return Float.isNaN(f) || Float.isInfinite(f) ? 0 : Math.abs(f);
  }

  /** Sizes expressed along rotated axes come out signed; makes each one a length again. */
  public static void toLocalAxes(final Vector3 dimensions) {
    dimensions.set(Math.abs(dimensions.x), Math.abs(dimensions.y), Math.abs(dimensions.z));
  }

  public static float length(final float x, final float y, final float z) {
    return (float) Math.sqrt(x * x + y * y + z * z);
  }

  public static int maxOf(final Collection<Integer> values) {
    int max = 0;
    for (final Integer value : values) {
      max = Math.max(max, value);
    }
    return max;
  }

  public static <T> boolean contains(final T[] array, final T value) {
    if (array == null) return false;
    for (final T t : array) {
      if (t == value) return true;
    }
    return false;
  }

  /**
   * True when the anchors match the names: any one of them, or every one when locked. No anchor
   * never matches.
   */
  public static boolean matchesAnchors(
      final List<String> names, final List<String> anchorIds, final boolean locked) {
    if (names == null || anchorIds == null || anchorIds.isEmpty()) return false;
    if (locked) return names.containsAll(anchorIds);
    for (final String id : anchorIds) {
      if (names.contains(id)) return true;
    }
    return false;
  }

  /** Rounds each component in place to a thousandth. */
  public static Vector3 round(final Vector3 v) {
    return round(v, DEFAULT_PRECISION);
  }

  /** Rounds each component in place to 1 / precision (precision 100 keeps two decimals). */
  public static Vector3 round(final Vector3 v, final float precision) {
    return v.set(
        Math.round(v.x * precision) / precision,
        Math.round(v.y * precision) / precision,
        Math.round(v.z * precision) / precision);
  }

  /** The point of the segment ab nearest to p. */
  public static Vector3 closestPointOnSegment(final Vector3 a, final Vector3 b, final Vector3 p) {
    final Vector3 ab = b.cpy().sub(a);
    final float lengthSquared = ab.len2();
    if (lengthSquared < EPSILON) return a.cpy();
    final float t = MathUtils.clamp(p.cpy().sub(a).dot(ab) / lengthSquared, 0f, 1f);
    return a.cpy().add(ab.scl(t));
  }

  /** The orthogonal projection of p on the line through a and b. */
  public static Vector3 projectOnLine(final Vector3 a, final Vector3 b, final Vector3 p) {
    final Vector3 ab = b.cpy().sub(a);
    final float lengthSquared = ab.len2();
    if (lengthSquared < EPSILON) return a.cpy();
    return a.cpy().add(ab.scl(p.cpy().sub(a).dot(ab) / lengthSquared));
  }

  /** True when p, taken on the line ab, lies between a and b. */
  public static boolean isBetween(final Vector3 a, final Vector3 b, final Vector3 p) {
    final Vector3 ab = b.cpy().sub(a);
    final float t = p.cpy().sub(a).dot(ab);
    return t >= 0 && t <= ab.len2();
  }

  /** The orthogonal projection of p on the line through a and b. */
  public static Vector2 nearestPointOnLine(final Vector2 a, final Vector2 b, final Vector2 p) {
    final Vector2 ab = b.cpy().sub(a);
    final float lengthSquared = ab.len2();
    if (lengthSquared < EPSILON) return a.cpy();
    return a.cpy().add(ab.scl(p.cpy().sub(a).dot(ab) / lengthSquared));
  }

  /**
   * Where the line through a and b crosses the rectangle's border; of two crossings, the one
   * farther along direction. The rectangle's center when the line misses it.
   */
  public static Vector2 intersectRectangle(
      final Vector2 a, final Vector2 b, final Rectangle rectangle, final Vector2 direction) {
    final float[] xs = {rectangle.x, rectangle.x + rectangle.width};
    final float[] ys = {rectangle.y, rectangle.y + rectangle.height};
    final Vector2[][] edges = {
      {new Vector2(xs[0], ys[0]), new Vector2(xs[1], ys[0])},
      {new Vector2(xs[1], ys[0]), new Vector2(xs[1], ys[1])},
      {new Vector2(xs[1], ys[1]), new Vector2(xs[0], ys[1])},
      {new Vector2(xs[0], ys[1]), new Vector2(xs[0], ys[0])}
    };
    Vector2 best = null;
    final Vector2 hit = new Vector2();
    for (final Vector2[] edge : edges) {
      if (Intersector.intersectLines(a, b, edge[0], edge[1], hit)
          && Intersector.distanceSegmentPoint(edge[0], edge[1], hit) < 0.01f
          && (best == null || hit.dot(direction) > best.dot(direction))) {
        best = hit.cpy();
      }
    }
    return best != null ? best : rectangle.getCenter(new Vector2());
  }
}
