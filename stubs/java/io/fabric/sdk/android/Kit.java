// Stand-in for Fabric: the base of the kits given to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit<T>
{
}
