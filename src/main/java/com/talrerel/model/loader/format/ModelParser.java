package com.talrerel.model.loader.format;

import com.talrerel.assets.texture.data.TextureData2;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;

/**
 * Base of the format parsers: holds the owning material parser, the texture data that receives
 * binary names and reads, and the raw content the subclass walks.
 */
public abstract class ModelParser<P extends TextureData2, DataContent> {

  MaterialParser owner;
  P target;
  DataContent content;

  public ModelParser(MaterialParser owner, P target, DataContent content) {
    this.owner = owner;
    this.target = target;
    this.content = content;
  }

  /**
   * Parse the content, load the meshes and create the model scene within the given scene
   */
  public abstract void parse(MaterialGroupSpec scene);

  /** Parse and load meshes nodes */
  abstract void parseMeshes(MaterialGroupSpec scene);

  /** Parse scene nodes and create the scene with the loaded meshes */
  abstract void parseScene(MaterialGroupSpec scene);
}
