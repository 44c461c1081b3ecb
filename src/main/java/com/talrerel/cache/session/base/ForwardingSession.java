package com.talrerel.cache.session.base;

import com.talrerel.cache.session.Session2;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.math.Matrix42;

/**
 * <p>
 * Base integrator of session logic so that special configuration can be applied
 * for an <em>internal pass</em>.
 * </p>
 *
 */
public abstract class ForwardingSession implements Session2 {

	/**
	 * The delegate that establishes the pipeline pass logic.
	 */
	protected Session2 delegate;

	/**
	 * <p>
	 * Forwards the execution of a pipeline pass.
	 * </p>
	 *
	 * @param view
	 *            The rendering parameters.
	 */
	public abstract void execute(Matrix42 view);

	/**
	 * <p>
	 * Creates a {@link Measurer} compliant type for the type of session being
	 * initialized.
	 * </p>
	 *
	 * @return the measurer
	 */
	public abstract Measurer createMeasurer();

	/**
	 * <p>
	 * Creates the style this holder needs.
	 * </p>
	 *
	 * @return the style
	 */
	public abstract Style createSession();

	// -------------------------
	// Session Methods - Start
	// -------------------------
	/**
	 * @return the settings
	 */
	@Override
	public final ForwardingSession settings() {
		// Both forwarded calls dereference the delegate, so they throw a NullPointerException
		// after dispose or before a delegate is set.
		return delegate.settings();
	}

	/**
	 * Returns whatever the delegate returns, so the caller gets the delegate's list as is.
	 */
	@Override
	public InnerArray<String> listNames() {
		return delegate.listNames();
	}

	// -------------------------
	// Session Methods - End
	// -------------------------
	// -------------------------
	// Releasable Methods - Start
	// -------------------------
	@Override
	public void dispose() {
		// Only drops the reference; the delegate itself is not disposed here, so whoever owns it
		// stays responsible for releasing it.
		delegate = null;
	}
	// -------------------------
	// Releasable Methods - End
	// -------------------------
}
