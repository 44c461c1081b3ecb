package com.talrerel.c.a.g.b.materialparser;

import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.assets.texture.data.CubemapData;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.engine.core.assets.loader.spec.AmbientAttribute;
import com.talrerel.engine.core.assets.loader.spec.Attribute2;
import com.talrerel.engine.core.assets.loader.spec.Attribute2.AttributeUsage;
import com.talrerel.math.Matrix32;

/**
 * Base of the JSON material parsers: builds the texture attributes that the subclasses complete
 * with the location of the image in the model's binaries.
 */
public abstract class TextureLoader extends MaterialParser {

    /**
     * Creates the attribute of a texture with its usage, its UV set and the offset, scale and
     * rotation taken from the UV transform (none when the transform is null).
     */
    public AmbientAttribute buildTexture(JsonValue jTex, JsonValue rootJson, Matrix32 uvTransform, AttributeUsage usage, int index, CubemapData data) {
        AmbientAttribute attribute = new AmbientAttribute();
        attribute.usage = usage;
        attribute.uvIndex = index;
        if (uvTransform != null) {
            float[] m = uvTransform.values;
            // Column major: columns 0 and 1 hold the scaled, rotated axes and column 2 the offset.
            ((Attribute2) attribute).offset = new Vector22(m[6], m[7]);
            attribute.scale = new Vector22((float) Math.hypot(m[0], m[1]), (float) Math.hypot(m[3], m[4]));
            attribute.rotation = new Vector22((float) Math.atan2(m[1], m[0]), (float) Math.atan2(-m[3], m[4]));
        }
        return attribute;
    }

    /** Reads a UV operator given as the two rows of an affine 2x3 matrix: a, b, tx, c, d, ty. */
    Matrix32 readUvTransform(JsonValue jsonUvOperator) {
        return new Matrix32(new float[]{
                jsonUvOperator.getFloat(0), jsonUvOperator.getFloat(3), 0.0f,
                jsonUvOperator.getFloat(1), jsonUvOperator.getFloat(4), 0.0f,
                jsonUvOperator.getFloat(2), jsonUvOperator.getFloat(5), 1.0f});
    }
}
