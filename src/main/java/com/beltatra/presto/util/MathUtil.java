/*
 * Small float and int math helpers; max and min return the first argument on ties.
 */
package com.beltatra.presto.util;

public class MathUtil
{
	public static float abs(float x)
	{
		return (x < 0.0f) ? -x : x;
	}

	public static float max(float val1, float val2)
	{
		return val1 >= val2 ? val1 : val2;
	}

	public static int max(int val1, int val2)
	{
		return val1 >= val2 ? val1 : val2;
	}

	public static int clamp(int value, int min, int max)
	{
		// Values at or below min give min and values above max give max: clamp(5, 0, 3) gives 3
		// and clamp(-2, 0, 3) gives 0.
		return value <= min ? min : ((value > max) ? max : value);
	}

	public static float sqrt(float value)
	{
		return (float)Math.sqrt(value);
	}

	public static float min(float val1, float val2)
	{
		return val1 <= val2 ? val1 : val2;
	}

	public static int min(int val1, int val2)
	{
		return val1 <= val2 ? val1 : val2;
	}
}
