/*
 * Keeps bit flags in one mutable long, with static helpers for raw values that the instance
 * methods reuse.
 */
package com.beltatra.presto.util;

import java.io.Serializable;

public class BitFlags implements Serializable
{
	public long flags;

	public BitFlags(long initialValue)
	{
		this.flags = initialValue;
	}

	public static long combine(long flags, long flagsToAdd)
	{
		return flags | flagsToAdd;
	}

	/**
	 * Checks every bit: flags 6 with expected 3 gives false.
	 */
	public static boolean hasAll(long flags, long expected)
	{
		return (flags & expected) == expected;
	}

	public void add(long f)
	{
		flags = BitFlags.combine(flags, f);
	}

	public boolean has(long f)
	{
		return BitFlags.hasAll(flags, f);
	}
}
