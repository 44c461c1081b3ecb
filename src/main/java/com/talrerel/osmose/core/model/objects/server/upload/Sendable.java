package com.talrerel.osmose.core.model.objects.server.upload;

import java.util.List;
import java.util.Map;

/**
 * A part of a quote sent to the server: its maps are listed under its attribute name.
 */
public interface Sendable {
    String attributeName();

    List<Map<String, Object>> toSimpleMaps();
}
