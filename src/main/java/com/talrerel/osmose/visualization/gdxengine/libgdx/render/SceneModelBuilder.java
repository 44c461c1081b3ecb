/*
 * Builds LibGDX models for the engine's MeshFactory from plain scene descriptions: lines and
 * ellipses, arrows, flat or textured rectangles, and an axis-aligned box. Each public method runs
 * one begin/end cycle on the shared ModelBuilder, adds one mesh part per element through the
 * private helpers or inline code, and wraps the finished Model with an id in a ModelWrapper
 * returned as Session2. Because the builder is shared, these calls must not overlap. Materials
 * carry each element's diffuse color; rectangles also set blending and depth testing, and textured
 * rectangles hand their texture to the model.
 */
package com.talrerel.osmose.visualization.gdxengine.libgdx.render;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.ArrowShapeBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.EllipseShapeBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.cache.session.Session2;
import com.talrerel.engine.plugin.render.MeshFactory;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.scene.model.ModelData.Arc;
import com.talrerel.scene.model.ModelData.BaseNode;
import com.talrerel.scene.model.ModelData.Node2;
import com.talrerel.scene.model.Shape;
import com.talrerel.scene.model.Shape.TexturedShape;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelWrapper;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;

public final class SceneModelBuilder extends MeshFactory {

  private ModelBuilder mb = new ModelBuilder();

  @Override
  public Session2 createFromFacesAndEdges(
      String guid,
      Iterable<BaseNode> edgesDesc,
      Iterable<Node2> shapesDesc) {

    mb.begin();

    // A null list of edges or shapes is skipped, so either may be omitted; a null name falls back
    // to a fixed part id.
    if (edgesDesc != null)
      for (BaseNode edge : edgesDesc) {
        // Each edge gets its own part and material, so N edges produce N parts, each holding one
        // segment from start to end.
        final MeshPartBuilder part =
            this.mb.part(
                edge.name != null ? edge.name : "internal_line",
                1,
                VertexAttributes.Usage.Position
                    | VertexAttributes.Usage.ColorUnpacked
                    | VertexAttributes.Usage.Normal,
                new Material(
                    ColorAttribute.createDiffuse(
                        edge.color.red, edge.color.green, edge.color.blue, edge.color.alpha)));
        part.line(
            edge.start.x,
            edge.start.y,
            edge.start.z,
            edge.end.x,
            edge.end.y,
            edge.end.z);
      }

    if (shapesDesc != null)
      for (Node2 shapeDesc : shapesDesc) {
        // Ellipses use the same vertex attributes and primitive type as the edges above.
        final MeshPartBuilder part =
            this.mb.part(
                shapeDesc.name != null ? shapeDesc.name : "internal_ellipse",
                1,
                VertexAttributes.Usage.Position
                    | VertexAttributes.Usage.ColorUnpacked
                    | VertexAttributes.Usage.Normal,
                new Material(
                    ColorAttribute.createDiffuse(
                        shapeDesc.color.red,
                        shapeDesc.color.green,
                        shapeDesc.color.blue,
                        shapeDesc.color.alpha)));
        // Arguments follow EllipseShapeBuilder.build's order: depth and scale fill the two slots
        // after width and height, segments is the division count, and angleRange.x and
        // angleRange.y are the start and end angles.
        EllipseShapeBuilder.build(
            part,
            shapeDesc.width,
            shapeDesc.height,
            shapeDesc.depth,
            shapeDesc.scale,
            shapeDesc.segments,
            shapeDesc.position.x,
            shapeDesc.position.y,
            shapeDesc.position.z,
            shapeDesc.normal.x,
            shapeDesc.normal.y,
            shapeDesc.normal.z,
            shapeDesc.angleRange.x,
            shapeDesc.angleRange.y);
      }

    // The wrapper carries the caller's guid as its id.
    return new ModelWrapper(this.mb.end(), guid);
  }

  @Override
  public Session2 createFromMeshData(String guid, Arc arrowData) {
    this.mb.begin();
    this.addArrow(arrowData);
    return new ModelWrapper(mb.end(), guid);
  }

  @Override
  public Session2 createFromVertices(String guid, Iterable<Arc> arrowsData) {
    this.mb.begin();
    // arrowsData must not be null, unlike the lists in createFromFacesAndEdges; an empty iterable
    // adds no arrows.
    for (final Arc arrow : arrowsData) this.addArrow(arrow);
    return new ModelWrapper(mb.end(), guid);
  }

  @Override
  public Session2 createFromLine(String guid, Shape shape2D) {
    this.mb.begin();
    // The exact-class check means a subclass of TexturedShape is drawn as a plain colored
    // rectangle without its texture.
    if (shape2D.getClass() == TexturedShape.class)
      this.addTexturedRect((TexturedShape) shape2D);
    else this.addRect(shape2D);
    return new ModelWrapper(this.mb.end(), guid);
  }


  @Override
  public Session2 createFromLines(String guid, Iterable<Shape> shapes2D) {
    mb.begin();

    for (final Shape shape : shapes2D) {
      // node() starts a new node for each shape, so the part added next lands in a node whose id
      // is the shape's label.
      mb.node().id = shape.label;
      if (shape.getClass() == TexturedShape.class)
        this.addTexturedRect((TexturedShape) shape);
      else this.addRect(shape);
    }

    return new ModelWrapper(mb.end(), guid);
  }

  /**
   * Returns a width by height by depth box centered on center, with one QuadBuilder quad per face
   * and the single material given; the id is always internal_BOX3D, whatever the content.
   */
  @Override
  public Session2 createBox(Vector32 center, float width, float height, float depth, Material material) {
    final MeshBuilder builder = new MeshBuilder();

    this.mb.begin();
    // A separate MeshBuilder is needed because QuadBuilder writes raw vertex floats with binormal
    // and tangent, which must match these attributes in this order.
    builder.begin(new VertexAttributes(
        VertexAttribute.Position(),
        VertexAttribute.Normal(),
        VertexAttribute.Binormal(),
        VertexAttribute.Tangent(),
        VertexAttribute.TexCoords(0)),
        4);
    builder.part("box3D", 4);

    final Vector3 v000 = new Vector3();
    final Vector3 v010 = new Vector3();

    final Vector3 v100 = new Vector3();
    final Vector3 v110 = new Vector3();

    final Vector3 v001 = new Vector3();
    final Vector3 v011 = new Vector3();

    final Vector3 v101 = new Vector3();
    final Vector3 v111 = new Vector3();

    final Matrix4 scaleTransform = new Matrix4();
    scaleTransform.setToScaling(width, height, depth);
    // Corners are unit-cube positions at plus or minus 0.5, scaled per axis and then moved to
    // center; width 2 with center x 10 puts the x faces at 9 and 11. In the vNNN names the digits
    // give the x, y and z signs, 0 for minus and 1 for plus.
    v000.set(-.5f,-.5f,-.5f).mul(scaleTransform).add(center.x,center.y,center.z);
    v010.set(-.5f, .5f,-.5f).mul(scaleTransform).add(center.x,center.y,center.z);

    v100.set(.5f,-.5f,-.5f).mul(scaleTransform).add(center.x,center.y,center.z);
    v110.set(.5f,.5f,-.5f).mul(scaleTransform).add(center.x,center.y,center.z);

    v001.set(-.5f,-.5f,.5f).mul(scaleTransform).add(center.x,center.y,center.z);
    v011.set(-.5f,.5f,.5f).mul(scaleTransform).add(center.x,center.y,center.z);

    v101.set(.5f,-.5f,.5f).mul(scaleTransform).add(center.x,center.y,center.z);
    v111.set(.5f,.5f,.5f).mul(scaleTransform).add(center.x,center.y,center.z);

    // Each normal is the difference of two opposite face centers, taken as diagonal midpoints: for
    // Z-, the midpoint of v000 and v110 minus that of v001 and v111 is (0,0,-depth), normalized to
    // (0,0,-1). The normal reuses scratch0, so each face pair's quads must be added before the
    // next normal is computed; addQuad reads and copies the values it needs, so later changes
    // leave written vertices untouched.
    final Vector3 scratch0 = new Vector3();
    final Vector3 scratch1 = new Vector3();

    // Z-
    Vector3 normal = scratch0
        .set(v000).lerp(v110,.5f)
        .sub(scratch1.set(v001).lerp(v111,0.5f))
        .nor();
    QuadBuilder.addQuad(builder, v000, v010, v110, v100, normal);

    // Z+
    normal.scl(-1);
    // Negating the Z- normal in place gives the opposite face's normal without recomputing it.
    QuadBuilder.addQuad(builder, v011, v001, v101, v111, normal);

    // Y-
    normal = scratch0
        .set(v000).lerp(v101,.5f)
        .sub(scratch1.set(v010).lerp(v111,0.5f))
        .nor();
    // The Y normals come the same way from the y = -0.5 and y = +0.5 face diagonals.
    QuadBuilder.addQuad(builder, v001, v000, v100, v101, normal);

    // Y+
    normal.scl(-1);
    QuadBuilder.addQuad(builder, v010, v011, v111, v110, normal);

    // X-
    normal = scratch0
        .set(v000).lerp(v011,.5f)
        .sub(scratch1.set(v100).lerp(v111,0.5f))
        .nor();
    QuadBuilder.addQuad(builder, v001, v011, v010, v000, normal);

    // X+
    normal.scl(-1);
    QuadBuilder.addQuad(builder, v100, v110, v111, v101, normal);

    // The finished mesh becomes one triangle part of the model, carrying the caller's material.
    this.mb.part("box3d", builder.end(), GL20.GL_TRIANGLES,material);
    return new ModelWrapper(this.mb.end(), "internal_BOX3D");
  }

  /**
   * Adds one arrow part with a diffuse-color material; start and end give the two ends, radiusY
   * and radiusX fill ArrowShapeBuilder.build's next two size arguments in that order, and segments
   * sets the divisions.
   */
  private void addArrow(Arc arrowData) {
    ArrowShapeBuilder.build(
        this.mb.part(
            arrowData.name,
            GL20.GL_TRIANGLES,
            VertexAttributes.Usage.Position
                | VertexAttributes.Usage.ColorUnpacked
                | VertexAttributes.Usage.Normal,
            new Material(
                ColorAttribute.createDiffuse(
                    arrowData.color.red,
                    arrowData.color.green,
                    arrowData.color.blue,
                    arrowData.color.alpha)))   ,
        arrowData.start.x,
        arrowData.start.y,
        arrowData.start.z,
        arrowData.end.x,
        arrowData.end.y,
        arrowData.end.z,
        arrowData.radiusY,
        arrowData.radiusX,
        arrowData.segments);
  }

  private void addRect(final Shape rectangle) {
    Material mat;
    // Depth-tested rectangles depth-test with LEQUAL; the others have the depth test turned off but
    // are still drawn, alpha-blended.
    if (rectangle.depthTested)
      mat =
        new Material(
            ColorAttribute.createDiffuse(
                rectangle.color.red,
                rectangle.color.green,
                rectangle.color.blue,
                rectangle.color.alpha),
                new BlendingAttribute(
                    GL20.GL_SRC_ALPHA,
                    GL20.GL_ONE_MINUS_SRC_ALPHA),
                    new DepthTestAttribute(GL20.GL_LEQUAL)
            );
    else
      mat =
          new Material(
              ColorAttribute.createDiffuse(
                  rectangle.color.red,
                  rectangle.color.green,
                  rectangle.color.blue,
                  rectangle.color.alpha),
                  new BlendingAttribute(
                      GL20.GL_SRC_ALPHA,
                      GL20.GL_ONE_MINUS_SRC_ALPHA),
                      // depth test disabled
                      new DepthTestAttribute(0)
              );
    // Corners 0 to 3 are used in order with the shape's normal; a corners array with fewer than
    // four entries throws ArrayIndexOutOfBoundsException.
    mb.part(
            rectangle.label,
            GL20.GL_TRIANGLES,
            VertexAttributes.Usage.Position
                | VertexAttributes.Usage.ColorUnpacked
                | VertexAttributes.Usage.Normal,
            mat
            )
        .rect(
            rectangle.corners[0].x,
            rectangle.corners[0].y,
            rectangle.corners[0].z,
            rectangle.corners[1].x,
            rectangle.corners[1].y,
            rectangle.corners[1].z,
            rectangle.corners[2].x,
            rectangle.corners[2].y,
            rectangle.corners[2].z,
            rectangle.corners[3].x,
            rectangle.corners[3].y,
            rectangle.corners[3].z,
            rectangle.normal.x,
            rectangle.normal.y,
            rectangle.normal.z);
  }

  /**
   * Add a textured rectangle to the model being built.
   *
   * @param rectangle to add.
   */
  private void addTexturedRect(final TexturedShape rectangle) {

    // region.surface must be a GdxTexture or the cast throws ClassCastException; the region is cut
    // from that texture using its top-left corner and size.
    final Texture texture = ((GdxTexture) rectangle.region.surface).texture;
    final TextureRegion region =
        new TextureRegion(
            texture,
            rectangle.region.topLeft.x,
            rectangle.region.topLeft.y,
            rectangle.region.regionWidth,
            rectangle.region.regionHeight);
    // The texture goes into the diffuse slot as a ShininessTextureAttribute, combined with the
    // shape's diffuse color.
    final com.badlogic.gdx.graphics.g3d.Material material =
        new com.badlogic.gdx.graphics.g3d.Material(
            new ShininessTextureAttribute(TextureAttribute.Diffuse, region),
            ColorAttribute.createDiffuse(
                rectangle.color.red,
                rectangle.color.green,
                rectangle.color.blue,
                rectangle.color.alpha));

    // Blending is set after the depth test so the opacity applies in both cases; rectangles not
    // depth-tested draw over the scene.
    if (!rectangle.depthTested) material.set(new DepthTestAttribute(0));
    material.set(new BlendingAttribute(true, rectangle.alpha));
    // Unlike addRect, this part also declares texture coordinates, so the per-vertex UVs below are
    // stored.
    final MeshPartBuilder part =
        this.mb.part(
            rectangle.label,
            GL20.GL_TRIANGLES,
            VertexAttributes.Usage.Position
                | VertexAttributes.Usage.ColorUnpacked
                | VertexAttributes.Usage.TextureCoordinates
                | VertexAttributes.Usage.Normal,
            material);
    final VertexInfo[] verticesInfos = new VertexInfo[4];

    // Each of the four corners takes its position, the shared normal and its own texCoords entry,
    // so corners and texCoords both need four entries; the has flags tell rect to use those
    // fields.
    for (int i = 0; i < 4; i++) {
      verticesInfos[i] = new VertexInfo();
      verticesInfos[i].position.set(
          rectangle.corners[i].x, rectangle.corners[i].y, rectangle.corners[i].z);
      verticesInfos[i].hasPosition = true;
      verticesInfos[i].normal.set(rectangle.normal.x, rectangle.normal.y, rectangle.normal.z);
      verticesInfos[i].hasNormal = true;
      verticesInfos[i].uv.set(rectangle.texCoords[i].x, rectangle.texCoords[i].y);
      verticesInfos[i].hasUV = true;
    }

    // rect receives the four prepared vertices in corner order 0 to 3.
    part.rect(verticesInfos[0], verticesInfos[1], verticesInfos[2], verticesInfos[3]);

    // The built model takes ownership of the texture and disposes of it.
    this.mb.manage(texture);
  }
}
