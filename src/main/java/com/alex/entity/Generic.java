/*
 * Instantiates a class by reflection and fails when it has no accessible no-argument constructor;
 * the cast to T is unchecked.
 */
package com.alex.entity;

/**
 * Creates the entity named by a parser's class name through its public no-argument constructor.
 */
public class Generic {
	@SuppressWarnings("unchecked")
	public <T> T getObject(Class<?> c) throws InstantiationException, IllegalAccessException {
		return (T) c.newInstance();
	}
}
