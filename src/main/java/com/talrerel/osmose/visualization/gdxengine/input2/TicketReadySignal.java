package com.talrerel.osmose.visualization.gdxengine.input2;

import com.talrerel.common.observable.ObservableList;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

public final class TicketReadySignal extends TicketDispatcher.Handler {
	public final ObservableList<Boolean> readySignal = new ObservableList<>();

	@Override
	final boolean onTicketReady(Referencer.Ticket t) {
		readySignal.emit(true);
		// Each ticket sends one ready signal and always reports that it was handled.
		return true;
	}

	@Override
	public final void dispose() {
		if (readySignal != null) {
			readySignal.clear();
		}
	}
}
