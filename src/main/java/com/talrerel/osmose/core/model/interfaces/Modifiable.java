package com.talrerel.osmose.core.model.interfaces;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.util.Collection;
import java.util.Map;

/**
 * A model whose targets (accessories or shades) can be listed, filtered and overridden.
 */
public interface Modifiable extends Modelable {

	long level();

	/**
	 * Targets of the given kind, accessories or shades, keyed by a Long.
	 */
	Map<Long, ? super BaseTarget> targets(final ModifiableType overriderType);

	<T extends BaseTarget> Collection<T> allTargets(final ModifiableType overriderType);

	<T extends BaseTarget> Collection<T> overridableTargets(final ModifiableType overriderType, final String... languages);

	<T extends BaseTarget> Collection<T> filteredTargets(final ModifiableType overriderType, final String... languages);

	/**
	 * Empty when this model has no container for the given target kind.
	 */
	Optional<Long> containerId(final ModifiableType type);

	long idAsParent();

	String rawReference();

	Optional<AssemblyLocation> parentLocation();

	/**
	 * Selects which family of targets a call concerns.
	 */
	enum ModifiableType {

		ACCESSORIES,

		SHADES;
	}
	/**
	 * Get the underlying {@link Catalog} of the {@link Modifiable}
	 */
	Catalog catalog();
}
