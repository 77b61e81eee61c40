// Stand-in for the AppLovin SDK's configuration handed to its initialization listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
