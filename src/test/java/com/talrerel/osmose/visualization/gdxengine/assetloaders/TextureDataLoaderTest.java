/*
 * Loads Surface assets through the shared primary asset manager of a headless scene. The first
 * test writes a 4×2 PNG into a temporary assets folder, swaps Gdx.files for a proxy that resolves
 * internal paths there and expects a width of 4. The second gives the loader an embedded PNG
 * stream that is too short and expects a GdxRuntimeException naming the asset path. Both tests
 * exit the headless app in finally.
 */
package com.talrerel.osmose.visualization.gdxengine.assetloaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.assets.texture.data.TextureParameters;
import com.talrerel.cache.surface.Surface;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A picture of the app's assets (internal files, as on a device) loads through the internal store with texture parameters, as a model's textures do. */
public class TextureDataLoaderTest {
  /**
   * JUnit creates a fresh folder for each test and deletes it afterwards.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void anInternalPictureWithParametersIsReadFromTheAssets() throws Exception {
    HeadlessScene.start();
    final File assets = folder.newFolder("assets");
    new File(assets, "3d/icons").mkdirs();
    // An all-black 4×2 image; only its width is checked later.
    ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", new File(assets, "3d/icons/move.png"));
    // Internal files live in the assets only; absolute ones are the device's file system.
    final Files files = Gdx.files;
    // Only calls to internal are redirected, with args[0] as the path relative to the assets
    // folder. Every other Files method goes to the saved original.
    Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
        (proxy, method, args) -> method.getName().equals("internal")
            ? new HeadlessFileHandle(new File(assets, (String) args[0]), Files.FileType.Internal)
            : method.invoke(files, args));
    try {
      // The path is relative, so it is resolved through the proxy's internal method.
      AssetManagerDisposer.primaryAssets.loadWith("3d/icons/move.png", Surface.class, new TextureParameters());
      AssetManagerDisposer.primaryAssets.finishLoading();
      final Surface icon = AssetManagerDisposer.primaryAssets.getTyped("3d/icons/move.png", Surface.class);
      assertEquals(4, icon.getWidth());
    } finally {
      // Restores the real file store even when loading fails, so later tests are unaffected.
      Gdx.files = files;
      Gdx.app.exit();
    }
  }

  @Test
  public void anEmbeddedPictureCutShortByItsStreamFailsToLoad() throws Exception {
    HeadlessScene.start();
    // A model's embedded texture: 8 bytes at offset 20 of its file, which holds 10.
    final TextureParameters embedded = new TextureParameters();
    embedded.compressed = true;
    embedded.format = "png";
    // The stream holds only 10 zero bytes.
    embedded.data = new ByteArrayInputStream(new byte[10]);
    embedded.width = 20;
    embedded.height = 8;
    try {
      AssetManagerDisposer.primaryAssets.loadWith("model.3dx/texture.png", Surface.class, embedded);
      AssetManagerDisposer.primaryAssets.finishLoading();
      // Reached only if loading wrongly succeeds; the message reports the width that came out.
      fail("loaded " + AssetManagerDisposer.primaryAssets.getTyped("model.3dx/texture.png", Surface.class).getWidth());
    } catch (GdxRuntimeException expected) {
      // The error must name the asset's path so the failing texture can be identified.
      assertTrue(expected.getMessage(), expected.getMessage().contains("model.3dx/texture.png"));
    } finally {
      Gdx.app.exit();
    }
  }
}
