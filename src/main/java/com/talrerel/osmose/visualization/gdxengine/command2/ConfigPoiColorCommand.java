/*
 * Command that copies the two configured colours, component by component, into PoiRender's static
 * darkColor and lightColor; undo does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.graphics.Color;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.render.widget.PoiRender;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class ConfigPoiColorCommand extends Command {
  public Color poiColor;
  public Color poiTextColor;

  public ConfigPoiColorCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdConfigPOIColor";
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    // Components are copied into the existing static Color instances rather than replacing them,
    // so holders of those references see the change; both fields must be non-null before execute.
    PoiRender.darkColor.set(this.poiColor.r, this.poiColor.g, this.poiColor.b, this.poiColor.a);
    PoiRender.lightColor.set(this.poiTextColor.r, this.poiTextColor.g, this.poiTextColor.b, this.poiTextColor.a);
  }

}
