/*
 * Registers two float material attributes, a diffuse and a specular coefficient, and builds them
 * through two factory methods; the private constructor means instances come only from those
 * factories.
 */
package com.talrerel.osmose.visualization.gdxengine.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;

public final class CoefficientAttribute extends FloatAttribute {
    /**
     * register gives each alias its own type bit once, when the class initializes.
     */
    public static final long diffuseCoeff = register("diffuseCoeff");
    public static final long specularCoeff = register("specularCoeff");

    private CoefficientAttribute(long type, float value) {
        super(type, value);
    }

    public static FloatAttribute diffuse(float value) {
        return new CoefficientAttribute(diffuseCoeff, value);
    }

    public static FloatAttribute specular(float value) {
        return new CoefficientAttribute(specularCoeff, value);
    }
}
