/*
 * Handles taps on the settings screen's speed and auto-play buttons. It compares the tapped view's
 * id with the button ids held by the activity, changes the matching mode in ScenarioSettings, then
 * asks the activity to redraw that button group. There are three speed modes, Normal, Fast and
 * Batch, and two auto-play modes, On and Off. Switching auto-play to On registers the activity
 * context with ActivityTracker, and switching to Off unregisters it.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.scenario.ScenarioSettings;
import com.solrodex.smap.debug.ActivityTracker;

class SettingsOptionClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	SettingsOptionClickListener(final SettingsActivity activity) {
		
		this.activity = activity;
	
	}

	
	/**
	 * ボタンが押されたときに呼ばれる.
	 * 
	 * 設定ボタンの押下処理.
	 */
	@Override
	public void onClick(View v) {

		ScenarioSettings settings = ScenarioSettings.getInstance();
		
		// Branches are tested in order with ==. A view whose id matches none of the five ids does
		// nothing, and if two of the activity's ids were equal, only the earlier branch would run.
		int buttonId = v.getId();
		// TEXT BUTTONS
		if (buttonId == this.activity.normalBtnId) {
			
			// Re-tapping the mode already chosen skips the setter and updateSpeedButtons. Each speed
			// branch only acts on a real change.
			if (settings.getSpeedMode() != ScenarioSettings.SpeedMode.Normal) {
				
				ScenarioSettings.getInstance().setSpeedMode(ScenarioSettings.SpeedMode.Normal);
				
				this.activity.updateSpeedButtons();
			
			}
		
		} else if (buttonId == this.activity.fastBtnId) {
			
			// Example: the current mode is Normal and Fast is tapped, so setSpeedMode(Fast) and
			// updateSpeedButtons run. A second tap on Fast then finds getSpeedMode() equal to Fast
			// and changes nothing.
			if (settings.getSpeedMode() != ScenarioSettings.SpeedMode.Fast) {
				
				ScenarioSettings.getInstance().setSpeedMode(ScenarioSettings.SpeedMode.Fast);
				
				this.activity.updateSpeedButtons();
			
			}
		
		} else if (buttonId == this.activity.fullBtnId) {
			
			if (settings.getSpeedMode() != ScenarioSettings.SpeedMode.Batch) {
				
				ScenarioSettings.getInstance().setSpeedMode(ScenarioSettings.SpeedMode.Batch);
				
				this.activity.updateSpeedButtons();
			
			}
		
		} else if (buttonId == this.activity.onBtnId) {
			
			if (settings.getAutoPlayMode() != ScenarioSettings.AutoPlayMode.On) {
				
				ScenarioSettings.getInstance().setAutoPlayMode(ScenarioSettings.AutoPlayMode.On);
				
				this.activity.updateAutoPlayButtons();
				// Registration happens only on a change from another mode to On, so repeated taps
				// on On do not register the same context again.
				ActivityTracker.getInstance().register(this.activity.context);
			
			}
		
		} else if (buttonId == this.activity.offBtnId) {
			
			if (settings.getAutoPlayMode() != ScenarioSettings.AutoPlayMode.Off) {
				
				ScenarioSettings.getInstance().setAutoPlayMode(ScenarioSettings.AutoPlayMode.Off);
				
				this.activity.updateAutoPlayButtons();
				// Unregistration is likewise tied to an actual change to Off, so it runs only when
				// the mode was not Off before the tap.
				ActivityTracker.getInstance().unregister(this.activity.context);
			
			}
		
		}
	
	}

}
