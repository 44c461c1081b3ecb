/*
 * Undoable unit of work: subclasses implement doExecute and doUndo. execute runs this command,
 * then each child not yet done, and fires the success callback once. On failure with no error
 * callback the exception is rethrown; otherwise the error callback fires once and, when
 * rollbackOnError is set, undo runs on this command and every child. Callbacks are cleared after
 * firing, so a later execute fires none unless setCallbacks is called again.
 */
package com.talrerel.osmose.visualization.gdxengine.command;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryException;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryNoPlaceException;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.FurnitureNoPlaceException;

import java.io.FileNotFoundException;

/**
 * Base Class for all commands.
 */
public abstract class Command
{
	/**
	 * Children run after this command's own work, in list order, and are undone in that same
	 * order.
	 */
	public final Array< Command > children = new Array<>();
	protected final SceneController engine;
	/**
	 * Number of queue flushes to wait before this command is run.
	 */
	protected int delay = 0;
	/**
	 * Label shown by toString.
	 */
	protected String label = "";
	/**
	 * Has it been processed ?
	 */
	boolean done;
	/**
	 * Whether this Command goes to the undo stack, and is undone when it fails with an error callback set.
	 */
	protected boolean rollbackOnError = true;
	private EngineCommands.CompletionCallback onSuccess;
	private EngineCommands.ErrorCallback onError;


	public Command( SceneController engine )
	{
		super();
		this.engine = engine;
		label = "abstract";
	}


	public final void execute( boolean log )
			throws
			UnreferencedObjectException,
			AccessoryException,
			AccessoryNoPlaceException,
			FurnitureNoPlaceException,
			FileNotFoundException
	{
		try
		{
			doExecute();
			for ( Command c : children )
			{
				// Children already marked done are skipped; only children are logged, and only
				// when log is true.
				if ( !c.done )
				{
					c.doExecute();
					if ( log )
					{
						c.logExecution();
					}
				}
			}
			if ( onSuccess != null )
			{
				onSuccess.onComplete();
				onSuccess = null;
			}
		}
		catch ( Exception ex )
		{
			if ( onError == null )
			{
				// With no error callback, precise rethrow passes the exception to the caller as
				// one of the declared types or an unchecked exception.
				throw ex;
			}
			onError.onError( ex );
			onError = null;
			if ( rollbackOnError )
			{
				// Rollback logs its children even when execute was called with log false.
				undo( true );
			}
		}
	}


	public final void undo( boolean log )
	{
		try
		{
			// Each doUndo has its own try, so one failure is logged and the remaining children are
			// still undone.
			doUndo();
		}
		catch ( Exception e )
		{
			Gdx.app.error( "Cancel", e.getMessage() );
		}
		for ( Command command : children )
		{
			try
			{
				command.doUndo();
			}
			catch ( Exception e )
			{
				Gdx.app.error( "Cancel", e.getMessage() );
			}
			if ( log )
			{
				command.logExecution();
			}
		}
	}


	@Override
	public String toString()
	{
		return "Command : " + label;
	}


	private void logExecution()
	{
		// "[D]" is appended for commands already marked done.
		Gdx.app.log( "INFO", toString() + ( done ? "[D]" : "" ) );
	}


	protected abstract void doExecute()
			throws
			UnreferencedObjectException,
			AccessoryException,
			AccessoryNoPlaceException,
			FurnitureNoPlaceException,
			FileNotFoundException;


	protected abstract void doUndo();


	/**
	 * Either callback may be null; a null onError makes execute rethrow failures.
	 */
	public final void setCallbacks( EngineCommands.CompletionCallback onSuccess,
			EngineCommands.ErrorCallback onError )
	{
		this.onSuccess = onSuccess;
		this.onError = onError;
	}
}
