/*
 * Click listener base that plays the kick sound through SoundPlayer before handing the click to
 * the subclass's OnClickWithSound.
 */
package com.selnovel.util;

import android.view.View;

import com.onel.cool.R;

public abstract class OnclickWithSoundListener implements View.OnClickListener{

	@Override
	public void onClick(View view) {
		SoundPlayer.playSound(view.getContext(), R.raw.kick);
		OnClickWithSound(view);
	}
	public abstract void OnClickWithSound(View view);
}
