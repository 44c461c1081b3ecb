/*
 * Base for objects drawn by a single SourcedRenderable. A subclass calls setRenderNode once; it
 * builds the node, attaches it, turns physics off and calls backupMaterials. The Shadable methods
 * and the shadow setters forward to the node and dereference it, so setRenderNode must run before
 * any of them.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.SourcedRenderable;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

public abstract class ShadableRenderObj extends SimpleObj implements Shadable {

  protected SourcedRenderable renderNode;

  /**
   * Order matters: the node is built before it is attached, and it must be stored before
   * backupMaterials, which reads the field.
   */
  public final void setRenderNode(final SourcedRenderable renderNode) {
    this.renderNode = renderNode;
    this.renderNode.build();
    add(this.renderNode);
    setPhysicMode(PhysicsType.NO_PHYSIC);
    backupMaterials();
  }

  @Override
  public void remove() {
    // remove tolerates a subclass that never set a node.
    if (renderNode != null) {
      renderNode.loadResources();
    }
    super.remove();
  }

  @Override
  public boolean applyShade(final Bundle2 bundle) {
    return renderNode.attach(bundle);
  }

  @Override
  public boolean restoreDefaultMaterials() {
    return renderNode.isReady();
  }

  @Override
  public void backupMaterials() {
    this.renderNode.flushSession();
  }

  public final void setCastShadow(final boolean castShadow) {
    // The setter is called only when the requested value differs from the current one.
    if (renderNode.isHighlighted() != castShadow) {
      renderNode.setHighlighted(castShadow);
    }
  }

  public final void setReceiveShadow(final boolean receiveShadow) {
    // Same compare-before-set pattern.
    if (renderNode.isEnabled() != receiveShadow) {
      renderNode.setEnabled(receiveShadow);
    }
  }
}
