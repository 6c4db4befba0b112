// Stand-in for the Facebook SDK: the base of the content a share dialog shows.
package com.facebook.share.model;

public abstract class ShareContent
{
}
