// Stand-in for Google Play services' advertising id client: one id for the process, tracking allowed.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.util.UUID;

public class AdvertisingIdClient {
  private static final String ID = UUID.randomUUID().toString();

  public static Info getAdvertisingIdInfo(Context context) {
    // Never throws here; the real client throws when called on the main thread.
    return new Info(ID, false);
  }

  public static final class Info {
    private final String id;
    private final boolean limitAdTracking;

    public Info(String id, boolean limitAdTracking) {
      this.id = id;
      this.limitAdTracking = limitAdTracking;
    }

    public String getId() {
      return id;
    }

    public boolean isLimitAdTrackingEnabled() {
      return limitAdTracking;
    }
  }
}
