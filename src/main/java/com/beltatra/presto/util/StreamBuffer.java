/*
 * A ByteArrayOutputStream that can drain an input stream and expose its internal buffer without
 * copying, wrapped as ByteData with the count of written bytes.
 */
package com.beltatra.presto.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamBuffer extends ByteArrayOutputStream
{
    public StreamBuffer()
    {
        super();
    }

    public StreamBuffer(int expectedSize)
    {
        super(expectedSize);
    }

    public static StreamBuffer readFully(InputStream is,
                                         int expectedSize)
            throws IOException
    {
        if (expectedSize < 0)
        {
            // A negative size hint falls back to 10000 bytes as the starting capacity.
            expectedSize = 10000;
        }
        StreamBuffer bout = new StreamBuffer(expectedSize);
        byte[] tmp = new byte[10000];
        while (true)
        {
            int read = is.read(tmp, 0, tmp.length);
            if (read == -1)
            {
                break;
            }
            bout.write(tmp, 0, read);
        }
        return bout;
    }

    public synchronized ByteData toByteData()
    {
        // Shares the internal array, so only the first length bytes are meaningful, and later
        // writes may change that array or replace it.
        return new ByteData(this.buf, this.size());
    }
}
