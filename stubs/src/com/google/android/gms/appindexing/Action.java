// Stand-in for Google App Indexing's Action: built as the app does; nothing reads it (no
// indexing service here).
package com.google.android.gms.appindexing;

public class Action {

    public static class Builder {

        public Builder(String actionType) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
