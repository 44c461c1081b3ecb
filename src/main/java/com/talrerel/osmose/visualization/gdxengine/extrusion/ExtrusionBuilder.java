/*
 * Turns a 3D outline into a libGDX Model with a flat cap at the outline, a second cap offset by
 * depth along Z, and one textured wall for each consecutive pair of points, all in one mesh part
 * drawn with the caller's material. The caps are triangulated from the x and y of the points. Each
 * wall vertex carries a normal, a tangent, a binormal and a UV whose U runs along the perimeter
 * and whose V runs up the wall. The bounds of the emitted vertices are tracked and, when a shadow
 * texture exists and is requested, they are reused to build a second part: a flat frame around the
 * top or bottom face of those bounds, drawn with a multiplicative blend. One MeshBuilder is begun,
 * ended into the first part, then begun again for the shadow, so that order must be kept.
 */
package com.talrerel.osmose.visualization.gdxengine.extrusion;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.ShortArray;
import com.talrerel.cache.outline.Outline;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;

public final class ExtrusionBuilder {
    /**
     * A null texture turns off shadow generation whatever withShadow says.
     */
    private Texture shadowTexture;

    /**
     * @param shadowTexture ShadowTexture.
     */
    public ExtrusionBuilder(Texture shadowTexture) {
        this.shadowTexture = shadowTexture;
    }

    /**
     * @param points InnerArray of Vector32 describing the perimeter of the plane.
     * @param depth Z axis distance between top and bottom planes.
     * @param material GDX Material describing how the model should be shaded.
     * @param withShadow Should we also generate a shadow.
     * @param side Model's side.
     * @return Create an extruded model.
     */
    public final Model build(
            InnerArray<Vector32> points,
            float depth,
            Material material,
            PlaneSide side,
            boolean withShadow) {
        // inf() empties the box so the first ext() call sets it. If no vertex is added it stays
        // invalid, and the shadow is skipped.
        final BoundingBox model_Bounds = new BoundingBox();
        model_Bounds.inf();

        final ModelBuilder gdx_ModelBuilder = new ModelBuilder();
        final MeshBuilder gdx_MeshBuilder = new MeshBuilder();

        gdx_ModelBuilder.begin();
        // Each vertex(...) call below passes 14 floats in this attribute order: position, normal,
        // tangent and binormal with 3 each, then u and v.
        gdx_MeshBuilder.begin(
                new VertexAttributes(
                        VertexAttribute.Position(),
                        VertexAttribute.Normal(),
                        VertexAttribute.Tangent(),
                        VertexAttribute.Binormal(),
                        VertexAttribute.TexCoords(0)),
                GL20.GL_TRIANGLES);
        gdx_MeshBuilder.part("extrusion", GL20.GL_TRIANGLES);

        // Flattens the outline to x0, y0, x1, y1, ... for the triangulator. z is not used, so the
        // caps are triangulated from the XY projection of the outline.
        final float[] pts = new float[points.size() * 2];
        int k = 0;
        for (int i = 0; i < points.size(); i++) {
            pts[k++] = points.get(i).x;
            pts[k++] = points.get(i).y;
        }
        final EarClippingTriangulator gdx_Triangulator = new EarClippingTriangulator();
        // The indices refer to positions in points. They also equal the mesh vertex indices of the
        // base cap, because its vertices are added first and in the same order.
        final ShortArray indices = gdx_Triangulator.computeTriangles(pts);

        // Base cap: vertex i gets index i, normal -Z, tangent +X, binormal -Y and UV (0,0).
        for (int i = 0; i < points.size(); i++) {
            final Vector32 borderPoint = points.get(i);
            gdx_MeshBuilder.vertex(
                    borderPoint.x,
                    borderPoint.y,
                    borderPoint.z,
                    0,
                    0,
                    -1,
                    1,
                    0,
                    0,
                    0,
                    -1,
                    0,
                    0,
                    0);
            model_Bounds.ext(borderPoint.x, borderPoint.y, borderPoint.z);
        }

        // The triangulator's order is kept here and reversed for the offset cap below, so the two
        // caps face away from each other.
        for (int i = 0; i < indices.size; i += 3) {
            gdx_MeshBuilder.triangle(indices.get(i), indices.get(i + 1), indices.get(i + 2));
        }

        // Offset cap: the same points moved by depth along Z, with normal +Z, tangent -X and
        // binormal +Y. For n points its vertices take indices n to 2n-1.
        for (int i = 0; i < points.size(); i++) {
            final Vector32 borderPoint =
                    new Vector32(points.get(i).copy().add(Vector32.UNIT_Z.copy().scaleInPlace(depth)));
            gdx_MeshBuilder.vertex(
                    borderPoint.x,
                    borderPoint.y,
                    borderPoint.z,
                    0,
                    0,
                    1,
                    -1,
                    0,
                    0,
                    0,
                    1,
                    0,
                    0,
                    0);
            model_Bounds.ext(borderPoint.x, borderPoint.y, borderPoint.z);
        }

        // Indices are shifted by n into the offset cap and each triangle is reversed. Because of
        // the short cast, the total vertex count, 2n plus 4(n-1) wall vertices, must fit the short
        // index range.
        for (int i = 0; i < indices.size; i += 3) {
            gdx_MeshBuilder.triangle(
                    (short) (indices.get(i + 2) + points.size()),
                    (short) (indices.get(i + 1) + points.size()),
                    (short) (indices.get(i) + points.size()));
        }

        // Extrusion offset. Its direction, +Z for positive depth and -Z for negative depth, also
        // sets which way the wall normals turn.
        final Vector32 transformedNormal = Vector32.UNIT_Z.copy().scaleInPlace(depth);
        InnerArray<Vector32> outEdges;
        {
            outEdges = new InnerArray<>();
            // Gives n-1 edge normals, one per edge, each being the edge direction crossed with the
            // extrusion axis. An edge along +X with positive depth gives (1,0,0) x (0,0,1) =
            // (0,-1,0), the right-hand side of travel, which points outward for a counterclockwise
            // outline seen from +Z.
            for (int itr = 0; itr < points.size() - 1; itr++) {
                outEdges.add(
                        points.get(itr + 1)
                                .copy()
                                .subtract(points.get(itr).copy())
                                .normalize()
                                .cross(transformedNormal.copy().normalize())
                                .normalize());
            }
        }

        final float plane_Perimeter = Outline.perimeter(points);
        // V at the top of the walls. With depth 10 and plane_Perimeter 40 it is 0.25, and because
        // U also moves by length / plane_Perimeter per wall, both axes map world length by the
        // same factor.
        final float plane_WideRep = transformedNormal.length() / plane_Perimeter;

        // U at the start of the current wall. It falls from 1.0 by each wall's share of
        // plane_Perimeter, so four 10-unit walls with perimeter 40 run 1.0, 0.75, 0.5, 0.25, 0.
        float plane_LongRep = 1.0f;

        // Side walls: one quad per outline edge, U running along the perimeter.
        for (int i = 0; i < points.size() - 1; i++) {
            outEdges.get(i > 0 ? i - 1 : points.size() - 2);
            // All four corners of a wall use that edge's own normal, and each wall adds four new
            // vertices, so the corners between walls shade hard. Only n-1 walls are made, so no
            // wall joins the last point back to the first unless the outline repeats its first
            // point at the end.
            Vector32 angleBisector = outEdges.get(i);
            if (i < points.size() - 2) {
                outEdges.get(i + 1);
            } else {
                outEdges.get(0);
            }

            Vector32 mainNormal = angleBisector.copy();
            Vector32 upperNormal = angleBisector.copy();

            // The tangent points from the edge end back to its start, which is the direction in
            // which U increases, because U drops along the edge.
            Vector32 mainTangent =
                    points.get(i).copy().subtract(points.get(i + 1)).normalize();
            // The binormal is normal x tangent, which completes the frame stored per vertex.
            Vector32 mainBinormal = mainNormal.copy().cross(mainTangent).normalize();
            Vector32 upperBinormal = upperNormal.copy().cross(mainTangent).normalize();

            final float rect_Length =
                    points.get(i).copy().distance(points.get(i + 1));

            // Wall start at the base, at the wall's current U and V = 0.
            final Vector32 lowerStart = points.get(i).copy();
            final short right_Near =
                    gdx_MeshBuilder.vertex(
                            lowerStart.x,
                            lowerStart.y,
                            lowerStart.z,
                            mainNormal.x,
                            mainNormal.y,
                            mainNormal.z,
                            mainTangent.x,
                            mainTangent.y,
                            mainTangent.z,
                            mainBinormal.x,
                            mainBinormal.y,
                            mainBinormal.z,
                            plane_LongRep,
                            0);

            final Vector32 upperStart = points.get(i).copy().add(transformedNormal);
            final short right_Far =
                    gdx_MeshBuilder.vertex(
                            upperStart.x,
                            upperStart.y,
                            upperStart.z,
                            mainNormal.x,
                            mainNormal.y,
                            mainNormal.z,
                            mainTangent.x,
                            mainTangent.y,
                            mainTangent.z,
                            mainBinormal.x,
                            mainBinormal.y,
                            mainBinormal.z,
                            plane_LongRep,
                            plane_WideRep);

            final Vector32 upperEnd = points.get(i + 1).copy().add(transformedNormal);
            // The -= inside this call lowers plane_LongRep before left_Near reads it. Both end
            // vertices therefore share the new U and the next wall starts where this one ends;
            // moving the update would break that continuity.
            final short left_Far =
                    gdx_MeshBuilder.vertex(
                            upperEnd.x,
                            upperEnd.y,
                            upperEnd.z,
                            upperNormal.x,
                            upperNormal.y,
                            upperNormal.z,
                            mainTangent.x,
                            mainTangent.y,
                            mainTangent.z,
                            upperBinormal.x,
                            upperBinormal.y,
                            upperBinormal.z,
                            plane_LongRep -= (rect_Length / plane_Perimeter),
                            plane_WideRep);

            final Vector32 lowerEnd = points.get(i + 1).copy();
            final short left_Near =
                    gdx_MeshBuilder.vertex(
                            lowerEnd.x,
                            lowerEnd.y,
                            lowerEnd.z,
                            upperNormal.x,
                            upperNormal.y,
                            upperNormal.z,
                            mainTangent.x,
                            mainTangent.y,
                            mainTangent.z,
                            upperBinormal.x,
                            upperBinormal.y,
                            upperBinormal.z,
                            plane_LongRep,
                            0);

            // For an edge from (0,0,0) to (1,0,0) with depth d > 0, the first triangle (left_Near,
            // left_Far, right_Far) has face normal (0,-d,0). That matches the vertex normal, so
            // under counter-clockwise winding the shaded side is the front.
            gdx_MeshBuilder.rect(left_Near, left_Far, right_Far, right_Near);

            model_Bounds.ext(lowerStart.x, lowerStart.y, lowerStart.z);
            model_Bounds.ext(upperStart.x, upperStart.y, upperStart.z);
            model_Bounds.ext(upperEnd.x, upperEnd.y, upperEnd.z);
            model_Bounds.ext(lowerEnd.x, lowerEnd.y, lowerEnd.z);
        }

        // end() closes the cap and wall mesh so the same MeshBuilder can be begun again for the
        // shadow.
        gdx_ModelBuilder.part(
                "Extrusion", gdx_MeshBuilder.end(), GL20.GL_TRIANGLES, material);

        // The shadow is built only when the box is non-empty, a texture exists and withShadow is
        // set.
        if (model_Bounds.isValid() && (shadowTexture != null && withShadow)) {
            // The shadow mesh has no tangent or binormal, so the VertexInfo objects below flag
            // only position, normal and UV.
            gdx_MeshBuilder.begin(
                    new VertexAttributes(
                            VertexAttribute.Position(),
                            VertexAttribute.Normal(),
                            VertexAttribute.TexCoords(0)),
                    GL20.GL_TRIANGLES);
            gdx_MeshBuilder.part("shadow_plane", GL20.GL_TRIANGLES);

            // Y extent of the model's bounds, used as the width of the shadow band.
            float plane_Nerf = model_Bounds.getHeight();

            // Inner ring vertices get U = 1 and outer ring vertices U = 0, so the texture is
            // sampled from 1 at the footprint edge to 0 at the outer edge. V stays 0.
            final Vector2 shadow_UVx = new Vector2(1.0f, 0.0f);
            final Vector2 shadow_UV0 = new Vector2(0.0f, 0.0f);

            MeshPartBuilder.VertexInfo contour_Left0 = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo contour_Right0 = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo contour_Far0 = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo contour_Near0 = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo contour_Left1 = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo contour_Right1 = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo contour_Far1 = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo contour_Near1 = new MeshPartBuilder.VertexInfo();

            contour_Left0.hasUV = true;
            contour_Left0.hasNormal = true;
            contour_Left0.hasPosition = true;
            contour_Right0.hasUV = true;
            contour_Right0.hasNormal = true;
            contour_Right0.hasPosition = true;
            contour_Far0.hasUV = true;
            contour_Far0.hasNormal = true;
            contour_Far0.hasPosition = true;
            contour_Near0.hasUV = true;
            contour_Near0.hasNormal = true;
            contour_Near0.hasPosition = true;
            contour_Left1.hasUV = true;
            contour_Left1.hasNormal = true;
            contour_Left1.hasPosition = true;
            contour_Right1.hasUV = true;
            contour_Right1.hasNormal = true;
            contour_Right1.hasPosition = true;
            contour_Far1.hasUV = true;
            contour_Far1.hasNormal = true;
            contour_Far1.hasPosition = true;
            contour_Near1.hasUV = true;
            contour_Near1.hasNormal = true;
            contour_Near1.hasPosition = true;

            // Shadow band: the chosen face of the bounds, grown by the model height.
            switch (side) {
                case BOTTOM:
                    // Corner digits are x, y, z with 0 for min and 1 for max, so 000, 001, 100 and
                    // 101 form the bottom (min Y) face of the original bounds.
                    final Vector3 contour_Near = model_Bounds.getCorner000(new Vector3());
                    final Vector3 contour_Right = model_Bounds.getCorner001(new Vector3());
                    final Vector3 contour_Left = model_Bounds.getCorner100(new Vector3());
                    final Vector3 contour_Far = model_Bounds.getCorner101(new Vector3());

                    // ext(center, radius) grows the box to hold a sphere of radius plane_Nerf
                    // around each top corner. Min Y stays where it is (maxY - h = minY) while X
                    // and Z grow by h each way, so x 0..10, y 0..4, z 0..6 becomes x -4..14, y
                    // 0..8, z -4..10.
                    model_Bounds.ext(model_Bounds.getCorner010(new Vector3()), plane_Nerf);
                    model_Bounds.ext(model_Bounds.getCorner011(new Vector3()), plane_Nerf);
                    model_Bounds.ext(model_Bounds.getCorner110(new Vector3()), plane_Nerf);
                    model_Bounds.ext(model_Bounds.getCorner111(new Vector3()), plane_Nerf);

                    // Outer ring: the bottom face read again from the grown box.
                    final Vector3 contour_Near0_ = model_Bounds.getCorner000(new Vector3());
                    final Vector3 contour_Right0_ = model_Bounds.getCorner001(new Vector3());
                    final Vector3 contour_Left0_ = model_Bounds.getCorner100(new Vector3());
                    final Vector3 contour_Far0_ = model_Bounds.getCorner101(new Vector3());

                    final Vector3 _normal0 = Vector3.Y.cpy();

                    contour_Near0.position.set(contour_Near);
                    contour_Near0.normal.set(_normal0);
                    contour_Near0.setUV(shadow_UVx);
                    contour_Right0.position.set(contour_Right);
                    contour_Right0.normal.set(_normal0);
                    contour_Right0.setUV(shadow_UVx);
                    contour_Far0.position.set(contour_Far);
                    contour_Far0.normal.set(_normal0);
                    contour_Far0.setUV(shadow_UVx);
                    contour_Left0.position.set(contour_Left);
                    contour_Left0.normal.set(_normal0);
                    contour_Left0.setUV(shadow_UVx);

                    contour_Near1.position.set(contour_Near0_);
                    contour_Near1.normal.set(_normal0);
                    contour_Near1.setUV(shadow_UV0);
                    contour_Right1.position.set(contour_Right0_);
                    contour_Right1.normal.set(_normal0);
                    contour_Right1.setUV(shadow_UV0);
                    contour_Far1.position.set(contour_Far0_);
                    contour_Far1.normal.set(_normal0);
                    contour_Far1.setUV(shadow_UV0);
                    contour_Left1.position.set(contour_Left0_);
                    contour_Left1.normal.set(_normal0);
                    contour_Left1.setUV(shadow_UV0);

                    // Four quads join the inner and outer rings into a frame and leave the
                    // footprint itself uncovered. In the example, the first triangle (-4,0,-4),
                    // (-4,0,10), (0,0,6) has face normal +Y, matching _normal0.
                    gdx_MeshBuilder.rect(
                            contour_Near1, contour_Right1, contour_Right0, contour_Near0);
                    gdx_MeshBuilder.rect(contour_Right1, contour_Far1, contour_Far0, contour_Right0);
                    gdx_MeshBuilder.rect(contour_Far1, contour_Left1, contour_Left0, contour_Far0);
                    gdx_MeshBuilder.rect(contour_Left1, contour_Near1, contour_Near0, contour_Left0);
                    break;

                case TOP:
                    // Inner ring: the top (max Y) face of the original bounds.
                    final Vector3 _contour_Near1 = model_Bounds.getCorner010(new Vector3());
                    final Vector3 _contour_Right1 = model_Bounds.getCorner011(new Vector3());
                    final Vector3 _contour_Left1 = model_Bounds.getCorner110(new Vector3());
                    final Vector3 _contour_Far1 = model_Bounds.getCorner111(new Vector3());

                    // Spheres around the bottom corners keep max Y unchanged, grow X and Z by h
                    // each way and lower min Y by h.
                    model_Bounds.ext(model_Bounds.getCorner000(new Vector3()), plane_Nerf);
                    model_Bounds.ext(model_Bounds.getCorner001(new Vector3()), plane_Nerf);
                    model_Bounds.ext(model_Bounds.getCorner100(new Vector3()), plane_Nerf);
                    model_Bounds.ext(model_Bounds.getCorner101(new Vector3()), plane_Nerf);

                    final Vector3 contour_Near0__ = model_Bounds.getCorner010(new Vector3());
                    final Vector3 contour_Right0__ = model_Bounds.getCorner011(new Vector3());
                    final Vector3 contour_Left0__ = model_Bounds.getCorner110(new Vector3());
                    final Vector3 contour_Far0__ = model_Bounds.getCorner111(new Vector3());

                    // -Y, so the top frame faces downward.
                    final Vector3 _normal1 = Vector3.Y.cpy().scl(-1.0f);

                    contour_Near0.position.set(_contour_Near1);
                    contour_Near0.normal.set(_normal1);
                    contour_Near0.setUV(shadow_UVx);
                    contour_Right0.position.set(_contour_Right1);
                    contour_Right0.normal.set(_normal1);
                    contour_Right0.setUV(shadow_UVx);
                    contour_Far0.position.set(_contour_Far1);
                    contour_Far0.normal.set(_normal1);
                    contour_Far0.setUV(shadow_UVx);
                    contour_Left0.position.set(_contour_Left1);
                    contour_Left0.normal.set(_normal1);
                    contour_Left0.setUV(shadow_UVx);

                    contour_Near1.position.set(contour_Near0__);
                    contour_Near1.normal.set(_normal1);
                    contour_Near1.setUV(shadow_UV0);
                    contour_Right1.position.set(contour_Right0__);
                    contour_Right1.normal.set(_normal1);
                    contour_Right1.setUV(shadow_UV0);
                    contour_Far1.position.set(contour_Far0__);
                    contour_Far1.normal.set(_normal1);
                    contour_Far1.setUV(shadow_UV0);
                    contour_Left1.position.set(contour_Left0__);
                    contour_Left1.normal.set(_normal1);
                    contour_Left1.setUV(shadow_UV0);

                    // The winding is the reverse of the BOTTOM case, so the face normal is -Y and
                    // matches _normal1.
                    gdx_MeshBuilder.rect(
                            contour_Near0, contour_Right0, contour_Right1, contour_Near1);
                    gdx_MeshBuilder.rect(contour_Right0, contour_Far0, contour_Far1, contour_Right1);
                    gdx_MeshBuilder.rect(contour_Far0, contour_Left0, contour_Left1, contour_Far1);
                    gdx_MeshBuilder.rect(contour_Left0, contour_Near0, contour_Near1, contour_Left1);
                    break;
                default:
                    break;
            }

            // Blend factors GL_ZERO and GL_SRC_COLOR give destination times output colour, so
            // white output leaves the scene as it is and darker output darkens it.
            // DepthTestAttribute(false) turns the depth mask off, so the frame is depth tested but
            // writes no depth. The shadow texture sits in an Ambient-type slot.
            Material invisibleOverlayMaterial =
                    new Material("Material__Shadow",
                            new BlendingAttribute(GL20.GL_ZERO, GL20.GL_SRC_COLOR, 1f),
                            new DepthTestAttribute(false),
                            ColorAttribute.createDiffuse(Color.WHITE),
                            new ColorAttribute(ColorAttribute.Emissive, Color.WHITE),
                            new ShininessTextureAttribute(ShininessTextureAttribute.Ambient, shadowTexture));
            gdx_ModelBuilder.part(
                    "shadow_plane",
                    gdx_MeshBuilder.end(),
                    GL20.GL_TRIANGLES,
                    invisibleOverlayMaterial);
        }
        // The caller owns the returned Model and its meshes and should dispose it.
        Model model = gdx_ModelBuilder.end();

        return model;
    }

    /**
     * Chooses which face of the model's bounds the shadow frame surrounds: min Y for BOTTOM, max Y
     * for TOP.
     */
    public enum PlaneSide {
        TOP,
        BOTTOM
    }
}
