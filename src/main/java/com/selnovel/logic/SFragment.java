package com.selnovel.logic;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvivio.ui.langquat.SActivity;

/**
 * Base of the login fragments.
 */
public class SFragment extends Fragment {

	/** Buttons take the first font of the screens, the other texts the second, as LoginDT gives them. */
	public void setFonts(View view) {
		if (view instanceof Button)
			((Button) view).setTypeface(SActivity.typeface1);
		else if (view instanceof TextView)
			((TextView) view).setTypeface(SActivity.typeface2);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				setFonts(((ViewGroup) view).getChildAt(i));
	}
}
