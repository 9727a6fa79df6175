/*
 * Manages a draggable floating ball and a small panel drawn over other apps through WindowManager,
 * using one process-wide instance that holds the application context. init checks the overlay
 * permission, creates the views and wires the drag handling. showBall adds the ball, and hideBall
 * removes it together with the panel. After two seconds without a touch, a posted runnable fades
 * the ball and tucks it partly past the screen edge, and each touch or show restarts that delay.
 * The flags initialized, ballShown and panelShown guard the add and remove calls in showBall,
 * hideBall and hidePanel.
 */
package com.dh.platform.widget.floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.DHPlatformHelper;

public class FloatBallManager {
	private static FloatBallManager instance;
	private FloatIconView floatIcon;
	private View touchMask;// 透明遮罩层，点击后隐藏面板
	private UserCenterView userCenterView;
	private Context context;
	private boolean initialized = false; // 是否已经初始化完成
	private boolean ballShown = false; // 是否显示了悬浮球
	private boolean panelShown = false;// 是否显示了面板
	private WindowManager windowManager;

	private WindowManager.LayoutParams panelParams;// 面板的参数
	private WindowManager.LayoutParams ballParams;// 悬浮按钮的参数
	private View.OnClickListener clickListener;
	private Handler handler = new Handler();
	/**
	 * Runs after the hide delay and does nothing while the panel is open. Otherwise it sets half
	 * alpha and, only when the ball lies fully on screen, moves it two thirds of its width past
	 * the edge. At 1.5 density the ball is 72 px, so x=0 becomes -48 and a right-edge ball moves
	 * 48 px right. A tucked ball is then out of range, so later runs don't shift it again.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (!panelShown) {
				if (ballParams != null && ballShown) {
					ballParams.alpha = 0.5f;
					if (ballParams.x >= 0 && ballParams.x <= getScreenWidth() - floatIcon.width) {
						// Only x=0 counts as the left edge; any other in-range x, including the
						// right snap position, moves right.
						if (ballParams.x == 0) {
							ballParams.x -= floatIcon.width / 3 * 2;
						} else {
							ballParams.x += floatIcon.width / 3 * 2;
						}
						windowManager.updateViewLayout(floatIcon, ballParams);
					}
				}
			}
		}
	};

	private boolean canShow() {
		// False once init has succeeded, so showBall stops calling init after that.
		return hasOverlayPermission() && (!initialized);
	}

	@SuppressLint("NewApi")
	private boolean hasOverlayPermission() {
		// api 23以前不需要申请权限
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			return Settings.canDrawOverlays(context);
		}
	}

	private FloatBallManager(Activity activity) {
		// Keeps only the application context, so the static instance does not hold the activity.
		context = activity.getApplicationContext();
	}

	public static FloatBallManager getInstance(Activity activity) {
		// Later calls return the first instance and ignore their activity argument.
		if (instance == null) {
			instance = new FloatBallManager(activity);
		}
		return instance;
	}

	public void release(Activity activity) {

	}

	private void showPanel() {
		//屏幕尺寸
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// The mask fills the screen minus the status bar height so it catches any touch outside
		// the panel.
		layoutParams.width = getScreenWidth();
		layoutParams.height = getScreenHeight() - getStatusBarHeight();
		layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.format = PixelFormat.RGBA_8888;

		touchMask = new View(context);
		LinearLayout.LayoutParams maskParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		touchMask.setLayoutParams(maskParams);
		touchMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePanel();
				scheduleHide();
				// Returning false leaves the touch unconsumed after the panel is hidden and the
				// fade timer restarted.
				return false;
			}
		});
		windowManager.addView(touchMask, layoutParams);

		panelShown = true;
		// Panel params are built once and reused, and only the position is recomputed for each
		// show. At 1.5 density the panel is 225 px wide and 72 - 30 = 42 px tall.
		if (panelParams == null) {
			panelParams = new WindowManager.LayoutParams();
			panelParams.gravity = Gravity.LEFT;
			panelParams.width = dpToPx(context, 150);
			panelParams.height = floatIcon.height - dpToPx(context, 20);
			panelParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			panelParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;// 不能抢占聚焦点
			panelParams.format = PixelFormat.RGBA_8888;
		}
		panelParams.y = ballParams.y;
		// A ball more than one icon width from the left counts as being at the right edge, so the
		// panel sits just left of it; otherwise the panel starts right after the ball, at x = icon
		// width.
		if (ballParams.x > floatIcon.width) {
			// 右边
			panelParams.x = getScreenWidth() - floatIcon.width - panelParams.width;
		} else {
			panelParams.x = floatIcon.width;
		}
		// The mask is added before the panel, so the panel lies above it and gets its own touches.
		windowManager.addView(userCenterView, panelParams);
	}

	private void scheduleHide() {
		// Removing the pending run first means only the latest call's 2000 ms delay counts.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 2000);
	}

	/**
	 * Shows the ball at the left edge, vertically centred. A permission granted after init (on the
	 * settings screen that init opened) takes effect here.
	 */
	public void showBall(Activity activity) {
		if (canShow()) {
			// Passes the listener stored by an earlier init call, which is null if init was never
			// called.
			init(activity, clickListener);
		}
		if (initialized && !ballShown) {
			// Params are created once, so the ball keeps its last position across hide and show.
			if (ballParams == null) {
				ballParams = new WindowManager.LayoutParams();
				ballParams.gravity = Gravity.LEFT;
				ballParams.width = floatIcon.width;
				ballParams.height = floatIcon.height;
				ballParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				ballParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				ballParams.format = PixelFormat.RGBA_8888;
			}
			windowManager.addView(floatIcon, ballParams);
			ballShown = true;
			scheduleHide();
		}
	}

	public void hideBall() {
		Log.v("isFloatBallShow:" + ballShown);
		// Cancels the pending fade so the runnable does not update a removed view.
		if (floatIcon != null && ballShown) {
			handler.removeCallbacks(runnable);
			windowManager.removeView(floatIcon);
			ballShown = false;
		}
		// Also closes the panel, so the panel goes away with the ball.
		hidePanel();

	}

	public void hidePanel() {
		if (userCenterView != null && panelShown) {
			// Removes the mask and the panel together, matching showPanel, which adds both.
			windowManager.removeView(touchMask);
			windowManager.removeView(userCenterView);
			panelShown = false;
		}

	}

	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		int result = 0;
		// Returns 0 when the platform has no such dimen.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void init(Activity activity, View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		// Without permission this only opens the settings screen and shows a toast; nothing is
		// created and initialized stays false, so a later showBall retries.
		if (checkOverlayPermission(activity)) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			floatIcon = new FloatIconView(context);
			userCenterView = new UserCenterView(context);

			//悬浮按钮可以移动
			View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				float downRawX;
				float downRawY;
				float lastRawX;
				float lastRawY;

				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						if (ballParams != null) {
							// Restores the full opacity that the fade runnable lowered.
							ballParams.alpha = 1;
							windowManager.updateViewLayout(floatIcon, ballParams);// 刷新显示
						}
						downRawX = event.getRawX();
						downRawY = event.getRawY();
						lastRawX = event.getRawX();
						lastRawY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:

						float finishx = event.getRawX();

						float finishy = event.getRawY();

						float posx;
						// Snaps to the nearer edge by comparing the finger with half the screen
						// width: on a 1080 px screen, lifting the finger at 600 puts x at 1080
						// minus the icon width.
						if (finishx < getScreenWidth() / 2) {
							posx = 0;
						} else {
							posx = getScreenWidth() - floatIcon.width;
						}
						ballParams.x = (int) posx;
						windowManager.updateViewLayout(floatIcon, ballParams);// 刷新显示
						scheduleHide();
						// Returning true consumes the up event so the click listener does not
						// fire. This needs either distance of the finger from the down point to
						// be over 6 px.
						if (Math.abs(finishx - lastRawX) > 6 || Math.abs(finishy - lastRawY) > 6) {
							// 移动了则返回true
							return true;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// The delta is measured from the previous move event, since downRawX and
						// downRawY are reset after each step, so the 6 px panel-hide check applies
						// per step.
						float deltaX = event.getRawX() - downRawX;
						float deltaY = event.getRawY() - downRawY;
						if (panelShown) {
							if (Math.abs(deltaX) > 6 || Math.abs(deltaY) > 6) {
								// 移动了则隐藏掉个人中心
								hidePanel();
							}
						}
						// The compound assignment truncates the float deltas into the int
						// coordinates.
						ballParams.x += deltaX;
						ballParams.y += deltaY;
						windowManager.updateViewLayout(floatIcon, ballParams);
						downRawX = event.getRawX();
						downRawY = event.getRawY();
						break;
					}
					// Unconsumed events let the click listener set in init run on a tap.
					return false;
				}

			};

			floatIcon.setOnTouchListener(onTouchListener);
			floatIcon.setOnClickListener(clickListener);
			initialized = true;
		}
	}

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds: 48 dp at 1.5 density gives 72 px.
		return (int) (dp * scale + 0.5f);
	}

	public static int pxToDp(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	public int getScreenHeight() {
		Point size = new Point();
		// Uses the WindowManager set in init, so both screen-size methods need init to have
		// succeeded.
		windowManager.getDefaultDisplay().getSize(size);
		return size.y;
	}

	public int getScreenWidth() {
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		return size.x;
	}

	/**
	 * 判断是否显示有悬浮窗的权限
	 * 
	 * @param activity
	 *            需要显示悬浮窗的activity
	 */
	public boolean checkOverlayPermission(Activity activity) {
		if (!hasOverlayPermission()) {
			// Opens the system overlay settings screen for this package; if no activity handles
			// it, the exception is logged and the toast still shows.
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				new DHException(e).log();
			}
			Toast.makeText(context, DHPlatformHelper.getAppName(context) + " " + DHResourceUtils.getString("dh_err_alert_window", context), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
}
