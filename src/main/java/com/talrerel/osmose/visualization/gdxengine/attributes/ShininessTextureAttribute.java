/*
 * Extends libGDX's texture material attribute with a shininess texture type and extra per-texture
 * data: width, height, a channel index, a surface mapping and an on/off flag. Every constructor
 * records the registered alias of its type, and all but the copy constructor leave the attribute
 * enabled. The copy constructor and copy() carry every extra field across, so copies the material
 * system makes keep this subclass and its data.
 */
package com.talrerel.osmose.visualization.gdxengine.attributes;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.talrerel.cache.surface.Surface;

public class ShininessTextureAttribute extends TextureAttribute {
    public static final long shininessTexture = register("shininessTexture");

    public float width;
    public float height;
    /**
     * Name under which the type was registered, for example "shininessTexture" for the
     * shininessTexture type.
     */
    public final String alias;
    public int channel;
    public Surface mapping;
    public boolean enabled;

    static {
        // TextureAttribute constructors reject types missing from Mask, so adding this bit when
        // the class initializes is what lets shininessTexture be passed as a type.
        Mask |= shininessTexture;
    }

    public ShininessTextureAttribute(long type, Texture texture) {
        super(type, texture);
        enabled = true;
        alias = getAttributeAlias(type);
    }

    public ShininessTextureAttribute(long type, TextureRegion region) {
        super(type, region);
        enabled = true;
        alias = getAttributeAlias(type);
    }

    public <T extends Texture> ShininessTextureAttribute(long type, TextureDescriptor<T> descriptor) {
        super(type, descriptor);
        enabled = true;
        alias = getAttributeAlias(type);
    }

    public <T extends Texture> ShininessTextureAttribute(
            long type, TextureDescriptor<T> descriptor, float scaleU, float scaleV) {
        // The trailing 0 selects UV set 0, and both offsets stay at zero.
        super(type, descriptor, 0f, 0f, scaleU, scaleV, 0);
        enabled = true;
        alias = getAttributeAlias(type);
    }

    public <T extends Texture> ShininessTextureAttribute(
            long type,
            TextureDescriptor<T> descriptor,
            float offsetU,
            float offsetV,
            float scaleU,
            float scaleV,
            float width,
            float height,
            int channel,
            int uvIndex) {
        super(type, descriptor, offsetU, offsetV, scaleU, scaleV);
        enabled = true;
        this.width = width;
        this.height = height;
        this.channel = channel;
        this.uvIndex = uvIndex;
        alias = getAttributeAlias(type);
    }

    /**
     * When a plain TextureAttribute is wrapped, width, height and channel stay 0 and mapping stays
     * null.
     */
    public ShininessTextureAttribute(TextureAttribute attribute) {
        super(attribute);
        enabled = true;
        alias = getAttributeAlias(type);
    }

    public ShininessTextureAttribute(ShininessTextureAttribute other) {
        super(
                other.type,
                other.textureDescription,
                other.offsetU,
                other.offsetV,
                other.scaleU,
                other.scaleV);
        enabled = true;
        width = other.width;
        height = other.height;
        channel = other.channel;
        uvIndex = other.uvIndex;
        alias = other.alias;
        // mapping is assigned by reference, so the copy and its source share one Surface.
        mapping = other.mapping;
        enabled = other.enabled;
    }

    /**
     * Overridden so copies keep this subclass and its extra fields rather than becoming a plain
     * TextureAttribute.
     */
    @Override
    public Attribute copy() {
        return new ShininessTextureAttribute(this);
    }
}
