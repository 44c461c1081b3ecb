/*
 * Keeps handlers that each receive a pick ticket and may consume it. register appends them in call
 * order, and dispose empties the list without disposing the handlers themselves.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

final
public class HandlerRegistry
        implements Disposable {
    public final Array<Handler2> handlers = new Array<>();

    public final void register(final Handler2 handler) {
        handlers.add(handler);
    }

    @Override
    public final void dispose() {
        handlers.clear();
    }

    public static abstract class Handler2 implements Disposable {
        /**
         * New handlers start enabled; the selection controller overrides setEnabled so that it can
         * react to the change.
         */
        public boolean enabled = true;

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * @return true to consume event (block propagation).
         */
        public abstract boolean handle(Referencer.Ticket ticket);
    }
}
