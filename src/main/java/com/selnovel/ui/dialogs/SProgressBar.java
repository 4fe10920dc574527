/*
 * Shows a small modal dialog with a message and a timed, not measured, progress bar. Each show
 * builds two chained animators that widen the bar from 0 to 70 percent of barsize over 9 seconds,
 * then to 100 percent over 60 seconds, both feeding the shared onUpdate listener. The static
 * instance and the running flag let other code see whether a bar is up; dismiss clears both, and
 * the dismiss listener stops the animators. Neither the back key nor an outside touch can cancel
 * it.
 */
package com.selnovel.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivio.ui.langquat.SActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.onel.cool.R;

public class SProgressBar extends Dialog{
	View  rv;
	/**
	 * Full bar width on the SActivity dp scale; the animated fraction is multiplied by it.
	 */
	final int barsize = 200;
	public boolean running = false;
	public static SProgressBar instance;
	TextView content;
	View bg_bar, bar;
	ValueAnimator anim1,anim2;
	RelativeLayout.LayoutParams layoutParams;
	ValueAnimator.AnimatorUpdateListener onUpdate;
	Activity act;
	public SProgressBar(final Activity context) {
		super(context);
		System.out.println("CREATE SProgressBar");
		act = context;
		LayoutInflater inflater=this.getLayoutInflater();
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		res.updateConfiguration(conf, dm);
		rv = inflater.inflate(R.layout.sprogressbar, null);
		content = (TextView)rv.findViewById(R.id.text);
		bg_bar = rv.findViewById(R.id.pgb_bg);
		bar = rv.findViewById(R.id.pgb_bar);
		
		content.setTextSize(SActivity.TEXTSIZE);
		
		SActivity.setViewSizeByDPy(bg_bar, barsize, 8);
		SActivity.setViewSizeByDPy(bar, barsize/2, 8);
		// One params object is reused for every frame, with the height fixed at 8 dp and only the
		// width rewritten per update.
		layoutParams = new RelativeLayout.LayoutParams(0, SActivity.dpyToPx(8));
		onUpdate = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				// Converts the animated fraction to a width: at 0.35 the bar is 70 dp wide, at 0.7
				// it is 140 dp, and at 1.0 it is the full 200 dp.
				final float value = (Float) animation.getAnimatedValue();
				final int width = (int)(barsize * value);
				layoutParams.width = SActivity.dpyToPx(width);
				bar.setLayoutParams(layoutParams);
				bar.invalidate();
			}
		};
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Animator.cancel also reports an end, so cancelling anim1 first starts anim2
				// through anim1's end listener. Cancelling anim2 afterwards stops it as well and
				// clears running through anim2's end listener.
				if(anim1!=null){
					anim1.cancel();
				}
				if(anim2!=null){
					anim2.cancel();
				}
			}
		});
		this.setCanceledOnTouchOutside(false);
		this.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming the release of the back key keeps it from cancelling the dialog; other
				// keys, and the press itself, pass through.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if(event.getAction() == KeyEvent.ACTION_UP){
						return true;
					}
				}
				return false;
			}
		});
	}
	
	public void setText(String content) {
		this.content.setText(content);
		Log.e("EEEE","SPRO SET TEXT: "+content);
	}
	@Override
	public void show(){
		Log.e("EEEE","SPRO SHOWs UP");
		try{
			instance = this;
			running = true;
			// Must come before setContentView, which the first show alone makes. Each show builds
			// fresh animators.
			if (rv.getParent() == null) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(rv);
			}
			// The window is 260 by 80 dp on a transparent background.
			getWindow( ).setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(getWindow().getAttributes());
			lp.width = SActivity.dpyToPx(260);
			lp.height = SActivity.dpyToPx(80);
			getWindow().setAttributes(lp);
			anim2 = ValueAnimator.ofFloat(0.7f, 1.0f);
			anim2.setDuration(60000);
			anim2.setInterpolator(new AccelerateDecelerateInterpolator());
			anim2.addUpdateListener(onUpdate);
			anim2.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animator) {}
				
				@Override
				public void onAnimationRepeat(Animator animator) {}
				
				@Override
				public void onAnimationEnd(Animator animator) {
					running = false;
				}
				
				@Override
				public void onAnimationCancel(Animator animator) {}
			});
			// anim1 starts anim2 when it ends, so the bar runs 69 seconds in all before running
			// turns false.
			anim1 = ValueAnimator.ofFloat(0.0f, 0.7f);
			anim1.setDuration(9000);
			anim1.setInterpolator(new AccelerateDecelerateInterpolator());
			anim1.addUpdateListener(onUpdate);
			anim1.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animator) {}
				
				@Override
				public void onAnimationRepeat(Animator animator) {}
				
				@Override
				public void onAnimationEnd(Animator animator) {
					anim2.start();
				}
				
				@Override
				public void onAnimationCancel(Animator animator) {}
			});
			anim1.start();
			super.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void dismiss() {
		// running is cleared before the window goes, and instance only after super.dismiss
		// returns.
		running = false;
		super.dismiss();
		instance = null;
	}
}
