// Stand-in for Fabric's Kit: the base type of the kits passed to Fabric.with (here only
// Crashlytics). It does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
