/*
 * Holds the GL objects of the camera background, all made in the constructor and freed in dispose.
 * Both must run where the GL context is current, as every Gdx.gl call requires. The vertex shader
 * moves each corner by camTransform and passes its texture coordinate on. The fragment shader
 * samples the external texture at that coordinate. Only indices are set here; the four vertices,
 * each a position plus one texture coordinate, are left to the drawing code.
 */
package com.talrerel.osmose.ar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Draws the camera image behind the scene: an external (OES) texture the AR session writes into,
 * mapped on a screen-centred quad whose size ArCoreEngine sets.
 */
final class BackgroundRenderer {
    /**
     * External images are bound and sampled through this target, which is why the fragment shader
     * needs the extension line and samplerExternalOES.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    private static final String VERTEX_SHADER = ""
        + "attribute vec4 a_position;\n"
        + "attribute vec2 a_texCoord0;\n"
        + "uniform mat4 camTransform;\n"
        + "varying vec2 v_texCoord;\n"
        + "void main() {\n"
        + "  v_texCoord = a_texCoord0;\n"
        + "  gl_Position = camTransform * a_position;\n"
        + "}\n";

    private static final String FRAGMENT_SHADER = ""
        + "#extension GL_OES_EGL_image_external : require\n"
        + "precision mediump float;\n"
        + "uniform samplerExternalOES u_texture;\n"
        + "varying vec2 v_texCoord;\n"
        + "void main() {\n"
        + "  gl_FragColor = texture2D(u_texture, v_texCoord);\n"
        + "}\n";

    final int[] textureIds = new int[1];
    final ShaderProgram shader;
    final Mesh mesh;
    final OrthographicCamera camera;
    int width;
    int height;

    /**
     * Wrap and filter settings apply to the texture bound just before them. The indices draw the
     * quad as two triangles, 0-1-2 and 2-3-0. The camera spans the screen size in pixels as it is
     * at construction.
     */
    BackgroundRenderer() {
        textureIds[0] = Gdx.gl.glGenTexture();
        Gdx.gl.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
        shader = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mesh = new Mesh(true, 4, 6, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        mesh.setIndices(new short[] {0, 1, 2, 2, 3, 0});
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    void dispose() {
        mesh.dispose();
        shader.dispose();
        Gdx.gl.glDeleteTexture(textureIds[0]);
    }
}
