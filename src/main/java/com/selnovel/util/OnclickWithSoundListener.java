package com.selnovel.util;

import android.view.View;

import com.onel.cool.R;

/**
 * Plays the kick sound first, then hands the click to OnClickWithSound.
 */
public abstract class OnclickWithSoundListener implements View.OnClickListener{

	@Override
	public void onClick(View paramView) {
		SoundPlayer.playSound(paramView.getContext(), R.raw.kick);
		OnClickWithSound(paramView);
	}
	public abstract void OnClickWithSound(View paramView);
}
