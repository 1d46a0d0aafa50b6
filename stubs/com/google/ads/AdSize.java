// Stand-in for the AdMob banner size (com.google.ads).
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
