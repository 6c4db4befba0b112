/*
 * Pairs a byte array with the count of valid bytes, which may be less than the array length.
 */
package com.beltatra.presto.util;

public class ByteData
{
	public final byte[] bytes;
	public final int length;

	public ByteData(byte[] bytes, int length)
	{
		this.bytes = bytes;
		this.length = length;
	}

    public ByteData(byte[] bytes)
    {
        this.bytes = bytes;
        this.length = bytes.length;
    }
}
