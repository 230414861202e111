package com.smart.excutor;

/**
 * Holds the interface a feature is used through and its default implementation; build() answers
 * the implementation.
 */
public abstract class PlatformSupportManager<T> {

	private final Class<T> managedInterface;
	private final T defaultImplementation;

	protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
		this.managedInterface = managedInterface;
		this.defaultImplementation = defaultImplementation;
	}

	public final T build() {
		return managedInterface.cast(defaultImplementation);
	}
}
