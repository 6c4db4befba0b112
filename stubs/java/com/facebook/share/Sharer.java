// Stand-in for the Facebook SDK: the sharer, whose Result a successful share hands back.
package com.facebook.share;

public interface Sharer
{
    final class Result
    {
        public Result()
        {
        }
    }
}
