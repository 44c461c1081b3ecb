/*
 * Base for quote entries built from a configuration and a quantity; subclasses turn these shared
 * fields into the maps and attribute name that Sendable requires.
 */
package com.talrerel.osmose.core.model.objects.server.upload;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;

/**
 * A quoted configuration, with its quantity.
 */
public abstract class ConfigurationQuote implements Sendable {
    protected final Configuration configuration;
    protected final long quantity;

    protected ConfigurationQuote(final Configuration configuration, final long quantity) {
        this.configuration = configuration;
        this.quantity = quantity;
    }
}
