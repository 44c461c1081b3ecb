/*
 * Carries an immutable key for a price configurable part: type and id name the part, and parentId
 * names the instance it hangs on. There is no equals or hashCode override, so equal values do not
 * make equal keys.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.prices.ConfigurableType;

import java.io.Serializable;

/**
 * Identifies a price configurable part: its type, id and parent instance.
 */
public class PriceConfigurableInfo implements Serializable {
    private final ConfigurableType type;
    private final long id;
    private final long parentId;

    public PriceConfigurableInfo(final ConfigurableType type, final long id, final long parentId) {
        this.type = type;
        this.id = id;
        this.parentId = parentId;
    }

    public final ConfigurableType type() {
        return type;
    }

    public final long id() {
        return id;
    }

    public final long parentId() {
        return parentId;
    }
}
