// Stand-in for the AppLovin SDK's gender values.
package com.applovin.sdk;

public enum AppLovinGender { UNKNOWN, FEMALE, MALE, OTHER }
