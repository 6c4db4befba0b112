package com.beltatra.presto.crypto;

import com.beltatra.presto.util.StringUtil;

import java.security.MessageDigest;

/**
 * One-way digest of a text: the lowercase hex of SHA-256 over its UTF-8 bytes. The server computes
 * the same value to check what it is sent.
 */
public final class Digest
{
    public static String compute(String input)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return StringUtil.toHex(md.digest(input.getBytes("UTF-8")));
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
