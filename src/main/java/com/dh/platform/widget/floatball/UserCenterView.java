/*
 * Builds the floating panel's content in code: a white, centred horizontal layout with one black
 * text label, plus a slide-in animation attached to that inner layout. startAnimation starts it
 * again, and FloatBallManager adds the view to the window.
 */
package com.dh.platform.widget.floatball;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserCenterView extends LinearLayout {
	private TranslateAnimation slideAnimation;

	public UserCenterView(Context context) {
		super(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout linearLayout = new LinearLayout(context);
		params.gravity = Gravity.CENTER;
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(HORIZONTAL);
		linearLayout.setBackgroundResource(android.R.color.white);

		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(context);
		textView.setTextSize(16);
		// Padding is in pixels, while the text size is in sp.
		textView.setPadding(10, 10, 10, 10);
		textView.setText(Html.fromHtml("<font color='#000000'>User Canter</font>"));
		linearLayout.addView(textView, params2);

		// Moves the inner layout up from one full height of itself below its place to its place,
		// with no horizontal movement, over 500 ms; fillAfter keeps it at the final position.
		slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
				1, TranslateAnimation.RELATIVE_TO_SELF, 0);

		slideAnimation.setDuration(500);
		slideAnimation.setFillAfter(true);
		// setAnimation only attaches the animation, which plays once started and the view is next
		// drawn.
		linearLayout.setAnimation(slideAnimation);

		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		this.addView(linearLayout, params);
	}

	/**
	 * 开始动画
	 */
	public void startAnimation() {
		slideAnimation.start();
	}
}
