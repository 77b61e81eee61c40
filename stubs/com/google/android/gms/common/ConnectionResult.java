// Stand-in for Google Play services' connection result: a status code and its message.
package com.google.android.gms.common;

public class ConnectionResult {
  public static final int SUCCESS = 0;
  private final int errorCode;

  public ConnectionResult(int errorCode) {
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorCode == SUCCESS ? null : "Google Play services error " + errorCode;
  }
}
