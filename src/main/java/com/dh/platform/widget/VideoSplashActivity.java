/*
 * A video splash screen that plays the raw resource "dh_video" in a VideoView and opens the
 * configured game Activity when playback completes or fails. onCreate calls initSplash, which
 * resolves the game class, sets the video path, and after the permission check or directly calls
 * play. mPlayRequested gates onPrepared so the video starts only after play has run. onPause
 * stores the playback position, and onPrepared seeks back to it after onResume calls resume.
 */
package com.dh.platform.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.widget.splash.BaseSpashActivity;

/**
 * 视频闪屏页面，视频播放完成或失败后启动游戏Activity
 */
public class VideoSplashActivity extends BaseSpashActivity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener
{
	/**游戏入口Activity类，由配置gameAcitivityName指定*/
	private Class<?> mainClass = null;
	/**
	 * Assigned in initSplash and left null when onCreate finishes early, which is why each use
	 * checks for null.
	 */
	private VideoView mVideoView;
	/**是否已开始播放（权限检查通过后）*/
	private boolean mPlayRequested = false;
	/**进入后台时的播放位置，用于返回前台后继续播放*/
	private int mResumePosition = 0;
	/**
	 * Looks up a resource by name and type in the app package, trying at most 3 times and stopping
	 * at the first non-zero id. It returns 0 when the context is null or nothing is found.
	 */
	private static int gerResourcesId(String fileName,String resType,Context context){
	    int resId = 0;
	    if(context != null){
	        int count = 0;
	        // while 加上count 这样循环最多的次数是3次
	        while (resId == 0 && count < 3)
	        {
	            resId = context.getResources().getIdentifier(fileName, resType, context.getPackageName());
	            count++;
	        }
	    }
	    return resId;
	}
	/**
	 * 加载视频闪屏，权限检查通过后播放
	 */
	private void initSplash()
	{
		// The layout has to be set before the VideoView is looked up.
		setContentView(DHResourceUtils.getLayout("video_splash_layout", this));

		DHFramework.DHConfig conf = DHFramework.getInstance().getConf(this);
		String gameActivityName = conf.DATA.getString("gameAcitivityName");
		try
		{
			mainClass = Class.forName(gameActivityName);
		}
		catch (Exception e)
		{
			new DHException(e).log();
		}
		
		//第一：状态栏和导航栏半透明
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		//第二：继承于第一：让contentview延伸到状态栏和虚拟键
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		getWindow().setNavigationBarColor(Color.TRANSPARENT);
		setSystemUiVisibility();
		mVideoView = findViewById(DHResourceUtils.getId("dh_video_view", this));
		mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setVideoPath("android.resource://" + getPackageName() + "/"+gerResourcesId("dh_video","raw",this));
        Log.d("android.resource://" + getPackageName() + "/"+gerResourcesId("dh_video","raw",this));
		boolean isClosePermissionCheck = conf.DATA.getBoolean("close_permission_check", false);
		Log.d("splash_time:" +splash_time);
		final int dh_mode = conf.DATA.getInt("dh_mode");
		Log.d("isFristInstall:"+isFristInstall(mActivity));
		Log.d("dh_mode:"+dh_mode);
		Log.d("close_permission_check:"+isClosePermissionCheck);
		// Same rule as the image splash: the permission check runs only on first install when not
		// disabled, and a failure finishes the Activity and kills the process.
		if(isFristInstall(mActivity) && !isClosePermissionCheck){
			hasBasicPermission(dh_mode,new PermissionsListener() {
				@Override
				public void onSuccess() {
					play();
				}

				@Override
				public void onFail() {
					finish();
					killProcess();
				}
			});
		}else{
			play();
		}
		
	}
	private void play(){
		uploadLaunchAndSplashStart();
		// The flag is set before starting, so an onPrepared that arrives later also starts
		// playback, from mResumePosition.
		mPlayRequested = true;
		if (mVideoView != null) {
        //让VideoView获取焦点
        mVideoView.requestFocus();
        //播放完成回调
       mVideoView.setOnCompletionListener(this);
        //开始播放视频
       mVideoView.seekTo(0);
        // seekTo(0) makes this call start from the beginning.
        mVideoView.start();
        }
	}
	// 屏蔽返回键
	@Override
	public void onBackPressed()
	{
	}
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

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
	@Override
	public void onPause() {
	    super.onPause();
	    // The position is saved only after playback was requested, so a pause during the
	    // permission check keeps 0.
	    if (mVideoView != null && mPlayRequested) {
	        mResumePosition = mVideoView.getCurrentPosition();
	    }
	}

	@Override
	public void onResume() {
	    super.onResume();
	    if (mVideoView != null) {
	        // resume() reopens the video, and onPrepared then seeks to the saved position if play
	        // had already run.
	        mVideoView.resume();
	    }
	}

	public void pause() {
	    // Pauses only when the player reports that it can pause.
	    if (mVideoView != null && mVideoView.canPause()) {
	        mVideoView.pause();
	    }
	}
	public void onDestroy() {
	    super.onDestroy();
	    if (mVideoView != null) {
	        mVideoView.stopPlayback();
	    }
	}

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("onError:"+what+"|"+extra);
        Log.d("视频播放失败直接进入游戏");
        startGameActivity();
        // Returning true marks the error as handled, so VideoView does not call the completion
        // listener.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
         Log.d("onPrepared");
         // A prepare that finishes before play runs does nothing, so the video never starts before
         // the permission result.
         if (mPlayRequested && mVideoView != null) {
             mVideoView.seekTo(mResumePosition);
             mVideoView.start();
         }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
         Log.d("onCompletion");
         startGameActivity();
    }
    private void startGameActivity()
	{
		// Without a loaded class this only logs; otherwise it reports the finish, opens the game
		// without a transition and finishes.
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
}
