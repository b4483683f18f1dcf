// Stand-in for Google App Indexing's AppIndex: the API token and the start/end calls, which
// do nothing (no indexing service here).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public class AppIndex {

    public static final Api API = new Api();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
