/*
 * Builds and shows a dialog with a message and three buttons from the sdialog3options layout. The
 * constructor switches the app locale to LQ.languages, inflates the layout, scales text to the
 * screen height and applies a bundled font to the text views. Callers then fill in text and click
 * listeners through the setters, and finally call showExplicit with a window size. The title stays
 * hidden unless setStringTitle is called.
 */
package com.selnovel.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovel.interfaces.ISDialog;
import com.selnovel.logic.LQ;
import com.selnovel.logic.User;
import com.selnovel.util.UtilGame;
import com.welvivio.ui.langquat.SActivity;
import com.onel.cool.R;

import java.lang.reflect.Method;
import java.util.Locale;

public class SDialog3Options extends Dialog implements ISDialog{
	public boolean isTitle = false;
	public String content;
	private Button btn_positive, btn_negative,btn_neutral;
	private TextView tv_content;
	private View  rv;
	LinearLayout root;
	View cbar0,cbar1,cbar2;
	TextView title;
	/**
	 * Set only when the constructing activity is an SActivity; showExplicit shows nothing while it
	 * is null.
	 */
	private SActivity sa;
	public SDialog3Options(Activity context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(context instanceof SActivity)
			sa = (SActivity)context;
		LayoutInflater inflater=this.getLayoutInflater();
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The locale is set on the configuration and as the default before the layout is inflated,
		// so the layout's strings and later resource lookups resolve in the lowercased language
		// named by LQ.languages.
		conf.locale = new Locale(LQ.languages.toLowerCase());
		Locale.setDefault(new Locale(LQ.languages.toLowerCase()));
		res.updateConfiguration(conf, dm);
		rv = inflater.inflate(R.layout.sdialog3options, null);
		root	 = (LinearLayout) rv.findViewById(R.id.root);
		btn_positive = (Button) rv.findViewById(R.id.positive_btn);
		btn_negative = (Button) rv.findViewById(R.id.negative_btn);
		btn_neutral = (Button) rv.findViewById(R.id.neutral_btn);
		tv_content = (TextView) rv.findViewById(R.id.content);
		tv_content.setMovementMethod(new ScrollingMovementMethod());
		cbar0	= rv.findViewById(R.id.cbar0);
		cbar1	= rv.findViewById(R.id.cbar1);
		cbar2	= rv.findViewById(R.id.cbar2);
		title = (TextView)rv.findViewById(R.id.title);
		// Base text size is one twentieth of the screen height in pixels, converted to sp; for
		// example, a 1920-pixel-tall screen passes 96 pixels. The message is then set 2.5 sp
		// smaller and the buttons 1.5 sp smaller.
		int size = (int) UtilGame.pixelsToSp(User.getSActivity(), SActivity.displaymetrics.heightPixels/20);
		tv_content.setTextSize(size-2.5f);
		btn_negative.setTextSize(size-1.5f);
		btn_positive.setTextSize(size-1.5f);
		btn_neutral.setTextSize(size-1.5f);
		// The button row height is fixed at 34 on the SActivity dp scale, whatever the text size.
		SActivity.setViewHeightByDPy(rv.findViewById(R.id.btngroup), 34);
		Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSansLao-Regular.ttf");
		// Runs after every view lookup; Buttons are TextViews, so they also receive the font.
		setAppFont(root, mFont, true);
		// isTitle is still false at this point, so the title starts hidden; setStringTitle is what
		// makes it visible.
		if(isTitle){
			title.setVisibility(View.VISIBLE);
		}else{
			title.setVisibility(View.GONE);
		}
	}
	public void setContent(String content){
		this.content = content;
		tv_content.setText(content);
	}
	public void setNeutralText(String ptext){
		btn_neutral.setText(ptext);
	}
	public void setPositiveText(String ptext){
		btn_positive.setText(ptext);
	}
	public void setNegativeText(String ntext){
		btn_negative.setText(ntext);
	}
	public void setPositiveOnClick(OnDialogButtonClickListener plistener){
		btn_positive.setOnClickListener(plistener);
	}
	public void setNegativeOnClick(OnDialogButtonClickListener nlistener){
		btn_negative.setOnClickListener(nlistener);
	}
	public void setNeutralOnClick(OnDialogButtonClickListener nlistener){
		btn_neutral.setOnClickListener(nlistener);
	}
	/**
	 * w and h go straight into the window layout params, so they are pixels or a LayoutParams
	 * constant. The transparent background lets the layout's own background define the visible
	 * shape. The dialog appears only when it was built from an SActivity that is not finishing;
	 * any exception during setup is printed and the dialog stays hidden.
	 */
	public void showExplicit(final int w, final int h) {
		try{
			setContentView(rv);
			getWindow( ).setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(getWindow().getAttributes());
			lp.width = w;
			lp.height = h;
			getWindow().setAttributes(lp);
			if(sa!=null)
				if(sa.isFinishing()==false)
					super.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Walks the view tree depth first: TextViews get the font, ViewGroups are descended, and other
	 * views get it through a public setTypeface(Typeface) method found by reflection when reflect
	 * is true. Views without that method are skipped silently, and nested calls always pass true.
	 */
	final void setAppFont(ViewGroup mContainer, Typeface mFont, boolean reflect) {
		if (mContainer == null || mFont == null) return;
		final int mCount = mContainer.getChildCount();
		// Loop through all of the children.
		for (int i = 0; i < mCount; ++i) {
			final View mChild = mContainer.getChildAt(i);
			if (mChild instanceof TextView) {
				// Set the font if it is a TextView.
				((TextView) mChild).setTypeface(mFont);
			} else if (mChild instanceof ViewGroup) {
				// Recursively attempt another ViewGroup.
				setAppFont((ViewGroup) mChild, mFont,true);
			} else if (reflect)
				try {
					Method mSetTypeface = mChild.getClass().getMethod("setTypeface", Typeface.class);
					mSetTypeface.invoke(mChild, mFont);
				} catch (Exception e) { }
		}
	}
	/**
	 * Showing a title needs this call, since the constructor hides it.
	 */
	public void setStringTitle(String stitle){
		title.setVisibility(View.VISIBLE);
		title.setText(stitle);
	}
}
