// Stand-in for the AdMogo ad SDK, which no registry serves: the app only clears it when a screen closes.
package com.admogo;

public class AdMogoManager {
	public static void clear() {
	}
}
