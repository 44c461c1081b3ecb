/*
 * Holds one price rule as an immutable id, variable and application. Two rules are equal when
 * their ids match, whatever their variable or application. The hash folds the id's high and low 32
 * bits, consistent with that equals.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.prices.Application;
import com.talrerel.osmose.core.model.enums.prices.Variable;

import java.io.Serializable;

/**
 * A price rule: what it changes (variable) and to which parts it applies (application).
 */
public class PriceConfiguration implements Serializable {
    private final long id;
    private final Variable variable;
    private final Application application;

    public PriceConfiguration(final long id, final Variable variable, final Application application) {
        this.id = id;
        this.variable = variable;
        this.application = application;
    }

    public final long id() {
        return id;
    }

    public final Variable variable() {
        return variable;
    }

    public final Application application() {
        return application;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof PriceConfiguration && ((PriceConfiguration) other).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
