/*
 * Keeps a point set reduced to its convex hull, with its mean point and axis-aligned extents, and
 * answers queries against another hull on the Minkowski difference of their points. Points
 * accumulate until there are four, then HullBase rebuilds the hull vertices and triangle faces.
 * overlaps runs a GJK-style simplex test, computeClosestPoint a GJK-style distance search, and
 * computePenetration expands triangles outward along a direction. All three share supportPoints:
 * the first two clear and refill it, while computePenetration starts from the simplex the previous
 * query left. translate, transform and rotate move points in place, and the last two share pivot
 * and rotation.
 */
package com.talrerel.osmose.visualization.gdxengine.layout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.geometry.hull.HullBase;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Hull vertices live in points; while fewer than four have been added they stay as given, and once
 * a build succeeds they are replaced by the vertices HullBase returns.
 */
public class ConvexHull
extends HullBase {
    /**
     * Current simplex of Minkowski-difference points, each an own point minus an other-hull point;
     * overlaps and computeClosestPoint clear and refill it, the reduce helpers shrink it, and
     * computePenetration reads it as its starting polytope.
     */
    private final ArrayList<Vector3> supportPoints = new ArrayList<>();
    /**
     * Arithmetic mean of points, not a volume centroid; it stays zero until computeHull first runs
     * and is then moved along with the points by translate, transform and rotate.
     */
    protected Vector3 centroid = new Vector3();
    protected Array<Vector3> points = new Array<>();
    /**
     * Bounding-box extents along x, y and z, set only by computeHull; the moving methods leave
     * them unchanged, and hasVolume reads them.
     */
    protected Vector3 dimensions = new Vector3();
    /**
     * Index triples into points as ordered by the last successful build.
     */
    private Array<Face> faces = new Array<>();
    /**
     * Centre about which transform and rotate turn the hull; setPivot copies into it, so the field
     * keeps its identity.
     */
    private final Vector3 pivot = new Vector3();
    /**
     * Last rotation applied, so rotate can apply only the change from it; transform overwrites it
     * with the matrix's rotation.
     */
    private final Quaternion rotation = new Quaternion();

    /**
     * With fewer than four input points, appends them to points and recurses once the total
     * reaches four; otherwise rebuilds points and faces through HullBase. Both paths then
     * recompute centroid and dimensions over the current points.
     */
    private void computeHull(Array<Vector3> array) {
        try {
            // Four points is the least the hull build is given; smaller batches are only buffered.
            if (array.size < 4) {
                this.points.addAll(array);
                if (this.points.size >= 4) {
                    this.computeHull(this.points);
                }
            } else {
                Vector3[] vectors = new Vector3[array.size];
                int index = 0;
                Iterator<Vector3> iterator = array.iterator();
                while (iterator.hasNext()) {
                    vectors[index] = iterator.next();
                    ++index;
                }
                int count = vectors.length;
                if (count < 4) {
                    throw new IllegalArgumentException("Less than four input points specified");
                }
                // The HullBase steps run in this order: buffers sized for count, points loaded,
                // hull built, then faces triangulated before vertices and faces are read back.
                super.initBuffers(count);
                super.setPoints(vectors, count);
                super.buildHull();
                this.triangulate();
                // Vertices come back as one flat x,y,z array; eight hull vertices fill 24 floats,
                // read back three at a time into new vectors.
                float[] coordinates = new float[this.getVertexCount() * 3];
                this.getVertices(coordinates);
                Array<Vector3> hullPoints = new Array<>();
                for (int i = 0; i < coordinates.length; i += 3) {
                    hullPoints.add(new Vector3(coordinates[i], coordinates[i + 1], coordinates[i + 2]));
                }
                // points now holds only what getVertices returned, so any input point not returned
                // is gone.
                this.points = hullPoints;
                Array<Face> hullFaces = new Array<>();
                // Only the first three indices of each face array are kept.
                for (int[] face : this.getFaces()) {
                    hullFaces.add(new Face(face[0], face[1], face[2]));
                }
                this.faces = hullFaces;
            }
            // The centroid is the plain average; for (0,0,0), (2,0,0), (0,2,0) and (0,0,2) it is
            // (0.5,0.5,0.5).
            float sumX = 0.0f;
            float sumY = 0.0f;
            float sumZ = 0.0f;
            for (int i = 0; i < this.points.size; ++i) {
                sumX += this.points.get(i).x;
                sumY += this.points.get(i).y;
                sumZ += this.points.get(i).z;
            }
            this.centroid = new Vector3(sumX / (float)this.points.size, sumY / (float)this.points.size, sumZ / (float)this.points.size);
            Iterator<Vector3> iterator = this.points.iterator();
            // Bounds start at opposite infinities so the first point sets both; for the four
            // points above the dimensions come out as (2,2,2).
            float maxX = Float.NEGATIVE_INFINITY;
            float minX = Float.POSITIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float maxZ = Float.NEGATIVE_INFINITY;
            float minZ = Float.POSITIVE_INFINITY;
            while (iterator.hasNext()) {
                Vector3 point = iterator.next();
                if (point.x < minX) {
                    minX = point.x;
                }
                if (point.y < minY) {
                    minY = point.y;
                }
                if (point.z < minZ) {
                    minZ = point.z;
                }
                if (point.x > maxX) {
                    maxX = point.x;
                }
                if (point.y > maxY) {
                    maxY = point.y;
                }
                if (point.z > maxZ) {
                    maxZ = point.z;
                }
            }
            this.dimensions = new Vector3(maxX - minX, maxY - minY, maxZ - minZ);
        }
        catch (Exception exception) {
            // Failures are only logged: fields already reassigned keep their new values and
            // callers get no signal.
            Gdx.app.error("ConvexHull", "Error in build");
        }
    }

    /**
     * Keeps the first vector of each group whose components all lie within 0.1 of it, in input
     * order, and rewrites the list in place; (0,0,0), (0.05,0,0), (1,0,0) becomes (0,0,0),
     * (1,0,0).
     */
    private static void removeDuplicates(ArrayList<Vector3> list) {
        ArrayList<Vector3> unique = new ArrayList<>();
        for (Vector3 vector : list) {
            boolean isNew = true;
            for (Vector3 other : unique) {
                if (vector.epsilonEquals(other, 0.1f)) {
                    isNew = false;
                    break;
                }
            }
            if (!isNew) continue;
            unique.add(vector);
        }
        list.clear();
        list.addAll(unique);
    }

    public Vector3 getDimensions() {
        // A copy, so callers cannot change the stored extents.
        return this.dimensions.cpy();
    }

    /**
     * Returns fresh copies of every point; farthestPoints iterates these copies, so the extremes
     * it hands out are detached from the hull too.
     */
    public final Array<Vector3> getPoints() {
        Array<Vector3> array = new Array<>();
        Iterator<Vector3> iterator = this.points.iterator();
        while (iterator.hasNext()) {
            array.add(iterator.next().cpy());
        }
        return array;
    }

    public final Vector3 getCentroid() {
        // Unlike the other getters this returns the live vector, so changing it changes the hull's
        // centroid.
        return this.centroid;
    }

    /**
     * Appends copies of the other hull's points and rebuilds once there are at least four; below
     * four, centroid and dimensions are not recomputed. The other hull is left as it was.
     */
    public final ConvexHull merge(ConvexHull convexHull) {
        this.points.addAll(convexHull.getPoints());
        if (this.points.size >= 4) {
            this.computeHull(this.points);
        }
        return this;
    }

    /**
     * Like merge, but adds the given vectors themselves, so until a rebuild replaces them, changes
     * through the caller's references move these points.
     */
    public final ConvexHull addPoints(Array<Vector3> array) {
        this.points.addAll(array);
        if (this.points.size >= 4) {
            this.computeHull(this.points);
        }
        return this;
    }

    public ConvexHull copy() {
        // The copy starts empty and merges this hull's points, so its pivot and rotation start at
        // their defaults rather than being copied.
        return new ConvexHull().merge(this);
    }

    /**
     * Moves every point and the centroid by offset in place; dimensions and faces need no change,
     * and the pivot stays where it was.
     */
    public ConvexHull translate(Vector3 offset) {
        Iterator<Vector3> iterator = this.points.iterator();
        while (iterator.hasNext()) {
            iterator.next().add(offset);
        }
        this.centroid.add(offset);
        return this;
    }

    public final boolean collides(ConvexHull convexHull) {
        // Touching hulls count as colliding here, because excludeTouching is false.
        return this.overlaps(convexHull, false);
    }

    public final Vector3 findPenetration(ConvexHull convexHull, Vector3 direction) {
        // findClosestFace normalizes direction in place, so the caller's vector changes.
        return this.computePenetration(convexHull, direction);
    }

    public boolean hasVolume() {
        // True when any extent is non-zero, so a flat hull still counts; a hull never built has
        // zero dimensions and fails.
        return !this.dimensions.isZero();
    }

    /**
     * Applies matrix4 about the pivot: each point is shifted by the centroid's offset from the
     * pivot, transformed, and shifted back by that offset rotated but not scaled. With pivot at
     * the origin, centroid (1,0,0) and a pure translation by (5,0,0), the point (1,0,0) goes to
     * (0,0,0), then (5,0,0), then (6,0,0).
     */
    public ConvexHull transform(Matrix4 matrix4) {
        Quaternion quaternion = matrix4.getRotation(new Quaternion());
        this.rotation.set(quaternion);
        Vector3 pivotOffset = this.centroid.cpy().sub(this.pivot);
        // Vector3.mul(Quaternion) rotates the vector; this rotated offset is what gets added back
        // after the transform.
        Vector3 rotatedOffset = pivotOffset.cpy().mul(quaternion);
        // The centroid uses a matrix rebuilt from matrix4's translation, rotation and scale alone.
        Matrix4 centroidMatrix = new Matrix4(matrix4.getTranslation(new Vector3()), quaternion, matrix4.getScale(new Vector3()));
        this.centroid.sub(pivotOffset);
        this.centroid.mul(centroidMatrix);
        this.centroid.add(rotatedOffset);
        // Dimensions are not recomputed, so they keep describing the hull before the transform.
        for (Vector3 point : this.points) {
            point.sub(pivotOffset);
            point.mul(matrix4);
            point.add(rotatedOffset);
        }
        return this;
    }

    @Override
    public String toString() {
        // Points appear in stored order, with commas between them and none after the last.
        String string = "Hull : [";
        for (int i = 0; i < this.points.size; ++i) {
            Vector3 vector = this.points.get(i);
            string = string.concat(vector.toString() + (i == this.points.size - 1 ? "" : ","));
        }
        return string.concat("]");
    }

    public Vector3 getPivot() {
        return this.pivot;
    }

    public void setPivot(Vector3 vector) {
        // Copies the components, so later changes to the argument do not move the pivot.
        this.pivot.set(vector);
    }

    public final float distance(ConvexHull convexHull) {
        // The length of the vector computeClosestPoint settles on; when that search runs out of
        // rounds its components are infinite, so the distance is infinite.
        Vector3 closest = this.computeClosestPoint(convexHull);
        return closest == null ? Float.POSITIVE_INFINITY : closest.len();
    }

    public final Vector3 closestPoint(ConvexHull convexHull) {
        // The final search direction of computeClosestPoint, a fresh vector whose length is the
        // distance found.
        return this.computeClosestPoint(convexHull);
    }

    /**
     * Expands the current simplex towards the given direction to find the penetration vector,
     * or returns null when no result is reached within ten iterations.
     */
    public final Vector3 computePenetration(ConvexHull convexHull, Vector3 direction) {
        // visited holds faces already chosen, candidates those built but not yet chosen; both
        // persist across rounds so no face is chosen twice.
        ArrayList<Triangle> visited = new ArrayList<>();
        ArrayList<Triangle> candidates = new ArrayList<>();
        // Seeded from the simplex left by the previous query, which also supplies the first
        // triangles.
        ArrayList<Vector3> knownPoints = new ArrayList<>(this.supportPoints);
        int iteration = 0;
        while (iteration < 10) {
            // Adds every triangle over the current support points that is not already known.
            this.buildTriangles(candidates, visited);
            // Takes the face the ray from the origin along direction meets first, and resets
            // supportPoints to its three corners.
            Plane plane = this.findClosestFace(direction, visited, candidates);
            ArrayList<Vector3> ownExtremes = this.farthestPoints(plane.normal);
            // Support point along the face's outward normal: own extreme minus the other hull's
            // extreme in the opposite direction.
            ArrayList<Vector3> otherExtremes = convexHull.farthestPoints(plane.normal.cpy().scl(-1.0f));
            Vector3 support = ownExtremes.get(0).cpy().sub(otherExtremes.get(0));
            int ownIndex = 0;
            int otherIndex = 0;
            // When the support is already known, tied extremes are paired in turn, own index
            // moving fastest, until an unseen difference appears or the pairs run out.
            while (knownPoints.contains(support) && this.supportPoints.contains(support) && ownIndex < ownExtremes.size() && otherIndex < otherExtremes.size()) {
                support = ownExtremes.get(ownIndex).cpy().sub(otherExtremes.get(otherIndex));
                ++ownIndex;
                if (ownIndex != ownExtremes.size()) continue;
                ++otherIndex;
                ownIndex = 0;
            }
            // The face lies on the difference's boundary when the support reaches along the normal
            // no farther than the plane itself, within 0.01. The result adds 0.5 to that depth:
            // plane.d of -2 gives a vector of length 2.5 along the normal.
            if (Math.abs(support.dot(plane.normal) - Math.abs(plane.d)) < 0.01f) {
                return new Vector3(plane.normal).setLength(Math.abs(plane.d) + 0.5f);
            }
            // A new support point joins the face corners, so the next buildTriangles forms
            // triangles from it.
            if (!this.supportPoints.contains(support) && !knownPoints.contains(support)) {
                this.supportPoints.add(support);
                knownPoints.add(support);
            }
            ++iteration;
        }
        return null;
    }

    /**
     * Pairs each support point with others by index arithmetic modulo size-1 and size-2, skipping
     * triangles already listed or visited; Triangle.equals ignores order, so repeats collapse.
     * With four points the loops yield 012, 023, 123, 130, 230, 201, 301 and 310, which reduce to
     * the four faces 012, 023, 123 and 013. With fewer than three points the inner loop never
     * runs.
     */
    private void buildTriangles(ArrayList<Triangle> candidates, ArrayList<Triangle> visited) {
        int size = this.supportPoints.size();
        int i = 0;
        while (i < size) {
            Vector3 first = this.supportPoints.get(i);
            int j = i;
            while (j < size - 2 + i) {
                int secondIndex = j < size - 1 ? j % (size - 1) + 1 : j % (size - 1);
                int thirdIndex = j < size - 2 ? j % (size - 2) + 2 : j % (size - 2);
                Triangle triangle = new Triangle(first, this.supportPoints.get(secondIndex), this.supportPoints.get(thirdIndex));
                if (!candidates.contains(triangle) && !visited.contains(triangle)) {
                    candidates.add(triangle);
                }
                ++j;
            }
            ++i;
        }
    }

    /**
     * Normalizes the caller's direction in place, then among unvisited candidates keeps the face
     * whose plane the ray from the origin hits nearest, with the hit inside the triangle.
     */
    private Plane findClosestFace(Vector3 direction, ArrayList<Triangle> visited, ArrayList<Triangle> candidates) {
        direction.nor();
        Plane plane = new Plane();
        Plane closestPlane = new Plane();
        Triangle closest = new Triangle();
        Vector3 intersection = new Vector3();
        float closestDistance = Float.POSITIVE_INFINITY;
        for (Triangle triangle : candidates) {
            if (visited.contains(triangle)) continue;
            Vector3 corner1 = triangle.corner1;
            Vector3 corner2 = triangle.corner2;
            Vector3 corner3 = triangle.corner3;
            Vector3 normal = corner2.cpy().sub(corner1).crs(corner3.cpy().sub(corner1)).nor();
            // Each normal is flipped to face along direction, so the ray runs towards the plane
            // instead of away from it.
            if (direction.dot(normal) < 0.0f) {
                normal.scl(-1.0f);
            }
            // A face parallel to the direction cannot be where the ray leaves.
            if (MathUtils.isZero(direction.dot(normal))) continue;
            plane.set(corner1, normal);
            // Faces the ray misses, or hits no nearer than the best so far, are skipped before the
            // containment test.
            if (!Intersector.intersectRayPlane(new Ray(Vector3.Zero, direction), plane, intersection) || !(intersection.len() < closestDistance)) continue;
            // the intersection lies inside the triangle when all edge cross products point the same way
            Vector3 edge1 = triangle.corner2.cpy().sub(triangle.corner1);
            Vector3 edge2 = triangle.corner3.cpy().sub(triangle.corner2);
            Vector3 edge3 = triangle.corner1.cpy().sub(triangle.corner3);
            Vector3 toIntersection1 = intersection.cpy().sub(triangle.corner1);
            Vector3 toIntersection2 = intersection.cpy().sub(triangle.corner2);
            Vector3 toIntersection3 = intersection.cpy().sub(triangle.corner3);
            Vector3 cross1 = edge1.crs(toIntersection1);
            Vector3 cross2 = edge2.crs(toIntersection2);
            Vector3 cross3 = edge3.crs(toIntersection3);
            // A point on an edge gives a zero cross product and still counts as inside.
            boolean inside = false;
            if (cross1.dot(cross2) >= 0.0f && cross1.dot(cross3) >= 0.0f) {
                inside = true;
            }
            if (!inside) continue;
            closestPlane.set(plane);
            closestDistance = intersection.len();
            closest.set(triangle.corner1, triangle.corner2, triangle.corner3);
        }
        // When no face qualifies, the placeholder triangle with zero corners is what gets marked
        // and used as corners, and the plane returned is a fresh Plane.
        visited.add(closest);
        candidates.remove(closest);
        this.supportPoints.clear();
        // The corners go back in reverse order and replace the whole simplex; the next round of
        // computePenetration builds on these three plus any new support.
        ArrayList<Vector3> corners = new ArrayList<>(Arrays.asList(closest.corner3, closest.corner2, closest.corner1));
        this.supportPoints.addAll(corners);
        return closestPlane;
    }

    /**
     * Starts from a segment of support points along the centre-to-centre direction and its
     * opposite, then repeatedly adds the support point along the current direction and reduces the
     * simplex to the feature nearest the origin. The returned direction's length is that feature's
     * distance from the origin.
     */
    private Vector3 computeClosestPoint(ConvexHull convexHull) {
        this.supportPoints.clear();
        Vector3 direction = convexHull.centroid.cpy().sub(this.centroid).nor();
        ArrayList<Vector3> ownExtremes = new ArrayList<>();
        ArrayList<Vector3> otherExtremes = new ArrayList<>();
        Vector3 support = this.supportDifference(convexHull, direction, ownExtremes, otherExtremes);
        this.supportPoints.add(support);
        // Negating direction in place does not matter here, since reduceSegment overwrites it
        // next.
        support = this.supportDifference(convexHull, direction.scl(-1.0f), ownExtremes, otherExtremes);
        this.supportPoints.add(support);
        // reduceSegment sets direction to the negated closest point of the segment to the origin.
        this.reduceSegment(direction);
        ArrayList<Vector3> knownPoints = new ArrayList<>(this.supportPoints);
        int iteration = 0;
        // NaN equals nothing, so the stall check cannot fire in the first round.
        float previousGap = Float.NaN;
        while (iteration < 10) {
            // A zero direction means the origin lies on the simplex; the simplex is reduced once
            // more and that result returned.
            if (direction.isZero()) {
                if (this.supportPoints.size() == 2) {
                    this.reduceSegment(direction);
                    return direction;
                }
                this.reduceSimplex(direction);
                return direction;
            }
            // Makes direction point against the first support point, towards the origin side of
            // the simplex.
            if (direction.dot(this.supportPoints.get(0)) > 0.0f) {
                direction.scl(-1.0f);
            }
            Vector3 candidate = this.supportDifference(convexHull, direction, ownExtremes, otherExtremes);
            // When both hulls have tied extremes, the shortest unseen difference among all tied
            // pairs replaces the candidate.
            if (ownExtremes.size() > 1 && otherExtremes.size() > 1) {
                int ownIndex = 0;
                int otherIndex = 0;
                while (ownIndex < ownExtremes.size() && otherIndex < otherExtremes.size()) {
                    Vector3 difference = ownExtremes.get(ownIndex).cpy().sub(otherExtremes.get(otherIndex));
                    if (!knownPoints.contains(difference) && difference.len() < candidate.len()) {
                        candidate = difference;
                    }
                    ++ownIndex;
                    if (ownIndex != ownExtremes.size()) continue;
                    ++otherIndex;
                    ownIndex = 0;
                }
            }
            // How much farther the candidate reaches along direction than the shortest current
            // support point; small values mean little progress is left.
            float gap = candidate.dot(direction) - this.closestSupportPoint().dot(direction);
            // An exact repeat of the previous gap means the search stalled, so it falls back to
            // the three shortest pairwise differences. The set keeps one vector per length, so
            // fewer than three distinct lengths make the third next() throw.
            if (gap == previousGap) {
                Set<Vector3> differences = this.minkowskiDifference(convexHull);
                this.supportPoints.clear();
                Iterator<Vector3> iterator = differences.iterator();
                this.supportPoints.add(iterator.next());
                this.supportPoints.add(iterator.next());
                this.supportPoints.add(iterator.next());
                this.reduceSimplex(direction);
                return direction;
            }
            // Progress under one unit ends the search; a gap of 0.4, for instance, returns the
            // current direction unchanged.
            if (Math.abs(gap) < 1.0f) {
                return direction;
            }
            // The candidate joins or replaces the longest support point, then the simplex is
            // reduced to set the next direction.
            this.insertSupport(candidate);
            this.reduceSimplex(direction);
            knownPoints.add(candidate);
            previousGap = gap;
            ++iteration;
        }
        // Ten rounds without convergence give positive infinity in every component.
        return new Vector3(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    }

    /**
     * Orders vectors by length only, so distinct vectors such as (1,0,0) and (0,1,0) compare as
     * equal.
     */
    private static int compareLength(Vector3 first, Vector3 second) {
        if (first.len() < second.len()) {
            return -1;
        }
        if (first.len() > second.len()) {
            return 1;
        }
        return 0;
    }

    /** Differences of all point pairs, ordered by length; differences of equal length are kept once. */
    private Set<Vector3> minkowskiDifference(ConvexHull convexHull) {
        TreeSet<Vector3> treeSet = new TreeSet<Vector3>((Vector3 first, Vector3 second) -> ConvexHull.compareLength(first, second));
        for (Vector3 point : this.points) {
            for (Vector3 otherPoint : convexHull.points) {
                // Every own point minus every other point, so 8 and 8 points give at most 64
                // differences before equal lengths collapse.
                treeSet.add(point.cpy().sub(otherPoint));
            }
        }
        return treeSet;
    }

    /**
     * Returns a copy of the shortest support point of a two- or three-point simplex, earlier
     * indices winning ties; any other size yields the zero vector.
     */
    private Vector3 closestSupportPoint() {
        if (this.supportPoints.size() == 3) {
            float length0 = this.supportPoints.get(0).len();
            float length1 = this.supportPoints.get(1).len();
            float length2 = this.supportPoints.get(2).len();
            if (length0 <= length1 && length0 <= length2) {
                return this.supportPoints.get(0).cpy();
            }
            if (length1 <= length0 && length1 <= length2) {
                return this.supportPoints.get(1).cpy();
            }
            if (length2 <= length1 && length2 <= length0) {
                return this.supportPoints.get(2).cpy();
            }
            // Reached only when every length comparison fails, as with NaN lengths.
            return new Vector3();
        }
        if (this.supportPoints.size() == 2) {
            if (this.supportPoints.get(0).len() < this.supportPoints.get(1).len()) {
                return this.supportPoints.get(0).cpy();
            }
            return this.supportPoints.get(1).cpy();
        }
        return new Vector3();
    }

    /**
     * Support point of the Minkowski difference along direction: first own extreme minus first
     * extreme of the other hull against direction. Both extreme lists are refilled as outputs so
     * callers can try tied alternatives; direction itself is not changed.
     */
    private Vector3 supportDifference(ConvexHull convexHull, Vector3 direction, ArrayList<Vector3> ownExtremes, ArrayList<Vector3> otherExtremes) {
        ownExtremes.clear();
        otherExtremes.clear();
        ownExtremes.addAll(this.farthestPoints(direction));
        otherExtremes.addAll(convexHull.farthestPoints(direction.cpy().scl(-1.0f)));
        return ownExtremes.get(0).cpy().sub(otherExtremes.get(0));
    }

    /** Sets the direction to the negated closest point of the triangle simplex to the origin. */
    private void reduceSimplex(Vector3 direction) {
        // Copies, so the in-place subtraction and rotation below leave the simplex's vectors
        // untouched.
        Vector3 first = new Vector3(this.supportPoints.get(0));
        Vector3 second = new Vector3(this.supportPoints.get(1));
        Vector3 third = new Vector3(this.supportPoints.get(2));
        Vector3 edge1 = second.cpy().sub(first);
        Vector3 edge2 = third.cpy().sub(first);
        Vector3 normal = edge1.cpy().nor().crs(edge2.cpy().nor());
        normal.nor();
        // A zero normal means the three points are collinear or two coincide, so the triangle
        // collapses to a segment or a point.
        if (normal.isZero()) {
            // Points within 0.1 of each other are merged first.
            ConvexHull.removeDuplicates(this.supportPoints);
            if (this.supportPoints.size() == 2) {
                this.reduceSegment(direction);
            } else if (this.supportPoints.size() == 3) {
                // Edges pointing the same way mean first is an end point, so the far point of the
                // shorter edge lies between and is dropped: first (0,0,0), second (2,0,0), third
                // (1,0,0) drops third. Otherwise first lies between the other two and is dropped.
                if (edge1.isCollinear(edge2)) {
                    if (edge1.len() > edge2.len()) {
                        this.supportPoints.remove(third);
                        this.reduceSegment(direction);
                    } else {
                        this.supportPoints.remove(second);
                        this.reduceSegment(direction);
                    }
                } else {
                    this.supportPoints.remove(first);
                    this.reduceSegment(direction);
                }
            } else {
                // With any other count, the first remaining point becomes the direction as is,
                // without negation.
                direction.set(this.supportPoints.get(0));
            }
            return;
        }
        // move the triangle to the first corner and rotate it into the YZ plane
        Vector3 origin = new Vector3();
        Vector3 offset = new Vector3(first);
        origin.set(first).scl(-1.0f);
        second.sub(first);
        third.sub(first);
        first.sub(first);
        // After this rotation second lies on +Z, with first at the origin.
        Quaternion quaternion = new Quaternion().setFromCross(second.cpy().nor(), Vector3.Z.cpy());
        Geometry.round(second.mul(quaternion));
        Geometry.round(third.mul(quaternion));
        Geometry.round(origin.mul(quaternion));
        // Third with its x dropped; a zero y there means third lies in the XZ plane.
        Vector3 projected = third.cpy().scl(0.0f, 1.0f, 1.0f);
        Quaternion quaternion2 = new Quaternion();
        if (projected.y == 0.0f) {
            // Turning X onto Y is a quarter turn about Z, which moves third into the YZ plane.
            quaternion2.setFromCross(Vector3.X, Vector3.Y);
        } else {
            // Rotating about Z by atan2(x, y) clears x: third at (1,1,z) turns by 45 degrees to
            // (0,1.414,z), and second stays on the Z axis.
            quaternion2.setFromAxisRad(Vector3.Z, MathUtils.atan2(third.x, third.y));
        }
        Geometry.round(third.mul(quaternion2));
        Geometry.round(origin.mul(quaternion2));
        // Zeroing x projects the origin onto the triangle's plane.
        Vector3 projectedOrigin = new Vector3(origin);
        projectedOrigin.x = 0.0f;
        // A projection inside the triangle is the closest point; it is turned back with both
        // conjugates in reverse order and shifted by offset.
        if (Intersector.isPointInTriangle(projectedOrigin, first, second, third)) {
            Geometry.round(projectedOrigin.mul(quaternion2.conjugate()).mul(quaternion.conjugate()).add(offset));
            direction.set(projectedOrigin).scl(-1.0f);
            return;
        }
        // Otherwise the closest point lies on an edge, and the nearest edge point wins, earlier
        // edges taking ties.
        Vector3 closest1 = Geometry.closestPointOnSegment(first, second, projectedOrigin);
        float distance1 = closest1.dst(projectedOrigin);
        Vector3 closest2 = Geometry.closestPointOnSegment(first, third, projectedOrigin);
        float distance2 = closest2.dst(projectedOrigin);
        Vector3 closest3 = Geometry.closestPointOnSegment(second, third, projectedOrigin);
        float distance3 = closest3.dst(projectedOrigin);
        if (distance1 <= distance2 && distance1 <= distance3) {
            Geometry.round(closest1.mul(quaternion2.conjugate()).mul(quaternion.conjugate()).add(offset));
            direction.set(closest1).scl(-1.0f);
        } else if (distance2 <= distance1 && distance2 <= distance3) {
            Geometry.round(closest2.mul(quaternion2.conjugate()).mul(quaternion.conjugate()).add(offset));
            direction.set(closest2).scl(-1.0f);
        } else if (distance3 <= distance2 && distance3 <= distance1) {
            Geometry.round(closest3.mul(quaternion2.conjugate()).mul(quaternion.conjugate()).add(offset));
            direction.set(closest3).scl(-1.0f);
        }
    }

    /**
     * Sets direction to the negated closest point of the segment to the origin: for (1,-1,0) and
     * (1,1,0) that point is (1,0,0), giving (-1,0,0). A zero-length segment sets direction to the
     * point itself, not negated.
     */
    private void reduceSegment(Vector3 direction) {
        Vector3 first = new Vector3(this.supportPoints.get(0));
        Vector3 second = new Vector3(this.supportPoints.get(1));
        Vector3 segment = second.cpy().sub(first);
        if (segment.isZero()) {
            direction.set(first);
            return;
        }
        direction.set(Geometry.closestPointOnSegment(first, second, Vector3.Zero)).scl(-1.0f);
    }

    /** Adds the point, or replaces the farthest support point when it is not farther than that one. */
    private void insertSupport(Vector3 vector) {
        // Exact duplicates are ignored.
        if (this.supportPoints.contains(vector)) {
            return;
        }
        if (this.supportPoints.size() < 3) {
            this.supportPoints.add(vector);
            return;
        }
        // With lengths 1, 3 and 2 and a new point of length 2.5, index 1 is replaced; a new point
        // longer than the longest changes nothing.
        if (vector.len() <= this.supportPoints.get(0).len() && this.supportPoints.get(0).len() >= this.supportPoints.get(1).len() && this.supportPoints.get(0).len() >= this.supportPoints.get(2).len()) {
            this.supportPoints.set(0, vector);
        } else if (vector.len() <= this.supportPoints.get(1).len() && this.supportPoints.get(1).len() >= this.supportPoints.get(0).len() && this.supportPoints.get(1).len() >= this.supportPoints.get(2).len()) {
            this.supportPoints.set(1, vector);
        } else if (vector.len() <= this.supportPoints.get(2).len() && this.supportPoints.get(2).len() >= this.supportPoints.get(1).len() && this.supportPoints.get(2).len() >= this.supportPoints.get(0).len()) {
            this.supportPoints.set(2, vector);
        }
    }

    /** GJK-style intersection test; with excludeTouching, an origin lying on the simplex does not count. */
    public final boolean overlaps(ConvexHull convexHull, boolean excludeTouching) {
        this.supportPoints.clear();
        // A hull with all extents zero never overlaps anything.
        if (!this.hasVolume() || !convexHull.hasVolume()) {
            return false;
        }
        // The first support is taken along +X; the search then heads from it towards the origin.
        Vector3 direction = new Vector3(1.0f, 0.0f, 0.0f);
        ArrayList<Vector3> ownExtremes = this.farthestPoints(direction);
        // Negating direction in place does not matter, because it is reset from the support right
        // after.
        ArrayList<Vector3> otherExtremes = convexHull.farthestPoints(direction.scl(-1.0f));
        if (ownExtremes.isEmpty() || otherExtremes.isEmpty()) {
            return false;
        }
        Vector3 support = ownExtremes.get(0).cpy().sub(otherExtremes.get(0));
        this.supportPoints.add(support);
        direction.set(support.cpy().scl(-1.0f));
        ArrayList<Vector3> knownPoints = new ArrayList<>();
        boolean directionReset = false;
        int iteration = 0;
        while (iteration < 10) {
            knownPoints.add(support);
            ArrayList<Vector3> ownCandidates = this.farthestPoints(direction);
            ArrayList<Vector3> otherCandidates = convexHull.farthestPoints(direction.cpy().scl(-1.0f));
            support = ownCandidates.get(0).cpy().sub(otherCandidates.get(0));
            // A farthest support that does not pass the origin means a separating direction
            // exists.
            if (support.dot(direction) <= 0.0f) {
                return false;
            }
            int ownIndex = 0;
            int otherIndex = 0;
            // Tied extreme pairs are tried until an unseen difference appears.
            while (knownPoints.contains(support) && ownIndex < ownCandidates.size() && otherIndex < otherCandidates.size()) {
                support = ownCandidates.get(ownIndex).cpy().sub(otherCandidates.get(otherIndex));
                ++ownIndex;
                if (ownIndex != ownCandidates.size()) continue;
                ++otherIndex;
                ownIndex = 0;
            }
            // When no unseen support point can be found, the hulls are reported as overlapping.
            if (knownPoints.contains(support) || ownIndex == ownCandidates.size() && otherIndex == otherCandidates.size()) {
                return true;
            }
            this.supportPoints.add(support);
            // After a direction reset, any tetrahedron counts as containing the origin.
            if (directionReset && this.supportPoints.size() == 4) {
                return true;
            }
            // True from updateSimplex means the origin lies on or in the simplex; a tetrahedron
            // ends the test, while a segment or triangle gets a fresh direction and the loop goes
            // on.
            if (this.updateSimplex(direction, excludeTouching)) {
                int size = this.supportPoints.size();
                if (size == 4) {
                    return true;
                }
                if (size == 2) {
                    Vector3 edge = this.supportPoints.get(0).cpy().sub(this.supportPoints.get(1));
                    // An edge with a zero x component is perpendicular to X, so X is tried, and
                    // likewise for y and z; otherwise the edge with its z negated is used.
                    if (edge.x == 0.0f) {
                        direction.set(1.0f, 0.0f, 0.0f);
                    } else if (edge.y == 0.0f) {
                        direction.set(0.0f, 1.0f, 0.0f);
                    } else if (edge.z == 0.0f) {
                        direction.set(0.0f, 0.0f, 1.0f);
                    } else {
                        direction.set(edge.x, edge.y, -edge.z);
                    }
                } else {
                    Vector3 edge = this.supportPoints.get(1).cpy().sub(this.supportPoints.get(2));
                    // The cross product of two triangle edges is the triangle's normal.
                    direction.set(this.supportPoints.get(0).cpy().sub(this.supportPoints.get(2)).crs(edge));
                }
                directionReset = true;
            }
            ++iteration;
        }
        // Ten rounds without a decision count as no overlap.
        return false;
    }

    /**
     * Reduces the simplex, whose newest point is last, to the feature nearest the origin and sets
     * the next search direction. Returns true only when the origin lies on the simplex and
     * touching counts, or when a tetrahedron holds it.
     */
    private boolean updateSimplex(Vector3 direction, boolean excludeTouching) {
        int size = this.supportPoints.size();
        if (size == 2) {
            Vector3 last = this.supportPoints.get(1).cpy();
            Vector3 first = this.supportPoints.get(0).cpy();
            Vector3 edge = first.cpy().sub(last);
            Vector3 toOrigin = last.cpy().scl(-1.0f);
            // Origin beyond the newest point towards the other: the triple product aims direction
            // at the origin perpendicular to the edge. Otherwise only the newest point is kept and
            // direction points from it to the origin.
            if (edge.dot(toOrigin) > 0.0f) {
                direction.set(edge.cpy().crs(toOrigin).crs(edge));
            } else {
                this.supportPoints.remove(first);
                direction.set(toOrigin);
            }
            // A zero direction means the origin lies on the segment's line; with excludeTouching
            // it becomes +Z so the search continues.
            if (!excludeTouching) {
                return direction.isZero();
            }
            if (direction.isZero()) {
                direction.set(0.0f, 0.0f, 1.0f);
            }
            return false;
        }
        if (size == 3) {
            Vector3 last = this.supportPoints.get(2).cpy();
            // Passed newest first, as reduceTriangle expects.
            Vector3 normal = this.reduceTriangle(last, this.supportPoints.get(1).cpy(), this.supportPoints.get(0).cpy(), direction);
            if (normal == null || excludeTouching) {
                return false;
            }
            // A non-null normal means the origin is over or under the face; lying exactly on its
            // plane counts as touching.
            Plane plane = new Plane(normal, last);
            return plane.testPoint(Vector3.Zero) == Plane.PlaneSide.OnPlane;
        }
        if (size == 4) {
            Vector3 point3 = this.supportPoints.get(3).cpy();
            Vector3 point2 = this.supportPoints.get(2).cpy();
            Vector3 point1 = this.supportPoints.get(1).cpy();
            Vector3 point0 = this.supportPoints.get(0).cpy();
            // each face is tested by replacing the opposite corner with the origin and comparing orientations
            float volume = ConvexHull.tetrahedronVolume(point3, point2, point1, point0);
            // Sign of the full tetrahedron, the reference each face test compares against.
            int sign = volume > 0.0f ? 1 : (volume < 0.0f ? -1 : 0);
            float volume0 = ConvexHull.tetrahedronVolume(point3, point2, point1, Vector3.Zero);
            int sign0 = volume0 > 0.0f ? 1 : (volume0 < 0.0f ? -1 : 0);
            // Origin outside the face opposite point0: point0 is dropped and that face reduced. A
            // zero sign puts the origin on the face, which with excludeTouching also drops the
            // corner.
            if (sign0 != sign && sign0 != 0) {
                this.reduceTriangle(point3, point2, point1, direction);
                this.supportPoints.remove(point0);
                return false;
            }
            if (sign0 == 0 && excludeTouching) {
                this.supportPoints.remove(point0);
                return false;
            }
            float volume1 = ConvexHull.tetrahedronVolume(point3, point2, Vector3.Zero, point0);
            int sign1 = volume1 > 0.0f ? 1 : (volume1 < 0.0f ? -1 : 0);
            if (sign1 != sign && sign1 != 0) {
                this.reduceTriangle(point3, point2, point0, direction);
                this.supportPoints.remove(point1);
                return false;
            }
            if (sign1 == 0 && excludeTouching) {
                this.supportPoints.remove(point1);
                return false;
            }
            float volume2 = ConvexHull.tetrahedronVolume(point3, Vector3.Zero, point1, point0);
            int sign2 = volume2 > 0.0f ? 1 : (volume2 < 0.0f ? -1 : 0);
            if (sign2 != sign && sign2 != 0) {
                this.reduceTriangle(point3, point1, point0, direction);
                this.supportPoints.remove(point2);
                return false;
            }
            if (sign2 == 0 && excludeTouching) {
                this.supportPoints.remove(point2);
                return false;
            }
            float volume3 = ConvexHull.tetrahedronVolume(Vector3.Zero, point2, point1, point0);
            int sign3 = volume3 > 0.0f ? 1 : (volume3 < 0.0f ? -1 : 0);
            if (sign3 != sign && sign3 != 0) {
                this.reduceTriangle(point2, point1, point0, direction);
                this.supportPoints.remove(point3);
                return false;
            }
            if (sign3 == 0 && excludeTouching) {
                this.supportPoints.remove(point3);
                return false;
            }
            // All four signs agree or are zero, so the origin is inside or on the tetrahedron.
            return true;
        }
        return false;
    }

    /**
     * Collects every point with the greatest dot product with direction, exact ties included; for
     * a unit cube and +X that is the four corners of the +X face. An empty hull gives an empty
     * list.
     */
    private ArrayList<Vector3> farthestPoints(Vector3 direction) {
        ArrayList<Vector3> arrayList = new ArrayList<Vector3>();
        float maxDot = Float.NEGATIVE_INFINITY;
        for (Vector3 point : this.getPoints()) {
            float dot = point.dot(direction);
            if (dot > maxDot) {
                arrayList.clear();
                arrayList.add(point);
                maxDot = dot;
                continue;
            }
            if (!(dot == maxDot)) continue;
            arrayList.add(point);
        }
        return arrayList;
    }

    /**
     * Determinant of the coordinates with a row of ones; its magnitude is six times the
     * tetrahedron's volume and its sign gives orientation, the only part updateSimplex uses. For
     * the origin and the three unit axis points the magnitude is 1.
     */
    private static float tetrahedronVolume(Vector3 first, Vector3 second, Vector3 third, Vector3 fourth) {
        Matrix4 matrix4 = new Matrix4(new float[]{first.x, second.x, third.x, fourth.x, first.y, second.y, third.y, fourth.y, first.z, second.z, third.z, fourth.z, 1.0f, 1.0f, 1.0f, 1.0f});
        return matrix4.det();
    }

    /** Reduces the triangle simplex towards the origin; returns its normal only when the origin lies above the face. */
    private Vector3 reduceTriangle(Vector3 first, Vector3 second, Vector3 third, Vector3 direction) {
        // first is the newest point; regions are tested outward from it.
        Vector3 toOrigin = first.cpy().scl(-1.0f);
        Vector3 edgeToThird = third.cpy().sub(first);
        Vector3 edgeToSecond = second.cpy().sub(first);
        Vector3 normal = edgeToSecond.cpy().crs(edgeToThird);
        // Origin beyond the edge towards third: that edge is kept if the origin lies along it,
        // else the edge towards second if along that one, else only first.
        if (normal.cpy().crs(edgeToThird).dot(toOrigin) > 0.0f) {
            if (edgeToThird.dot(toOrigin) > 0.0f) {
                this.supportPoints.remove(second);
                direction.set(edgeToThird.cpy().crs(toOrigin).crs(edgeToThird));
            } else if (edgeToSecond.dot(toOrigin) > 0.0f) {
                this.supportPoints.remove(third);
                direction.set(edgeToSecond.cpy().crs(toOrigin).crs(edgeToSecond));
            } else {
                this.supportPoints.remove(second);
                this.supportPoints.remove(third);
                direction.set(toOrigin);
            }
            return null;
        }
        // Origin beyond the edge towards second, handled the same way.
        if (edgeToSecond.cpy().crs(normal).dot(toOrigin) > 0.0f) {
            if (edgeToSecond.dot(toOrigin) > 0.0f) {
                this.supportPoints.remove(third);
                direction.set(edgeToSecond.cpy().crs(toOrigin).crs(edgeToSecond));
            } else {
                this.supportPoints.remove(second);
                this.supportPoints.remove(third);
                direction.set(toOrigin);
            }
            return null;
        }
        // Origin over or under the face: scl flips normal itself, so both direction and the
        // returned normal point towards the origin.
        if (normal.dot(toOrigin) > 0.0f) {
            direction.set(normal);
        } else {
            direction.set(normal.scl(-1.0f));
        }
        return normal;
    }

    /** Rotates the hull around the pivot from its last rotation to the given one. */
    public ConvexHull rotate(Quaternion quaternion) {
        quaternion.getAngleAround(Vector3.Y);
        this.rotation.getAngleAround(Vector3.Y);
        // For unit quaternions the conjugate is the inverse, so delta takes the last rotation to
        // the new one: last 30 degrees about Y and new 90 give a 60-degree turn. The argument is
        // only copied, not changed.
        Quaternion delta = quaternion.cpy().mul(this.rotation.cpy().conjugate());
        delta.getAngleAround(Vector3.Y);
        this.centroid.sub(this.pivot);
        this.centroid.mul(delta);
        this.centroid.add(this.pivot);
        // Dimensions are not recomputed, so they still describe the previous orientation.
        for (Vector3 point : this.points) {
            point.sub(this.pivot);
            point.mul(delta);
            point.add(this.pivot);
        }
        // Stores the new absolute rotation for the next call.
        this.rotation.set(quaternion);
        return this;
    }

    /**
     * Three vertex indices into points, as read from the last build.
     */
    public static final class Face {
        public int vertex1;
        public int vertex2;
        public int vertex3;

        Face(int vertex1, int vertex2, int vertex3) {
            this.vertex1 = vertex1;
            this.vertex2 = vertex2;
            this.vertex3 = vertex3;
        }

        @Override
        public final String toString() {
            return "Face : [" + this.vertex1 + "," + this.vertex2 + "," + this.vertex3 + "]";
        }
    }

    /**
     * Holds the given corner vectors by reference, so changing a vector changes every triangle
     * that shares it.
     */
    public static final class Triangle {
        Vector3 corner1;
        Vector3 corner2;
        Vector3 corner3;

        Triangle(Vector3 corner1, Vector3 corner2, Vector3 corner3) {
            this.set(corner1, corner2, corner3);
        }

        /**
         * Zero-cornered placeholder that findClosestFace fills when it finds a face.
         */
        Triangle() {
            this.set(new Vector3(), new Vector3(), new Vector3());
        }

        /** Triangles are equal when every corner of this one is a corner of the other, in any order. */
        @Override
        public final boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            if (this.getClass() != object.getClass()) {
                return false;
            }
            Triangle other = (Triangle)object;
            // A triangle with a repeated corner can equal one with other corners: (a,a,b) equals
            // (a,b,b).
            return (this.corner1.equals(other.corner1) || this.corner1.equals(other.corner2) || this.corner1.equals(other.corner3)) && (this.corner2.equals(other.corner1) || this.corner2.equals(other.corner2) || this.corner2.equals(other.corner3)) && (this.corner3.equals(other.corner1) || this.corner3.equals(other.corner2) || this.corner3.equals(other.corner3));
        }

        @Override
        public final String toString() {
            return "[" + this.corner1.toString() + "," + this.corner2.toString() + "," + this.corner3.toString() + ",]";
        }

        /**
         * Stores the references only; nothing is copied.
         */
        public final void set(Vector3 corner1, Vector3 corner2, Vector3 corner3) {
            this.corner1 = corner1;
            this.corner2 = corner2;
            this.corner3 = corner3;
        }
    }
}
