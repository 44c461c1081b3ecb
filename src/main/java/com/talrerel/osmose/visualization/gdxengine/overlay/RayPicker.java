/*
 * Finds where a world-space ray meets the triangles of a model instance. The ray is moved into
 * model space with the inverse instance transform, then into each node's space with that node's
 * inverse global transform. Each mesh part is first tested against its bounding box and, if that
 * passes, scanned triangle by triangle. pickDistance stops at the first positive hit in node and
 * part order, while pickPoint keeps the nearest hit and maps its point back to world space. Mesh
 * bounds come from the ModelWrapper when one is given, otherwise from a static cache that is
 * filled on demand and logs a warning for each box it computes.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.bounds.BoundingBoxBuilder;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelInstanceWrapper;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelWrapper;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

public final class RayPicker {
    /**
     * Maps a mesh hash code to its bounds and is shared by every caller; entries are added on
     * first need and this class never removes them.
     */
    private static final HashMap<Integer, BoundingBoxBuilder> meshBoundsCache;

    static {
        meshBoundsCache = new HashMap<Integer, BoundingBoxBuilder>();
    }

    /**
     * Builds a segment from the camera position along its direction, scaled by the camera's
     * squared distance from the origin, and writes any plane crossing into intersection. A camera
     * at (0, 0, 10) with a unit direction gives a segment 100 long.
     */
    public static boolean intersectCameraPlane(final PerspectiveCamera perspectiveCamera, final Plane plane, final Vector3 intersection) {
        final Vector3 start = perspectiveCamera.position.cpy();
        Vector3 end = start.cpy();
        end = end.add(perspectiveCamera.direction.cpy().scl(start.len2()));
        return Intersector.intersectSegmentPlane(start, end, plane, intersection);
    }

    // slab test against a box given by its center and its full size
    private static boolean intersectsBox(final Ray ray, final Vector32 center, final Vector32 extent) {
        // A zero direction component divides to an infinite inverse, as float division does, so
        // when the origin lies strictly inside that axis's slab the slab spans minus to plus
        // infinity.
        final float invDirX = 1.0f / ray.direction.x;
        final float invDirY = 1.0f / ray.direction.y;
        final float invDirZ = 1.0f / ray.direction.z;
        float txMin = (center.x - extent.x * 0.5f - ray.origin.x) * invDirX;
        float txMax = (center.x + extent.x * 0.5f - ray.origin.x) * invDirX;
        // Swapping keeps min as the entry and max as the exit when the direction component is
        // negative.
        if (txMin > txMax) {
            final float tmp = txMin;
            txMin = txMax;
            txMax = tmp;
        }
        float tyMin = (center.y - extent.y * 0.5f - ray.origin.y) * invDirY;
        float tyMax = (center.y + extent.y * 0.5f - ray.origin.y) * invDirY;
        if (tyMin > tyMax) {
            final float tmp = tyMin;
            tyMin = tyMax;
            tyMax = tmp;
        }
        float tzMin = (center.z - extent.z * 0.5f - ray.origin.z) * invDirZ;
        float tzMax = (center.z + extent.z * 0.5f - ray.origin.z) * invDirZ;
        if (tzMin > tzMax) {
            final float tmp = tzMin;
            tzMin = tzMax;
            tzMax = tmp;
        }
        // Latest entry and earliest exit over the three axes. For origin (0, 0, -5), direction (0,
        // 0, 1) and a box of size 2 centered at 0, z gives 4 and 6, so max is 4 and min is 6.
        final float max = Math.max(Math.max(txMin, tyMin), tzMin);
        final float min = Math.min(Math.min(txMax, tyMax), tzMax);
        // A box behind the origin fails min >= 0; a box around the origin passes because its exit
        // lies ahead even though its entry is negative.
        return min >= 0.0f && min >= max;
    }

    // distance along the ray to the triangle, 0 when it is missed; hitPoint receives the hit if not null
    private static float intersectTriangle(final Vector3 origin, final Vector3 direction, final Vector3 v0, final Vector3 v1, final Vector3 v2, final Vector3 hitPoint) {
        final Vector3 edge1 = new Vector3(v1);
        edge1.sub(v0);
        final Vector3 edge2 = new Vector3(v2);
        edge2.sub(v0);
        final Vector3 pvec = new Vector3(direction);
        pvec.crs(edge2);
        final float dot = edge1.dot(pvec);
        if (dot == 0.0f) {
            return 0.0f;
        }
        final float invDet = 1.0f / dot;
        final Vector3 tvec = new Vector3(origin);
        tvec.sub(v0);
        // u and v are barycentric weights of the hit, which lies inside the triangle only when u
        // >= 0, v >= 0 and u + v <= 1.
        final float u = invDet * tvec.dot(pvec);
        if (u < 0.0f || u > 1.0f) {
            return 0.0f;
        }
        final Vector3 qvec = new Vector3(tvec);
        qvec.crs(edge1);
        final float v = invDet * direction.dot(qvec);
        if (!(v >= 0.0f && u + v <= 1.0f)) {
            return 0.0f;
        }
        if (hitPoint == null) {
            // The distance is in units of the direction's length, so it is a true distance only
            // for a unit direction; a triangle behind the origin gives a negative value.
            return edge2.dot(qvec) * invDet;
        }
        final float t = invDet * edge2.dot(qvec);
        // qvec is reused as scratch after its last use: the hit is origin plus direction resized
        // to length t.
        hitPoint.set(origin).add(qvec.set(direction).setLength(t));
        return t;
    }

    /**
     * Returns the distance to the first triangle hit in this node's own parts, then in its
     * children, or -1; the first hit wins, not the nearest. The distance is in the local space of
     * the node that was hit.
     */
    private static float pickNodeDistance(final ModelWrapper modelWrapper, final Node node, final Vector3 origin, final Vector3 direction) {
        final Matrix4 inverseTransform = new Matrix4(node.globalTransform);
        inverseTransform.inv();
        final Vector3 localOrigin = new Vector3(origin);
        final Vector3 localDirection = new Vector3(direction);
        localOrigin.mul(inverseTransform);
        // unrotate applies only the rotation part, since a direction must not be translated;
        // normalizing afterwards keeps triangle distances in local units.
        localDirection.unrotate(node.globalTransform);
        localDirection.nor();
        final Ray ray = new Ray(localOrigin, localDirection);
        for (int i = 0; i < node.parts.size; ++i) {
            final NodePart nodePart = node.parts.get(i);
            final MeshPart meshPart = nodePart.meshPart;
            final FloatBuffer verticesBuffer = meshPart.mesh.getVerticesBuffer();
            final ShortBuffer indicesBuffer = meshPart.mesh.getIndicesBuffer();
            // In libGDX, getVertexAttribute looks up by usage, and usage 1 is the position
            // attribute.
            final VertexAttribute vertexAttribute = meshPart.mesh.getVertexAttribute(1);
            // Byte offsets divided by 4 become float indices: with a 32-byte vertex and position
            // at offset 0 the stride is 8, so vertex 3 starts at float 24.
            final int positionOffset = vertexAttribute.offset / 4;
            final int vertexStride = meshPart.mesh.getVertexSize() / 4;
            final int offset = meshPart.offset;
            final int size = meshPart.size;
            // Parts using the shadow material are skipped, so they never block a pick here.
            if (!nodePart.material.id.equals("Material__Shadow")) {
                if (vertexAttribute.numComponents != 3) {
                    throw new GdxRuntimeException("Need regular triangles");
                }
                final int hashCode = meshPart.mesh.hashCode();
                BoundingBoxBuilder bounds;
                if (modelWrapper != null) {
                    bounds = modelWrapper.getBounds(hashCode);
                }
                else {
                    bounds = RayPicker.meshBoundsCache.get(hashCode);
                }
                // No bounds were found, so they are computed from the mesh, stored in the static
                // cache and logged.
                if (bounds == null) {
                    final BoundingBox box = meshPart.mesh.calculateBoundingBox();
                    bounds = new BoundingBoxBuilder();
                    bounds.include(box.min.x, box.min.y, box.min.z);
                    bounds.include(box.max.x, box.max.y, box.max.z);
                    RayPicker.meshBoundsCache.put(hashCode, bounds);
                    Gdx.app.log("Ray Test performance warning", "No pre-calculated bbox for mesh " + meshPart.mesh.hashCode());
                }
                if (intersectsBox(ray, bounds.center, bounds.extent)) {
                    final Vector3 vertexA = new Vector3();
                    final Vector3 vertexC = new Vector3();
                    final Vector3 vertexB = new Vector3();
                    // size counts indices, read as a triangle list of three per triangle starting
                    // at the part's offset.
                    for (int index = 0; index < size; index += 3) {
                        final int indexPosition = offset + index;
                        // Indices are stored as shorts; masking with 0xFFFF reads them unsigned,
                        // so index 40000 stays positive instead of becoming -25536.
                        final int baseA = positionOffset + (indicesBuffer.get(indexPosition) & 0xFFFF) * vertexStride;
                        final int baseB = positionOffset + (indicesBuffer.get(indexPosition + 1) & 0xFFFF) * vertexStride;
                        final int baseC = positionOffset + (indicesBuffer.get(indexPosition + 2) & 0xFFFF) * vertexStride;
                        vertexA.set(verticesBuffer.get(baseA), verticesBuffer.get(baseA + 1), verticesBuffer.get(baseA + 2));
                        vertexB.set(verticesBuffer.get(baseB), verticesBuffer.get(baseB + 1), verticesBuffer.get(baseB + 2));
                        vertexC.set(verticesBuffer.get(baseC), verticesBuffer.get(baseC + 1), verticesBuffer.get(baseC + 2));
                        final float distance = intersectTriangle(localOrigin, localDirection, vertexA, vertexB, vertexC, null);
                        // Only strictly positive distances count, which drops misses (0) and hits
                        // behind the ray origin.
                        if (distance > 0.0f) {
                            return distance;
                        }
                    }
                }
            }
        }
        // Children receive model-space coordinates and apply their own global transform.
        for (final Node child : node.getChildren()) {
            final float distance = pickNodeDistance(modelWrapper, child, origin, direction);
            if (distance > 0.0f) {
                return distance;
            }
        }
        return -1.0f;
    }

    /**
     * Converts the world ray into model space, then returns the first positive hit over the
     * top-level nodes in order, or -1. The direction is not normalized here; each node normalizes
     * its own copy.
     */
    public static float pickDistance(final ModelInstanceWrapper modelInstanceWrapper, final Ray ray) {
        final Vector3 origin = ray.origin.cpy();
        final Vector3 direction = ray.direction.cpy();
        final Matrix4 inverseTransform = new Matrix4(modelInstanceWrapper.instance.transform);
        inverseTransform.inv();
        origin.mul(inverseTransform);
        direction.unrotate(modelInstanceWrapper.instance.transform);
        for (final Node node : modelInstanceWrapper.instance.nodes) {
            final float distance = pickNodeDistance(modelInstanceWrapper.getModelWrapper(), node, origin, direction);
            if (distance > 0.0f) {
                return distance;
            }
        }
        return -1.0f;
    }

    /**
     * Like pickDistance but keeps the nearest positive hit over all top-level nodes and writes its
     * world-space point to hitPoint. On a miss it returns -1 and leaves hitPoint untouched.
     */
    public static float pickPoint(final ModelInstanceWrapper modelInstanceWrapper, final Ray ray, final Vector3 hitPoint) {
        final Vector3 origin = ray.origin.cpy();
        final Vector3 direction = ray.direction.cpy();
        final Matrix4 inverseTransform = new Matrix4(modelInstanceWrapper.instance.transform);
        inverseTransform.inv();
        origin.mul(inverseTransform);
        direction.unrotate(modelInstanceWrapper.instance.transform);
        final Vector3 nodeHit = new Vector3();
        float closest = Float.POSITIVE_INFINITY;
        for (final Node node : modelInstanceWrapper.instance.nodes) {
            final float distance = pickNodePoint(modelInstanceWrapper.getModelWrapper(), node, origin, direction, nodeHit);
            if (distance > 0.0f && distance < closest) {
                hitPoint.set(nodeHit);
                closest = distance;
            }
        }
        if (Float.isInfinite(closest)) {
            return -1.0f;
        }
        // Node results are in model space; the instance transform carries the winning point back
        // to world space.
        hitPoint.mul(modelInstanceWrapper.instance.transform);
        return closest;
    }

    /**
     * Nearest-hit variant of pickNodeDistance: scans every triangle of each non-shadow part and
     * each child, keeping the smallest positive distance and returning its point in model space.
     */
    private static float pickNodePoint(final ModelWrapper modelWrapper, final Node node, final Vector3 origin, final Vector3 direction, final Vector3 hitPoint) {
        final Matrix4 inverseTransform = new Matrix4(node.globalTransform);
        inverseTransform.inv();
        final Vector3 localOrigin = new Vector3(origin);
        final Vector3 localDirection = new Vector3(direction);
        localOrigin.mul(inverseTransform);
        localDirection.unrotate(node.globalTransform);
        localDirection.nor();
        final Ray ray = new Ray(localOrigin, localDirection);
        final Vector3 candidate = new Vector3();
        float closest = Float.POSITIVE_INFINITY;
        for (int i = 0; i < node.parts.size; ++i) {
            final NodePart nodePart = node.parts.get(i);
            final MeshPart meshPart = nodePart.meshPart;
            final FloatBuffer verticesBuffer = meshPart.mesh.getVerticesBuffer();
            final ShortBuffer indicesBuffer = meshPart.mesh.getIndicesBuffer();
            final VertexAttribute vertexAttribute = meshPart.mesh.getVertexAttribute(1);
            final int positionOffset = vertexAttribute.offset / 4;
            final int vertexStride = meshPart.mesh.getVertexSize() / 4;
            final int offset = meshPart.offset;
            final int size = meshPart.size;
            if (!nodePart.material.id.equals("Material__Shadow")) {
                if (vertexAttribute.numComponents != 3) {
                    throw new GdxRuntimeException("Need regular triangles");
                }
                final int hashCode = meshPart.mesh.hashCode();
                BoundingBoxBuilder bounds;
                if (modelWrapper != null) {
                    bounds = modelWrapper.getBounds(hashCode);
                }
                else {
                    bounds = RayPicker.meshBoundsCache.get(hashCode);
                }
                if (bounds == null) {
                    final BoundingBox box = meshPart.mesh.calculateBoundingBox();
                    bounds = new BoundingBoxBuilder();
                    bounds.include(box.min.x, box.min.y, box.min.z);
                    bounds.include(box.max.x, box.max.y, box.max.z);
                    RayPicker.meshBoundsCache.put(hashCode, bounds);
                    Gdx.app.log("Ray Test performance warning", "No pre-calculated bbox for mesh " + meshPart.mesh.hashCode());
                }
                if (intersectsBox(ray, bounds.center, bounds.extent)) {
                    final Vector3 vertexA = new Vector3();
                    final Vector3 vertexB = new Vector3();
                    final Vector3 vertexC = new Vector3();
                    for (int index = 0; index < size; index += 3) {
                        final int indexPosition = offset + index;
                        final int baseA = positionOffset + (indicesBuffer.get(indexPosition) & 0xFFFF) * vertexStride;
                        final int baseB = positionOffset + (indicesBuffer.get(indexPosition + 1) & 0xFFFF) * vertexStride;
                        final int baseC = positionOffset + (indicesBuffer.get(indexPosition + 2) & 0xFFFF) * vertexStride;
                        vertexA.set(verticesBuffer.get(baseA), verticesBuffer.get(baseA + 1), verticesBuffer.get(baseA + 2));
                        vertexB.set(verticesBuffer.get(baseB), verticesBuffer.get(baseB + 1), verticesBuffer.get(baseB + 2));
                        vertexC.set(verticesBuffer.get(baseC), verticesBuffer.get(baseC + 1), verticesBuffer.get(baseC + 2));
                        final float distance = intersectTriangle(localOrigin, localDirection, vertexA, vertexB, vertexC, candidate);
                        if (distance > 0.0f && distance < closest) {
                            hitPoint.set(candidate);
                            closest = distance;
                        }
                    }
                }
            }
        }
        for (final Node child : node.getChildren()) {
            final float distance = pickNodePoint(modelWrapper, child, origin, direction, candidate);
            if (distance > 0.0f && distance < closest) {
                // The child's model-space point is moved into this node's local space so that the
                // final conversion below treats it like a local triangle hit.
                hitPoint.set(candidate).mul(inverseTransform);
                closest = distance;
            }
        }
        if (Float.isInfinite(closest)) {
            return -1.0f;
        }
        // inv() inverts in place, turning inverseTransform back into the global transform, which
        // maps the local hit point to model space.
        hitPoint.mul(inverseTransform.inv());
        return closest;
    }
}
