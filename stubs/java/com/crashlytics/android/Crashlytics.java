// Stand-in for Crashlytics' Crashlytics kit: passed to Fabric.with, it collects and reports
// nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
