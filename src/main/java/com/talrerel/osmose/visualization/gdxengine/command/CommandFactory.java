/*
 * Builds commands of specific kinds, fills in their fields and enqueues each one, returning it to
 * the caller. engine must be set before any create method is called, since every command is built
 * with it and createToggle dereferences it. Enqueuing also clears the redo stack, so any new
 * command discards pending redos.
 */
package com.talrerel.osmose.visualization.gdxengine.command;

import com.badlogic.gdx.graphics.Pixmap;
import com.talrerel.osmose.visualization.gdxengine.command2.AnimateLoadCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.ConfigPoiCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.ResetCameraCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.WhitePageLoadCommand;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class CommandFactory
{

	public static CommandFactory instance;

	public SceneController engine;

	public final CommandQueue queue;


	public CommandFactory( CommandQueue queue )
	{
		this.queue = queue;
	}


	public final void enqueue( Command command )
	{
		CommandQueue commandQueue = queue;
		commandQueue.queue.add( command );
		// A new command makes earlier redos invalid, so the redo stack is cleared on every
		// enqueue.
		commandQueue.redoStack.clear();
	}


	public final Command createToggle( final boolean show, final boolean canReset )
	{
		AnimateLoadCommand command = new AnimateLoadCommand( engine );
		command.animate = show;
		if ( show )
		{
			// Showing runs on the next flush; hiding waits 10 flushes and runs on the eleventh.
			command.delay = 0;
		}
		else
		{
			command.delay = 10;
		}
		command.resetAnimation = canReset;
		enqueue( command );
		// AR capture is switched off immediately at enqueue time, not when the command later runs.
		if ( canReset && engine.trackingManager != null )
		{
			engine.setArCapture( false );
		}
		return command;
	}


	public final Command createNoOp()
	{
		ResetCameraCommand command = new ResetCameraCommand( engine );
		command.resetTarget = true;
		// With no error callback, a failure is rethrown by execute to the queue flush.
		command.setCallbacks( null, null );
		enqueue( command );
		return command;
	}


	public final Command createAnimation( final EngineCommands.ErrorCallback callback, final long versionId, final long index,
			final boolean enable )
	{

		ConfigPoiCommand command = new ConfigPoiCommand( engine );
		command.poiId = versionId;
		command.anchorId = index;
		command.visible = enable;
		// Failures go to the callback instead, which also rolls the command back unless it sets
		// rollbackOnError to false.
		command.setCallbacks( null, callback );
		enqueue( command );
		return command;
	}


	public final Command createTexture( final Pixmap pixmap, final String pageId )
	{
		WhitePageLoadCommand command = new WhitePageLoadCommand( engine );
		command.pixmap = pixmap;
		command.pageName = pageId;
		command.setCallbacks( null, null );
		enqueue( command );
		return command;
	}
}
