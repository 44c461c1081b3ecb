package com.talrerel.common.core.asset.profile;

import com.talrerel.cache.Releasable;
import com.talrerel.cache.outline.Outline;
import com.talrerel.common.core.geometry.plane.transform.Translation;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.engine.core.cache.path.PathData;
import com.talrerel.util.collections.InnerArray;

import java.util.Iterator;

/**
 * A profile file loaded by the asset store: the section of a door, rail or traverse profile,
 * kept under the file's name. The section is the file's first path.
 */
public final class ProfileAsset implements Releasable {
  public final String name;
  public final PathData data;

  public ProfileAsset(String name, PathData data) {
    this.name = name;
    this.data = data;
  }

  /**
   * The outline of the section with every point shifted by the offset; the loaded points are left
   * unchanged.
   */
  public static Outline outline(PathData data, Translation offset) {
    InnerArray<Vector22> vertices = new InnerArray<Vector22>();
    Iterator<Vector22> iterator = data.paths.get(0).newIterator();
    while (iterator.hasNext()) {
      Vector22 point = iterator.next();
      vertices.add(new Vector22(point.x + offset.offset.x, point.y + offset.offset.y));
    }
    return new Outline(null, null, vertices);
  }

  /** Rail sections are used where their files put them: their offsets are zero. */
  public static Outline bottomRailOutline(PathData data) {
    return outline(data, new Translation(new Vector22()));
  }

  public static Outline topRailOutline(PathData data) {
    return outline(data, new Translation(new Vector22()));
  }

  @Override
  public void dispose() {
    data.paths.clear();
  }
}
