/*
 * Contract for a runnable action: callers invoke execute, which takes nothing and returns nothing.
 */
package com.beltatra.presto.window.module;

public interface Module
{
	void execute();
}
