/*
 * Holds the player's base text size, which StartActivity scales by screen width.
 */
package com.solrodex.smap.scenario.engine.core;

/**
 * Fixed values of the scenario player.
 */
public final class ScenarioConfig {

	/** Base size of the sentence text on a 480 px wide screen. */
	public static float textSize = 20f;

	private ScenarioConfig() {
	}
}
