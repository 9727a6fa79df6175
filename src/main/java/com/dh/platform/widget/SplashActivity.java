/*
 * An image splash screen that plays a fade animation and then opens the game Activity named by the
 * config key "gameAcitivityName". onCreate skips everything when the Activity is not task root and
 * the "restartApp" extra is absent. Otherwise initSplash reads the config, sets up the layout and
 * window, and either runs the permission check on first install or calls playSplash directly.
 * playSplash bounds splash_time, which both animation methods read, and picks the plain fade or
 * the scale-and-fade; the end of the animation calls startGameActivity.
 */
package com.dh.platform.widget;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.dh.DHSDKHelper;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.widget.splash.BaseSpashActivity;

/**
 * 图片闪屏页面，闪屏动画结束后启动游戏Activity
 */
public class SplashActivity extends BaseSpashActivity
{
	/**游戏入口Activity类，由配置gameAcitivityName指定*/
	private Class<?> mainClass = null;

	/**
	 * Milliseconds. 0 selects the 3000 default in playSplash, and any negative value skips the
	 * animation.
	 */
	int splash_time=0;// 显示时间
	boolean hasScaleEffect = false;// 是否开启放大效果
	private ImageView image = null;

	/**
	 * Fades from 0.2 to 1.0 alpha and then reverses once, each half lasting splash_time / 2. For
	 * example, 3000 gives 1500 ms in and 1500 ms back, after which the listener starts the game.
	 */
	private void appendAnimation()
	{
		Log.d("appendAnimation:"+splash_time);
		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
				animation.setRepeatMode(Animation.REVERSE);
				animation.setRepeatCount(1);
				animation.setDuration(splash_time / 2);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						Log.d("闪屏开始");
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
						Log.d("onAnimationRepeat");
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						Log.d("闪屏结束");
						startGameActivity();
					}
				});

				image.startAnimation(animation);
			}
		});
	}

	/**
	 * 读取参数
	 */
	private void initSplash()
	{
		DHFramework.DHConfig conf = DHFramework.getInstance().getConf(this);
		String gameActivityName = conf.DATA.getString("gameAcitivityName");
		try
		{
			// If the class cannot be loaded, mainClass stays null, and startGameActivity then only
			// logs and does not leave this screen.
			mainClass = Class.forName(gameActivityName);
		}
		catch (Exception e)
		{
			new DHException(e).log();
		}
		setContentView(DHResourceUtils.getLayout("splash_layout", this));
		//第一：状态栏和导航栏半透明
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		//第二：继承于第一：让contentview延伸到状态栏和虚拟键
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
		}
		image = findViewById(DHResourceUtils.getId("iv_splash", this));
		image.setImageResource(DHResourceUtils.getDrawable("plugin_splash", this));
		splash_time = conf.DATA.getInt("splash_time",0);
		boolean switchSplash = conf.DATA.getBoolean("open_splash", true);
		//如果开关关闭
		if(!switchSplash){
			// A negative time makes playSplash go straight to the game.
			splash_time = -1000;
		}
		boolean isClosePermissionCheck = conf.DATA.getBoolean("close_permission_check", false);
		hasScaleEffect = conf.DATA.getBoolean("dh_splash_scale_effect", false);
		Log.d("splash_time:" +splash_time);
		final int dh_mode = conf.DATA.getInt("dh_mode");
		Log.d("isFristInstall:"+isFristInstall(mActivity));
		Log.d("dh_mode:"+dh_mode);
		Log.d("close_permission_check:"+isClosePermissionCheck);
		// The check runs only on first install and when "close_permission_check" is false. A
		// failure finishes the Activity and kills the process.
		if(isFristInstall(mActivity) && !isClosePermissionCheck){
			hasBasicPermission(dh_mode,new PermissionsListener() {
				@Override
				public void onSuccess() {
					playSplash(hasScaleEffect);
				}

				@Override
				public void onFail() {
					Log.d("killProcess");
					finish();
					killProcess();
				}
			});
		}else{
			playSplash(hasScaleEffect);
		}
	}
	/**
	 * 播放闪屏动画
	 */
	private void playSplash(boolean hasScaleEffect){
		// The launch and splash start are reported even when the animation is skipped. The time is
		// bounded: 0 becomes 3000, 12000 becomes 8000, and 5000 stays 5000.
		uploadLaunchAndSplashStart();
		if (splash_time < 0)// 小于零直接进游戏
		{
			startGameActivity();
		}
		else
		{
			if (splash_time == 0)
			{
				splash_time=3000;
			}
			else if (splash_time >= 8000)
			{
				splash_time=8000;
			}
			else
			{
				splash_time=splash_time;
			}
			if(hasScaleEffect){
				scaleAlphaAnimation();
			}else{
				appendAnimation();
			}
		}
	}
	/**
	 * 放大+渐入动画
	 */
	private void scaleAlphaAnimation(){
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The alpha part lasts splash_time / 2 each way. The scale from 0.9 to 1.0 around
				// the image centre runs once over the full splash_time, so both end together.
				AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
				animation.setRepeatMode(Animation.REVERSE);
				animation.setRepeatCount(1);
				animation.setDuration(splash_time / 2);

				ScaleAnimation ta = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				ta.setRepeatCount(0);
				ta.setDuration(splash_time);

				AnimationSet animation_set = new AnimationSet(true);
				animation_set.addAnimation(ta);
				animation_set.addAnimation(animation);

				// The end listener is attached to the alpha child, not to the set.
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						Log.d("闪屏开始");
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
						Log.d("onAnimationRepeat");
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						Log.d("闪屏结束");
						startGameActivity();
					}

				});
				image.startAnimation(animation_set);
			}
		});
	}
	private void startGameActivity()
	{
		Log.d("startGameActivity");
		// Only a loaded class proceeds: it reports the splash finish, starts the game with no
		// transition animation and finishes this Activity.
		if (mainClass != null)
		{
			uploadSplashFinish();
			Intent intent = new Intent(this, mainClass);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
		else
		{
			Log.d("gameActivity读取失败");
		}
	}

	// 屏蔽返回键
	@Override
	public void onBackPressed()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The SDK helper runs before super.onCreate.
		DHSDKHelper.doOnCreate(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A second splash launched into an existing task finishes at once, unless it was started
		// with the "restartApp" extra.
		boolean isRestart = getIntent().getBooleanExtra("restartApp", false);
		// 防止重复启动多个Splash Activity
		if (!isTaskRoot() && !isRestart)
		{
			Log.d("防止重复启动多个闪屏页面");
			finish();
		}
		else
		{
			initSplash();
		}
	}
}
