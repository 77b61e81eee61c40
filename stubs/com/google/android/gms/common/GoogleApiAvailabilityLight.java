// Stand-in for Google Play services' availability check: the services are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailabilityLight {
  private static final GoogleApiAvailabilityLight INSTANCE = new GoogleApiAvailabilityLight();

  public static GoogleApiAvailabilityLight getInstance() {
    return INSTANCE;
  }

  public int isGooglePlayServicesAvailable(Context context) {
    return ConnectionResult.SUCCESS;
  }
}
