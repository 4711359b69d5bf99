// Plain stand-in for the Fabric SDK, which no registry serves: a kit that Fabric starts.
package io.fabric.sdk.android;

/**
 * Empty marker type with no members.
 */
public abstract class Kit {
}
