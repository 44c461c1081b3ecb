package com.talrerel.osmose.visualization.gdxengine.basics3d.helpers;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.engine.plugin.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.widget.TextRender;

/** A 2D text overlay. */
public final class Text2D extends SimpleObj {
    /** The font-renderer in use. */
    private TextRender renderer;

    /** Text offset. */
    public Vector2 offset = new Vector2();

    /** The size of this text, once rendered. */
    public float width, height;

    public Text2D(final String text, final SceneRenderer style) {
        super();
        this.setSelectable(false);
        this.setName("Text2D");
        this.setPhysicMode(PhysicsType.NO_PHYSIC);
        this.setPhysicalSupport(false);
        // The renderer is added before the line is laid out, so the text has a parent from the
        // start.
        renderer = (TextRender) RenderSettings.createMaterial(TextRender.textImageId);
        add(renderer);
        final float[] size = renderer.addStyledLine(0, 0, 0, text, style);

        renderer.layout();

        // The size is the one returned when the line was added, before layout.
        width = size[0];
        height = size[1];
    }

    /** Sets the text offset. */
    public final void setOffsetColor(final Vector22 newOffset) {
        // Only the stored offset is updated here; no color changes despite the name.
        this.offset.set(newOffset.x, newOffset.y);
        this.renderer.setTitlePosition(newOffset);
    }

    /** Does nothing; see {@link #display()}. */
    @Override
    public final void show() {
        // Nothing.
    }

    /** Shows this text. */
    public final void display() {
        super.show();
    }

    /** Change this label to specified text. */
    public final void setText(final String text) {
        final float[] size = renderer.setLineText(0, text);
        width = size[0];
        height = size[1];
    }

    /** Removes this text and releases its font. */
    @Override
    public final void remove() {
        super.remove();
        // The font is released after removal; the text must not be shown or changed again
        // afterwards.
        this.renderer.defaultFont.reset();
    }

    /** Sets this text's opacity. */
    public final void setScale2(final float alpha) {
        // Despite the name this sets opacity, not scale.
        renderer.alpha = alpha;
    }
}
