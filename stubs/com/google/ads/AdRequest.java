// Stand-in for the AdMob ad request (com.google.ads): carries nothing, as the game sets nothing.
package com.google.ads;

public class AdRequest {
}
