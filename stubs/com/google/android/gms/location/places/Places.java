// Part of the stand-in for the legacy Google Places API (com.google.android.gms.location.places, no
// longer served), which hands place look-ups on to the platform android.location.Geocoder: the entry
// points. GEO_DATA_API and PLACE_DETECTION_API are added to a (served) GoogleApiClient; their client
// needs no Google Play services and is connected as soon as the GoogleApiClient connects it.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API =
            new Api<>("Places.GEO_DATA_API", new GeocoderClient.Builder(), new Api.ClientKey<GeocoderClient>());
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API =
            new Api<>("Places.PLACE_DETECTION_API", new GeocoderClient.Builder(), new Api.ClientKey<GeocoderClient>());

    public static final GeoDataApi GeoDataApi = new GeoDataApi();
    public static final PlaceDetectionApi PlaceDetectionApi = new PlaceDetectionApi();

    private Places() {
    }
}
