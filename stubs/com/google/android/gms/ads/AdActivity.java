// Stand-in for the Google Mobile Ads SDK's activity that holds a shown full-screen ad (the stand-in's ads play without it).
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
