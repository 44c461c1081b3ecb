/*
 * Computes bounds, convex hulls and ray hits for one model instance. The constructor merges the
 * boxes of every enabled part whose material is not the shadow material, across the whole node
 * tree, into a model-space OrientedBounds. startTransform returns a copy of those bounds, while
 * endTransform and distanceTo use a copy moved by the instance's current transform. The vertex
 * hull is gathered on first request, cached, and always returned as a copy. setColor shifts the
 * nodes, rebuilds the bounds and drops the cached hull so that the next request gathers it again.
 */
package com.talrerel.osmose.visualization.gdxengine.modelinstance;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.bounds.BoundingBoxProvider;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.layout.ConvexHull;
import com.talrerel.osmose.visualization.gdxengine.layout.OrientedBounds;
import com.talrerel.osmose.visualization.gdxengine.overlay.RayPicker;
import com.talrerel.osmose.visualization.gdxengine.render.MaterialProperty;

public final class ModelPicker implements MaterialProperty
{
    private final ModelInstanceWrapper owner;
    /**
     * The model-space bounds; callers only ever receive copies, so the stored value cannot be
     * changed from outside.
     */
    private final OrientedBounds bounds;
    /**
     * Stays null until getType first runs, and is set back to null by setColor.
     */
    private ConvexHull cachedVertices;


    ModelPicker(final ModelInstanceWrapper model)
    {
        this.owner = model;
        final BoundingBox box = new BoundingBox();
        this.bounds = new OrientedBounds();
        // Only top-level nodes are visited here, because extendBounds recurses into their children
        // itself.
        final int nodes = this.owner.instance.nodes.size;
        for (int i = 0; i < nodes; i++)
        {
            extendBounds(this.owner.instance.nodes.get(i), box);
        }
        this.bounds.includeBounds(box);
    }


    @Override
    public final BoundingBoxProvider startTransform()
    {
        return this.copyBounds();
    }


    @Override
    public final BoundingBoxProvider endTransform()
    {
        return this.transformedBounds();
    }


    /**
     * Walks the node tree depth first. For each qualifying part it reads the whole vertex buffer
     * of its mesh and takes the first three floats of every vertex as the position. It moves those
     * positions by the node's global transform and adds them to result.
     */
    private static ConvexHull collectVertices(final Node node, final ConvexHull result)
    {
        final int parts = node.parts.size;
        final Array<Vector3> vertices = new Array<Vector3>();
        for (int i = 0; i < parts; i++)
        {
            final NodePart part = node.parts.get(i);
            // shadow geometry is left out
            if (part.enabled && !part.material.id.equalsIgnoreCase("Material__Shadow"))
            {
                final MeshPart meshPart = part.meshPart;
                // getVertexSize is in bytes and a float is four bytes. For example, a 32-byte
                // vertex gives 8 floats, so positions are read at f = 0, 8, 16 and so on.
                final int floatsPerVertex = meshPart.mesh.getVertexSize() / 4;
                float[] meshVertices = new float[meshPart.mesh.getNumVertices() * floatsPerVertex];
                meshVertices = meshPart.mesh.getVertices(meshVertices);
                for (int f = 0; f < meshVertices.length; f += floatsPerVertex)
                {
                    vertices.add(
                        new Vector3( meshVertices[f + 0], meshVertices[f + 1], meshVertices[f + 2] )
                    );
                }
            }
        }

        // The global transform includes every parent's transform, so all points end up in one
        // shared model space.
        for (final Vector3 v : vertices)
        {
            v.mul(node.globalTransform);
        }
        result.addPoints(vertices);

        final int children = node.getChildCount();
        for (int i = 0; i < children; i++)
        {
            collectVertices(node.getChild(i), result);
        }
        return result;
    }


    /**
     * Grows result by the part's own index range, given by offset and size and moved by the node's
     * global transform, then recurses into the children.
     */
    private static BoundingBox extendBounds(final Node node, final BoundingBox result)
    {
        final int parts = node.parts.size;
        for (int i = 0; i < parts; i++)
        {
            final NodePart part = node.parts.get(i);
            // shadow geometry is left out
            if (part.enabled && !part.material.id.equalsIgnoreCase("Material__Shadow"))
            {
                final MeshPart meshPart = part.meshPart;
                meshPart.mesh.extendBoundingBox(
                    result, meshPart.offset, meshPart.size, node.globalTransform
                );
            }
        }
        final int children = node.getChildCount();
        for (int i = 0; i < children; i++)
        {
            extendBounds(node.getChild(i), result);
        }
        return result;
    }


    /**
     * Returns -1 when the ray misses the transformed bounds. On a hit it returns either the
     * RayPicker mesh distance, when distance is true, or the length from origin to the bounds'
     * center after the test.
     */
    @Override
    public final float distanceTo(final Vector32 origin, final Vector32 direction, final boolean distance)
    {
        final Vector32 result = new Vector32();
        // A separate libGDX Ray is built for RayPicker, so the bounds' own ray field is not shared
        // with it.
        final Ray ray = new Ray();
        ray.set(origin.x, origin.y, origin.z, direction.x, direction.y, direction.z);
        final OrientedBounds instance = transformedBounds();
        instance.ray.set(origin.x, origin.y, origin.z, direction.x, direction.y, direction.z);
        final boolean hit = instance.obb.intersects(instance.ray, instance.center);
        result.setXYZ(instance.center.x - origin.x, instance.center.y - origin.y, instance.center.z - origin.z);
        if (hit)
        {
            // a box hit is refined against the meshes when asked for
            if (distance)
            {
                return RayPicker.pickDistance(owner, ray);
            }
            else
            {
                return result.length();
            }
        }
        else
        {
            return -1;
        }
    }


    /**
     * Picks against the meshes through RayPicker, copies the hit point into intersection and
     * returns RayPicker's float result unchanged.
     */
    @Override
    public final float triangleArea(final Vector32 origin, final Vector32 direction, final Vector32 intersection)
    {
        final Vector3 inter = new Vector3();
        final Ray ray = new Ray();
        ray.set(origin.x, origin.y, origin.z, direction.x, direction.y, direction.z);
        final float a = RayPicker.pickPoint(owner, ray, inter);
        intersection.setXYZ(inter.x, inter.y, inter.z);
        return a;
    }


    private OrientedBounds copyBounds()
    {
        return new OrientedBounds(bounds);
    }


    /**
     * A fresh copy is made on every call, so applying the transform never changes the stored
     * model-space bounds.
     */
    private OrientedBounds transformedBounds()
    {
        final OrientedBounds boxes = this.copyBounds();
        boxes.applyTransform(this.owner.instance.transform);
        return boxes;
    }


    /**
     * The cache holds untransformed points, and a copy is returned so that callers can transform
     * it without corrupting the cache.
     */
    @Override
    public final ConvexHull getType()
    {
        if (null == cachedVertices)
        {
            cachedVertices = new ConvexHull();
            final int nodes = this.owner.instance.nodes.size;
            for (int i = 0; i < nodes; i++)
            {
                collectVertices(this.owner.instance.nodes.get(i), cachedVertices);
            }
        }
        return cachedVertices.copy();
    }


    /**
     * Gives the cached hull moved by the instance's current transform.
     */
    @Override
    public final ConvexHull getSecondaryType()
    {
        final ConvexHull o = this.getType();
        o.transform(this.owner.instance.transform);
        return o;
    }


    /**
     * Adds extent to the translation of each top-level node and recomputes transforms down the
     * tree; for example, extent (1, 0, 0) shifts the whole model one unit along x. The bounds are
     * then cleared and rebuilt from the moved nodes.
     */
    @Override
    public final void setColor(final Vector32 extent)
    {
        for (final Node node : owner.instance.nodes)
        {
            node.translation.add(extent.x, extent.y, extent.z);
            node.calculateTransforms(true);
        }
        // libGDX starts a new BoundingBox empty, so only the moved parts decide the new box.
        final BoundingBox box = new BoundingBox();
        final OrientedBounds b = bounds;
        b.obb.reset();
        b.bounds.clr();
        final int nodes = this.owner.instance.nodes.size;
        for (int i = 0; i < nodes; i++)
        {
            extendBounds(owner.instance.nodes.get(i), box);
        }
        bounds.includeBounds(box);
        // The cached hull describes the old positions, so it is cleared and rebuilt on the next
        // getType.
        cachedVertices = null;
    }

}
