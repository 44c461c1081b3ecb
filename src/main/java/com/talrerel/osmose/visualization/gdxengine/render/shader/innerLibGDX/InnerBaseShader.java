package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX;

import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;

/**
 * The shaders' base: libGDX's BaseShader (uniform registration, setters, begin/render/end), under
 * the name the shaders and their uniform setters use.
 */
public abstract class InnerBaseShader extends BaseShader {}
