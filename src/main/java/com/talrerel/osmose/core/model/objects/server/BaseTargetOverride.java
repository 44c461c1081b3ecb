/*
 * Holds a replacement name and guidance text for a target, copied once from a mutable serializable
 * holder and read-only afterwards.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

public class BaseTargetOverride implements Serializable {

	private final String name;
	private final String guidance;

	public BaseTargetOverride(final BaseTargetOverrideTemp temp) {
		this.name = temp.name;
		this.guidance = temp.guidance;
	}

	public String name() {
		return name;
	}

	public String guidance() {
		return guidance;
	}

	public static class BaseTargetOverrideTemp implements Serializable {
		public String name;
		public String guidance;
	}
}
