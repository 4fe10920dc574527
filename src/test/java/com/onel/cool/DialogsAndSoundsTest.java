/*
 * Robolectric tests of the waiting and three-option dialogs, the sound tables, the sound-playing
 * click listener, the forgot-password dialog and the language spinner. Each screen test starts its
 * screen with the start method of Screens and checks views, started intents and saved preferences.
 * Tests that touch SoundPool read it from SoundPlayer's private field after first playing a sound.
 */
package com.onel.cool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnovel.logic.LQ;
import com.selnovel.ui.dialogs.SDialog3Options;
import com.selnovel.ui.dialogs.SProgressBar;
import com.selnovel.util.OnclickWithSoundListener;
import com.selnovel.util.SoundPlayer;
import com.welvivio.ui.dautruong.LoginDT;
import com.welvivio.ui.langquat.SActivity;
import com.welvivio.ui.threeC.Home3C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndSoundsTest extends Screens {

	@Test
	public void theWaitingDialogShowsItsTitleAnimatesAndIsDismissed() {
		LoginDT screen = start(LoginDT.class);
		screen.showWaitingDialogWithTitle("Chờ một chút");
		SProgressBar bar = SProgressBar.instance;
		assertTrue(bar.isShowing());
		assertEquals("Chờ một chút", ((TextView) bar.findViewById(R.id.text)).getText().toString());
		View progress = bar.findViewById(R.id.pgb_bar);
		// The bar starts with zero width and grows as it runs.
		assertEquals(0, progress.getLayoutParams().width);
		assertTrue(bar.running);
		// Seventy seconds of looper time let the bar reach its full width of 200 height units and
		// stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		assertEquals(SActivity.dpyToPx(200), progress.getLayoutParams().width);
		assertFalse(bar.running);
		screen.showWaitingDialogWithTitle("Gần xong");
		// A second call from the same screen reuses the bar.
		assertEquals(bar, SProgressBar.instance);
		screen.dismissWaitingDialog();
		assertFalse(bar.isShowing());
		// Dismissing clears the shared instance, and showing again sets it back.
		assertNull(SProgressBar.instance);
		bar.show();
		assertTrue(bar.isShowing());
		assertEquals(bar, SProgressBar.instance);
	}

	@Test
	public void theThreeOptionDialogShowsItsTextsAndEachButtonReachesItsListener() {
		LoginDT screen = start(LoginDT.class);
		SDialog3Options dialog = new SDialog3Options(screen);
		List<String> pressed = new ArrayList<>();
		dialog.setContent("Bạn có muốn thoát?");
		dialog.setStringTitle("Thoát");
		dialog.setPositiveText("Có");
		dialog.setNeutralText("Để sau");
		dialog.setNegativeText("Không");
		dialog.setPositiveOnClick(v -> pressed.add("positive"));
		dialog.setNeutralOnClick(v -> pressed.add("neutral"));
		dialog.setNegativeOnClick(v -> pressed.add("negative"));
		dialog.showExplicit(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		assertTrue(dialog.isShowing());
		assertEquals("Thoát", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("Bạn có muốn thoát?", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// The buttons are clicked out of order so the recorded order proves each one reaches its
		// own listener.
		dialog.findViewById(R.id.negative_btn).performClick();
		dialog.findViewById(R.id.positive_btn).performClick();
		dialog.findViewById(R.id.neutral_btn).performClick();
		assertEquals(List.of("negative", "positive", "neutral"), pressed);
	}

	private static ShadowSoundPool sounds() throws Exception {
		// The field is read by reflection and is static, hence get(null); callers play a sound
		// first.
		Field pool = SoundPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(null));
	}

	@Test
	public void eachGameTablePlaysItsSoundAndMutedPlaysNone() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// As the assertions below show, mute(true) lets sounds play and mute(false) silences them.
		SoundPlayer.mute(true);
		SoundPlayer.playSoundTienLen(context, 10);
		sounds().clearPlayed();
		// Each row pairs a Tien Len event code with the sound it must play.
		int[][] played = {
				{ 0, R.raw.chetmayne }, { 3, R.raw.thuadicung }, { 4, R.raw.nhat }, { 5, R.raw.bet },
				{ 10, R.raw.haine }, { 11, R.raw.danhbai } };
		for (int[] row : played) {
			SoundPlayer.playSoundTienLen(context, row[0]);
			assertTrue("tien len " + row[0], sounds().wasResourcePlayed(row[1]));
		}
		SoundPlayer.playSoundBinh(context, 3);
		assertTrue(sounds().wasResourcePlayed(R.raw.xepbai));
		SoundPlayer.playSoundTala(context, 5);
		assertTrue(sounds().wasResourcePlayed(R.raw.anbairac));
		SoundPlayer.playSoundTala(context, 9);
		assertTrue(sounds().wasResourcePlayed(R.raw.danhbai));

		sounds().clearPlayed();
		SoundPlayer.mute(false);
		try {
			SoundPlayer.playSoundBinh(context, 0);
			assertFalse(sounds().wasResourcePlayed(R.raw.binhlung));
		} finally {
			// Put back in finally so later tests get sound even if the assertion fails.
			SoundPlayer.mute(true);
		}
	}

	@Test
	public void aClickWithSoundPlaysKickThenHandsTheClickOn() throws Exception {
		LoginDT screen = start(LoginDT.class);
		// Plays once so the pool exists before its record is cleared.
		SoundPlayer.playSound(screen, R.raw.add);
		sounds().clearPlayed();
		List<View> handed = new ArrayList<>();
		View button = screen.findViewById(R.id.btnlogin);
		button.setOnClickListener(new OnclickWithSoundListener() {
			@Override
			public void OnClickWithSound(View view) {
				handed.add(view);
			}
		});
		// The click must play kick and then reach OnClickWithSound with the same view.
		button.performClick();
		assertTrue(sounds().wasResourcePlayed(R.raw.kick));
		assertEquals(List.of(button), handed);
	}

	@Test
	public void forgotPasswordDialsTheHotlineOrSendsTheResetSms() {
		LoginDT screen = start(LoginDT.class);
		click(screen, R.id.btn_quenpass);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The call button dials LQ.HOTLINE and closes the dialog.
		dialog.findViewById(R.id.call).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0900000000", dial.getDataString());
		assertFalse(dialog.isShowing());

		click(screen, R.id.btn_quenpass);
		dialog = ShadowDialog.getLatestDialog();
		// With an empty name, no SMS is started and a message dialog asks for the name.
		dialog.findViewById(R.id.sendsms).performClick();
		assertEquals("Bạn cần nhập usename!", dialog());
		((TextView) dialog.findViewById(R.id.ed_name)).setText("player1");
		dialog.findViewById(R.id.sendsms).performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals("8538", sms.getStringExtra("address"));
		assertEquals("bl player1 reset", sms.getStringExtra("sms_body"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theLanguageChoiceIsSavedRelabelsAndIsReadBackAtTheNextStart() {
		// The c3kh game shows the language spinner, which opens at position 2.
		LQ.gameApp = LQ.Game.c3kh;
		Home3C screen = start(Home3C.class);
		Spinner spinner = screen.findViewById(R.id.spinner1);
		assertTrue(spinner.isShown());
		assertEquals(2, spinner.getSelectedItemPosition());
		TextView login = screen.findViewById(R.id.bt_dnhap);
		assertEquals("Đăng nhập", login.getText().toString());
		spinner.setSelection(0);
		// Idling runs the selection listener that relabels the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Log in", login.getText().toString());
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("kh", saved("appLanguage"));
		assertEquals("ចូល", login.getText().toString());

		// Reset so the next start has to read "kh" back from the appLanguage preference.
		LQ.languages = "vi";
		Home3C again = start(Home3C.class);
		assertEquals("kh", LQ.languages);
		assertEquals("ចូល", ((TextView) again.findViewById(R.id.bt_dnhap)).getText().toString());
		Spinner next = again.findViewById(R.id.spinner1);
		assertEquals(1, next.getSelectedItemPosition());
	}
}
