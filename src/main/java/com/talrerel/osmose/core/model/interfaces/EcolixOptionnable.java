package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.objects.server.EcolixOption;

import java.util.Map;

/**
 * Something that carries Ecolix options, keyed by the id of the theme each one applies with.
 */
public interface EcolixOptionnable {
    long id();

    /** Whether options are loaded for it at all. */
    boolean isCompatible();

    Map<Long, EcolixOption> ecolixOptions();
}
