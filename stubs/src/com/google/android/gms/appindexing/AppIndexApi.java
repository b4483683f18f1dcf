// Stand-in for Google App Indexing's AppIndexApi: start and end of a viewed page do nothing
// (no indexing service here).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
