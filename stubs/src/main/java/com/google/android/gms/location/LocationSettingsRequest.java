// Stand-in for Google Play services' LocationSettingsRequest.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {
        /** Any enabled provider satisfies the check, whatever the request asks for. */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
