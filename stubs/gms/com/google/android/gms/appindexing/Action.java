// Stands in for com.google.android.gms.appindexing.Action (not served): what the user does with a
// page, as AppIndex.AppIndexApi records it. The values are schema.org names.
package com.google.android.gms.appindexing;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    final String _strType;
    final Thing _thing;
    final String _strStatus;

    Action(String strType, Thing thing, String strStatus) {
        _strType = strType;
        _thing = thing;
        _strStatus = strStatus;
    }

    public static class Builder {
        final String _strType;
        Thing _thing;
        String _strStatus;

        public Builder(String strType) {
            _strType = strType;
        }

        public Builder setObject(Thing thing) {
            _thing = thing;
            return this;
        }

        public Builder setActionStatus(String strStatus) {
            _strStatus = strStatus;
            return this;
        }

        public Action build() {
            return new Action(_strType, _thing, _strStatus);
        }
    }
}
