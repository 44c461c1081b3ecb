/*
 * Runs queued commands on each flush; every other lifecycle hook does nothing. A flush drains the
 * queue. Commands with zero delay that are not done execute. Others have their delay decremented
 * and are re-queued after the drain in their original order, so a delay of N runs on flush N+1.
 * When undoable is set, successful rollback-enabled commands go onto a bounded undo stack, and the
 * listed errors are logged and reported without stopping the flush.
 */
package com.talrerel.osmose.visualization.gdxengine.command;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderPass;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryException;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryNoPlaceException;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.ErrorReporter;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.FurnitureNoPlaceException;

import java.io.FileNotFoundException;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingDeque;

public final class CommandQueue implements RenderPass
{

	public final LinkedBlockingDeque< Command > queue = new LinkedBlockingDeque<>();

	public final Stack< Command > undoStack = new Stack<>();

	public final Stack< Command > redoStack = new Stack<>();

	/**
	 * Commands are recorded for undo only while this is true.
	 */
	public boolean undoable;
	/**
	 * Also passed to execute as its log flag.
	 */
	public boolean debug;


	private static final int MAX_UNDO_POOL_SIZE = 20;
	@Override
	public final void onDispose()
	{
	}

	@Override
	public final void onPause()
	{
	}

	@Override
	public final void onResume()
	{
	}


	@Override
	public final void onRender()
	{
	}

	@Override
	public final void onResize( int width, int height )
	{
	}


	@Override
	public final void onShow()
	{
	}


	@Override
	public final void onHide()
	{
	}


	@Override
	public final void onUpdate()
	{
	}


	@Override
	public final void flush()
	{
		// Delayed commands are held here so this pass does not see them again; the loop would
		// otherwise never empty the queue.
		final LinkedBlockingDeque< Command > delayedQueue = new LinkedBlockingDeque<>();

		Command command;
		// The emptiness check is repeated each time, so commands enqueued while a command executes
		// are run in this same pass.
		while ( !queue.isEmpty() )
		{
			command = queue.removeFirst();

			// A zero-delay command that is already done is dropped without running.
			if ( command.delay == 0 )
			{
				if ( !command.done )
				{
					try
					{
						command.execute( debug );

						// A failure handled by an error callback returns normally from execute, so
						// that command is still pushed here.
						if ( undoable && command.rollbackOnError )
						{
							undoStack.add( command );
							undoStack.trimToSize();
							// Caps the stack at 20 by dropping the oldest entry, so undo always
							// starts from the command just added.
							while ( undoStack.size() > MAX_UNDO_POOL_SIZE )
							{
								undoStack.remove( 0 );
								undoStack.trimToSize();
							}
						}

						if ( debug )
						{
							Gdx.app.debug( "DO:", command.toString() );
						}
					}
					catch ( GdxRuntimeException | UnreferencedObjectException | FileNotFoundException | AccessoryException | AccessoryNoPlaceException | FurnitureNoPlaceException e )
					{
						// Only the listed types are caught here; any other runtime exception
						// leaves flush.
						Gdx.app.error( "Command Flush",
								"[DO] error : " + e.getMessage() + " on command : " + command.toString() );
						e.printStackTrace();
						ErrorReporter.report( e );
					}
				}
			}
			else
			{
				command.delay--;
				delayedQueue.add( command );
			}
		}

		while ( !delayedQueue.isEmpty() )
		{
			// Re-added at the tail after the drain, keeping their relative order.
			queue.add( delayedQueue.removeFirst() );
		}
	}
}
