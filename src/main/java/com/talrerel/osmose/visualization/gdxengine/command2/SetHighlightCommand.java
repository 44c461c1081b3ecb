/*
 * Command that sets one enabled value on the object, anchor and accessory highlights of the
 * scene's highlight manager; undo does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.highlight.HighlightManager;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public class SetHighlightCommand extends Command {
  public boolean highlighted;

  public SetHighlightCommand(final SceneController engine) {
    super(engine);
    // The label is the fully qualified class name, unlike the fixed label strings of the sibling
    // commands.
    this.label = SetHighlightCommand.class.getName();
  }

  @Override
  public final void doUndo() {
    // undo not supported
  }

  @Override
  public final void doExecute() {
    final SceneController engine = this.engine;
    final boolean highlighted = this.highlighted;
    // Each level is null-checked, so a missing highlighter or a missing single highlight is
    // skipped while the others still change.
    if (engine.highlighter != null) {
      final HighlightManager highlighter = engine.highlighter;
      if (highlighter.objectHighlight != null) {
        highlighter.objectHighlight.enabled = highlighted;
      }
      if (highlighter.anchorHighlight != null) {
        highlighter.anchorHighlight.enabled = highlighted;
      }
      if (highlighter.accessoryHighlight != null) {
        highlighter.accessoryHighlight.enabled = highlighted;
      }
    }
  }

}
