/*
 * Sends a configuration as a single map of its reference and quantity, listed under the
 * "references" attribute.
 */
package com.talrerel.osmose.core.model.objects.server.upload;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;

import java.util.List;
import java.util.Map;

/**
 * Sends a furniture by its reference, with the quantity wanted.
 */
public class QuoteFurnitureByReference extends ConfigurationQuote {
    public QuoteFurnitureByReference(final Configuration configuration, final long quantity) {
        super(configuration, quantity);
    }

    @Override
    public List<Map<String, Object>> toSimpleMaps() {
        // One map with two keys: reference R and quantity 2 give a list holding {reference=R,
        // quantity=2}, with the quantity boxed as a Long.
        final Map<String, Object> map = Maps.newHashMap();
        map.put("reference", configuration.reference());
        map.put("quantity", quantity);
        return Lists.newArrayList(map);
    }

    @Override
    public String attributeName() {
        return "references";
    }
}
