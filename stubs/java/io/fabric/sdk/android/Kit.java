// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served on Maven Central): a component handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
