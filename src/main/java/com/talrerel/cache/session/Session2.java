package com.talrerel.cache.session;

import com.talrerel.cache.Releasable;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.session.base.ForwardingSession;
import com.talrerel.util.collections.InnerArray;

/**
 * A <tt>Session</tt> is a mask of rendering configuration to apply to a primary
 * pass. It is used for example to render overlays of some kind such as selection
 * highlighting, hotspots, etc.
 *
 */
public interface Session2 extends Releasable {

	/**
	 * <p>
	 * Attaches a bundle to this session.
	 * </p>
	 *
	 * @param input
	 * @return <tt>true</tt> if this session succeeded loading in attached
	 *         resources, <tt>false</tt> otherwise.
	 */
	public boolean attach(Bundle2 input);

	/**
	 * <p>
	 * Gives access to the session properties.
	 * </p>
	 *
	 * @return the session properties
	 */
	public ForwardingSession settings();

	/**
	 * <p>
	 * Flushes the core of the session.
	 * </p>
	 */
	public void flushSession();

	/**
	 * <p>
	 * Asks the session if it is ready : in general, if it able to begin
	 * rendering.
	 * </p>
	 *
	 * @return <tt>true</tt> if it's ready, <tt>false</tt> if you should wait a
	 *         little more.
	 */
	public boolean isReady();

	/**
	 * <p>
	 * Lists the names of the attached {@link Releasable}.
	 * </p>
	 *
	 * @return the names
	 */
	public InnerArray<String> listNames();

}
