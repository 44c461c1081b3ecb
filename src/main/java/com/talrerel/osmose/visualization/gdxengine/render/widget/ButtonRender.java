/*
 * Draws a textured button with a light frame that extends three pixels past the texture on every
 * side and a dark fill behind the texture, and answers hits on that framed area. update copies the
 * framed rectangle into bounds, so hitTest only sees a moved or resized texture after update has
 * run. With no texture, nothing is drawn and the bounds stay as they were.
 */
package com.talrerel.osmose.visualization.gdxengine.render.widget;

import com.talrerel.cache.surface.Surface;
import com.talrerel.engine.plugin.PlugInArgumentException;
import com.talrerel.engine.plugin.pipeline.GraphicsContext;
import com.talrerel.scene.model.Bounds;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.MaterialRenderer.RenderEntry;

public final class ButtonRender extends RenderEntry {

    /**
     * Registers create as the factory for the "Button2D" flag and keeps the returned id as
     * buttonId.
     */
    public static final long buttonId = registerFlag("Button2D", ButtonRender::create);

    public Surface texture;
    private final Bounds bounds = new Bounds();

    private static RenderEntry create() {
        return new ButtonRender();
    }
    @Override
    public void drawBlended(final GraphicsContext d) throws PlugInArgumentException {
        // Width is passed where the width goes and height where the height goes; the frame and the
        // bounds use the same order.
        if (texture != null) d.drawSprite(texture, material.x, material.y, texture.getWidth(), texture.getHeight());
    }

    @Override
    public void drawOpaque(final GraphicsContext d) {

        if (texture != null) {
            d.setColor(ColorConstants.LIGHT);
            // The frame starts 3 px left of and above the texture and is 6 px larger, e.g. a 40x20
            // texture at (100, 50) gets a 46x26 light rectangle at (97, 47), and the dark
            // rectangle then covers the 40x20 inside.
            d.setViewport(material.x - 3, material.y - 3, texture.getWidth() + 6, texture.getHeight() + 6);
            d.setColor(ColorConstants.DARK);
            d.setViewport(material.x, material.y, texture.getWidth(), texture.getHeight());
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean hitTest(final float x, final float y) {
		// Here right holds the width and bottom the height, as update stores them, so the
		// inclusive test spans left to left+right and top to top+bottom.
		return bounds.left <= x && bounds.left + bounds.right >= x && bounds.top <= y && bounds.top + bounds.bottom >= y;
	}

    @Override
    public void update() {
		if (texture != null) {
			bounds.left = material.x - 3;
			bounds.top = material.y - 3;
			bounds.right = texture.getWidth() + 6;
			bounds.bottom = texture.getHeight() + 6;
		}
	}
}
