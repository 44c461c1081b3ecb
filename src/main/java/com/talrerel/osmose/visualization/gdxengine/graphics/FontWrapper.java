package com.talrerel.osmose.visualization.gdxengine.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.engine.plugin.render.SceneRenderer;

/** Font implementation using a libGDX {@link BitmapFont} generated from a TrueType file. */
public class FontWrapper implements SceneRenderer {
  private final FreeTypeFontParameter fontParameter = new FreeTypeFontParameter();
  BitmapFont font;

  /** Generates the font from the given internal file with default parameters. */
  public FontWrapper(String realPath) {
    FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(realPath));
    font = generator.generateFont(new FreeTypeFontParameter());
    generator.dispose();
  }

  /** Generates the font from the given internal file using the specified {@link RenderSettings}. */
  public FontWrapper(String realPath, RenderSettings settings) {
    FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(realPath));

    // The settings fields are reused: sample count gives the pixel size, line width the border and
    // width and height the shadow offset.
    fontParameter.size = settings.sampleCount;
    fontParameter.color =
        new Color(
            settings.ambientColor.red,
            settings.ambientColor.green,
            settings.ambientColor.blue,
            settings.ambientColor.alpha);

    fontParameter.borderWidth = settings.lineWidth;
    fontParameter.borderColor =
        new Color(
            settings.diffuseColor.red,
            settings.diffuseColor.green,
            settings.diffuseColor.blue,
            settings.diffuseColor.alpha);
    fontParameter.borderStraight = settings.wireframe;

    fontParameter.shadowOffsetX = settings.width;
    fontParameter.shadowOffsetY = settings.height;
    fontParameter.shadowColor =
        new Color(
            settings.shadowColor.red,
            settings.shadowColor.green,
            settings.shadowColor.blue,
            settings.shadowColor.alpha);

    font = generator.generateFont(fontParameter);
    generator.dispose();
  }

  /** Sets the font color. */
  @Override
  public final void setBackgroundColor(Color2 color) {
    // Same channel order as the constructor colours.
    font.setColor(color.red, color.green, color.blue, color.alpha);
  }

  /** Sets the alpha of the font color, keeping its red, green and blue. */
  @Override
  public final void setScale(float scale) {
    font.setColor(
        font.getColor().r,
        font.getColor().g,
        font.getColor().b,
        scale);
  }

  /** Returns the width and height of the given text. */
  @Override
  public final float[] loadVertices(String string) {
    // Measured with the font's current scale; the array holds width then height.
    GlyphLayout glyphLayout = new GlyphLayout(font, string);
    return new float[] {
      glyphLayout.width, glyphLayout.height,
    };
  }

  /** Disposes the font. */
  @Override
  public final void reset() {
    // The font cannot draw after this.
    font.dispose();
  }
}
