// Stand-in for Google Play services' AppIndex: API is a plain Api value for
// GoogleApiClient.Builder.addApi; nothing is indexed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public class AppIndex {
    public static final Api API = new Api();

    private AppIndex() {
    }
}
