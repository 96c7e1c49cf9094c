/*
 * Subclasses the shared GCM intent service within the game's package, passing a fixed sender ID
 * string to its constructor.
 */
package com.solrodex.game.android.scf;

public class GCMIntentService extends com.solrodex.sgp.gcm.GCMIntentService {
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
}
