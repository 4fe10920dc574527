/*
 * Plays short sound effects from a shared, lazily created SoundPool. initSounds loads every raw
 * resource listed in the constants and records, per resource id, the sample id SoundPool returns.
 * playSound creates the pool on first use, scales volume to the current music stream level and
 * plays unless muted. The game-specific helpers turn a small integer index into one of those
 * resource ids and pass it to playSound. All state is static, so every caller shares one pool and
 * one mute flag.
 */
package com.selnovel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.onel.cool.R;

import java.util.HashMap;

/**
 * Keys are Integer resource ids kept in a HashMap, which is why the sparse-array lint hint is
 * suppressed.
 */
@SuppressLint("UseSparseArrays")
public class SoundPlayer {

	/**
	 * Each constant is a raw resource id and doubles as the map key under which initSounds stores
	 * its sample id.
	 */
	public static final int sound_add = R.raw.add;
	public static final int sound_applause = R.raw.applause;
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Checked on every play; changed only through mute.
	 */
	private static boolean sound_on = true;
	
	public static final int sound_kick			= R.raw.kick;
	public static final int sound_knock			= R.raw.knock;
	public static final int sound_finish		= R.raw.finished;
	public static final int sound_to			= R.raw.to;
	public static final int sound_binh_lung		= R.raw.binhlung;
	public static final int sound_binh_maubinh	= R.raw.maubinh;
	public static final int sound_binh_sobai	= R.raw.sobai;
	
	public static final int sound_tienlen_chetmayne		= R.raw.chetmayne;
	public static final int sound_tienlen_dodi			= R.raw.dodi;
	public static final int sound_tienlen_haine			= R.raw.haine;
	public static final int sound_tienlen_mayhabuoi		= R.raw.mayhabuoi;
	public static final int sound_tienlen_thuadicung	= R.raw.thuadicung;
	public static final int sound_danhbai				= R.raw.danhbai;
	
	public static final int sound_xepbai				= R.raw.xepbai;
	
	public static final int sound_tala_u				= R.raw.u;
	public static final int sound_tala_ba				= R.raw.ba;
	public static final int sound_tala_bet				= R.raw.bet;
	public static final int sound_tala_nhat				= R.raw.nhat;
	public static final int sound_tala_mom				= R.raw.mom;
	public static final int sound_tala_guibai			= R.raw.guibai;
	public static final int sound_tala_haphom			= R.raw.haphom;
	public static final int sound_tala_anbai			= R.raw.anbairac;



	public static void initSounds(final Context context) {
		// At most two streams play at once. Loading is asynchronous, so a sound requested right
		// after this call may not be ready yet.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
		// Each load returns a sample id; the map ties it to the resource id so that playSound can
		// be called with R.raw values.
		soundPoolMap.put(sound_add, soundPool.load(context, sound_add, 1));
		soundPoolMap.put(sound_applause, soundPool.load(context, sound_applause, 1));
		soundPoolMap.put(sound_kick, soundPool.load(context, sound_kick, 1));
		soundPoolMap.put(sound_knock, soundPool.load(context, sound_knock, 1));
		
		soundPoolMap.put(sound_finish, soundPool.load(context, sound_finish, 1));
		soundPoolMap.put(sound_to, soundPool.load(context, sound_to, 1));
		
		soundPoolMap.put(sound_binh_lung, soundPool.load(context, sound_binh_lung, 1));
		soundPoolMap.put(sound_binh_maubinh, soundPool.load(context, sound_binh_maubinh, 1));
		soundPoolMap.put(sound_binh_sobai, soundPool.load(context, sound_binh_sobai, 1));
		
		soundPoolMap.put(sound_tienlen_chetmayne, soundPool.load(context, sound_tienlen_chetmayne, 1));
		soundPoolMap.put(sound_tienlen_dodi, soundPool.load(context, sound_tienlen_dodi, 1));
		soundPoolMap.put(sound_tienlen_haine, soundPool.load(context, sound_tienlen_haine, 1));
		soundPoolMap.put(sound_tienlen_mayhabuoi, soundPool.load(context, sound_tienlen_mayhabuoi, 1));
		soundPoolMap.put(sound_tienlen_thuadicung, soundPool.load(context, sound_tienlen_thuadicung, 1));
		soundPoolMap.put(sound_danhbai, soundPool.load(context, sound_danhbai, 1));
		
		
		soundPoolMap.put(sound_xepbai, soundPool.load(context, sound_xepbai, 1));
		
		soundPoolMap.put(sound_tala_u, soundPool.load(context, sound_tala_u, 1));
		soundPoolMap.put(sound_tala_ba, soundPool.load(context, sound_tala_ba, 1));
		soundPoolMap.put(sound_tala_bet, soundPool.load(context, sound_tala_bet, 1));
		soundPoolMap.put(sound_tala_nhat, soundPool.load(context, sound_tala_nhat, 1));
		soundPoolMap.put(sound_tala_mom, soundPool.load(context, sound_tala_mom, 1));
		soundPoolMap.put(sound_tala_guibai, soundPool.load(context, sound_tala_guibai, 1));
		soundPoolMap.put(sound_tala_haphom, soundPool.load(context, sound_tala_haphom, 1));
		soundPoolMap.put(sound_tala_anbai, soundPool.load(context, sound_tala_anbai, 1));
	}

	public static void playSound(final Context context, final int soundID) {
		// Either field being null triggers a full reload, so the first play pays the loading cost.
		if (soundPool == null || soundPoolMap == null)
			initSounds(context);
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume is the music stream's level as a fraction, e.g. level 7 of 15 gives about 0.47,
		// used for both channels.
		final float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		final float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final float volume = actualVolume / maxVolume;
		// soundID must be a key loaded in initSounds; the sound plays with priority 1, no loop and
		// normal rate.
		if(sound_on)
			soundPool.play(soundPoolMap.get(soundID), volume, volume, 1, 0, 1f);
	}

	/**
	 * Stores the flag playSound checks: true lets sounds play, false skips them.
	 */
	public static void mute(final boolean sound_on) {
		SoundPlayer.sound_on = sound_on;
	}
	public static void playSoundTienLen(final Context context, final int index){
		// Indices 0 to 5, 10 and 11 are mapped; 4 and 5 reuse the tala nhat and bet sounds. Any
		// other index leaves soundID at 0, which goes to playSound unchanged.
		int soundID = 0;
		if(index==10)
			soundID = SoundPlayer.sound_tienlen_haine;
		if(index==11)
			soundID = SoundPlayer.sound_danhbai;
		if(index==0)
			soundID = SoundPlayer.sound_tienlen_chetmayne;
		if(index==1)
			soundID = SoundPlayer.sound_tienlen_dodi;
		if(index==2)
			soundID = SoundPlayer.sound_tienlen_mayhabuoi;
		if(index==3)
			soundID = SoundPlayer.sound_tienlen_thuadicung;
		if(index==4)
			soundID = SoundPlayer.sound_tala_nhat;
		if(index==5)
			soundID = SoundPlayer.sound_tala_bet;
		SoundPlayer.playSound(context, soundID);

	}
	public static void playSoundBinh(final Context context, final int index){
		// Indices 0 to 3 are mapped, with 3 reusing the xepbai sound that playSoundTala plays for
		// index 8; other indices leave soundID at 0.
		int soundID = 0;
		if(index==0)
			soundID = SoundPlayer.sound_binh_lung;
		if(index==1)
			soundID = SoundPlayer.sound_binh_maubinh;
		if(index==2)
			soundID = SoundPlayer.sound_binh_sobai;
		if(index==3)
			soundID = SoundPlayer.sound_xepbai;
		SoundPlayer.playSound(context, soundID);
	}
	public static void playSoundTala(final Context context, final int index){
		//TALA:SFX by index: bet, ba, nhat, u, mom, anbai, guibai, haphom, xepbai, danhbai
		int soundID = 0;
		if(index==0)
			soundID = SoundPlayer.sound_tala_bet;
		if(index==1)
			soundID = SoundPlayer.sound_tala_ba;
		if(index==2)
			soundID = SoundPlayer.sound_tala_nhat;
		if(index==3)
			soundID = SoundPlayer.sound_tala_u;
		if(index==4)
			soundID = SoundPlayer.sound_tala_mom;
		if(index==5)
			soundID = SoundPlayer.sound_tala_anbai;
		if(index==6)
			soundID = SoundPlayer.sound_tala_guibai;
		if(index==7)
			soundID = SoundPlayer.sound_tala_haphom;
		if(index==8)
			soundID = SoundPlayer.sound_xepbai;
		if(index==9)
			soundID = SoundPlayer.sound_danhbai;
		SoundPlayer.playSound(context, soundID);
	}
}
