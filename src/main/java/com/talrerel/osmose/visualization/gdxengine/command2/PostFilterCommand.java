/*
 * Deprecated command that either switches the engine shader off or, when filters stay on, makes
 * sure the shader is on, sets the edge, bloom and outline flags on its provider, and applies a
 * color mode.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.render.shader.ColorModeShader;

@Deprecated
public final class PostFilterCommand extends Command
{
    public boolean edgeEnabled;
    public boolean outlineEnabled;
    public boolean bloomEnabled;
    public boolean ssaoEnabled;
    /**
     * When true it overrides every other field: only disableShader runs, and the flags and color
     * mode are ignored.
     */
    public boolean filtersDisabled;
    /**
     * Defaults to COLOR_MODE_DEFAULT, so a command that only toggles filters also resets the color
     * mode.
     */
    public ColorModeShader.ColorMode shaderMode = ColorModeShader.ColorMode.COLOR_MODE_DEFAULT;

    public PostFilterCommand(final SceneController pEngine)
    {
        super(pEngine);
        label = "CmdPostFilter";
    }

    @Override
    public final void doExecute()
    {
        if (filtersDisabled)
        {
            engine.disableShader();
        }
        else
        {
            // The shader is enabled only when it is off; an enabled shader is left as is.
            if (!SceneController.isShaderEnabled())
            {
                engine.enableShader();
            }
            final ColorModeShader shader = engine.shader;
            // filter flags: 1 = edge, 4 = bloom, 2 = outline; the program is
            // rebuilt after each change
            shader.provider.setFlag(1L, edgeEnabled);
            shader.shader = shader.getProgram(shader.provider);
            shader.provider.setFlag(4L, bloomEnabled);
            shader.shader = shader.getProgram(shader.provider);
            shader.provider.setFlag(2L, outlineEnabled);
            shader.shader = shader.getProgram(shader.provider);
            shader.setColorMode(shaderMode);
        }
    }

    @Override
    public final void doUndo()
    {
    }
}
