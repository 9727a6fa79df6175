/*
 * Builds the floating ball view: a transparent relative layout that holds one image filling it,
 * sized from a 48 dp default. The Context constructor converts the size to pixels before init, and
 * FloatBallManager reads width and height to size its window. The language is applied again on
 * configuration changes.
 */
package com.dh.platform.widget.floatball;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;

public class FloatIconView extends RelativeLayout {
	/**
	 * After the Context constructor this holds pixels: 48 dp becomes 72 px at 1.5 density.
	 */
	public int width = 48;
	public int height = 48;
	private ImageView icon;

	public FloatIconView(Context context, AttributeSet attrs) {
		// This constructor skips the dp conversion, so init uses the 48 values as pixels.
		super(context, attrs);
		init();
	}

	public FloatIconView(Context context) {
		super(context);
		width = FloatBallManager.dpToPx(context, width);
		height = FloatBallManager.dpToPx(context, height);
		init();
	}

	/**
	 * 初始化页面
	 */
	public void init() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		setBackgroundResource(android.R.color.transparent);
		this.setLayoutParams(params);

		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		icon = new ImageView(getContext());
		// Applies the helper's language setting before the drawable is looked up by name.
		DHUIHelper.setLanguage(getContext());
		icon.setBackgroundResource(DHResourceUtils.getDrawable("dh_floatview", getContext()));
		this.addView(icon, params2);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DHUIHelper.setLanguage(getContext());
	}
}
