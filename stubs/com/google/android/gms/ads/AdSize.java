// Stand-in for Google's mobile ads SDK, which is not served here: the banner size the code names.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize	SMART_BANNER	= new AdSize();
}
