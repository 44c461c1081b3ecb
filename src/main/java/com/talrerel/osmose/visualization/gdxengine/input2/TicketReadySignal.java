/*
 * Handler that pushes true onto readySignal for each ticket it handles and always reports the
 * ticket as handled; dispose empties the list.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.talrerel.common.observable.ObservableList;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

public final class TicketReadySignal extends HandlerRegistry.Handler2 {
	public final ObservableList<Boolean> readySignal = new ObservableList<>();

	@Override
	public final boolean handle(Referencer.Ticket t) {
		readySignal.add(true);
		return true;
	}

	@Override
	public final void dispose() {
		if (readySignal != null) {
			readySignal.clear();
		}
	}
}
