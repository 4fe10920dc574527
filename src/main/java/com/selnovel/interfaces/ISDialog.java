package com.selnovel.interfaces;

import android.view.View;

/**
 * A dialog of the game, built from a screen and shown with showExplicit.
 */
public interface ISDialog {
	void setContent(String content);

	void showExplicit(int w, int h);

	/** What a dialog's button does when pressed. */
	interface OnDialogButtonClickListener extends View.OnClickListener {
	}
}
