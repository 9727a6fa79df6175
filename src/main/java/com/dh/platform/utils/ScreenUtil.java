/*
 * Screen measurement and window-sizing helpers. Dialog and activity windows are sized from a fixed
 * 1080 by 1920 design canvas (1920 by 1080 in landscape): the requested fraction of the design
 * size is divided by 3 and then multiplied by the device density, so design pixels are treated as
 * pixels at density 3 and rescaled to this device. Status bar height is read by reflection from
 * com.android.internal.R$dimen. showToast sets up the main-thread Handler that the private execute
 * helper needs before it can post from another thread.
 */
package com.dh.platform.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dh.logsdk.log.Log;

import java.lang.reflect.Field;

/**
 * 屏幕工具
 * 
 * 
 */
public class ScreenUtil {

	public static final int DESIGN_SIZE_PORTRAI_WIDTH = 1080;
	public static final int DESIGN_SIZE_PORTRAI_HEIGHT = 1920;
	public static final int DESIGN_SIZE_LANDSCAPE_WIDTH = 1920;
	public static final int DESIGN_SIZE_LANDSCAPE_HEIGHT = 1080;

	private ScreenUtil() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
		// density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Null until showToast assigns it; execute relies on it for calls made off the main thread.
	 */
	private static Handler mainHandler;

	/**
	 * Runs inline when already on the main looper, otherwise posts to mainHandler, which must be
	 * set by then or the post throws NullPointerException.
	 */
	private static void execute(Runnable runnable) {
		if (Looper.getMainLooper() == Looper.myLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	public static int getCurrentViewY(View view) {

		// Stays all zeros when view is null, so the method then returns 0.
		int location[] = new int[2];

		if (view != null) {
			view.getLocationOnScreen(location);
		}

		// Index 1 is the y coordinate of the view's top-left corner on the screen.
		return location[1];

	  }

	/**
	 * context must be an Activity because of the cast; getRealMetrics reports the full display,
	 * including the area under system bars, unlike getScreenHeight.
	 */
	public static int getDeviceRealHeight(Context context) {
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getRealMetrics(metric);
		return metric.heightPixels;
	}

	/**
	 * Same as getDeviceRealHeight, giving the full display width.
	 */
	public static int getDeviceRealWidth(Context context) {
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getRealMetrics(metric);
		return metric.widthPixels;
	}

	/**
	 * dp/理论像素
	 * 
	 * @param context
	 * @return
	 */
	public static float getScreenDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * With isDp the pixel height is divided by density and truncated: 1920 px at density 3 gives
	 * 640.
	 */
	public static int getScreenHeight(Context context, boolean isDp) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int height = outMetrics.heightPixels;
		if (isDp) {
			return (int) (height / outMetrics.density);
		}
		return height;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * Takes the shorter display side in either orientation: a 2340 by 1080 display gives 1080 px,
	 * or 360 with isDp at density 3. The size comes from getSize and the density from getMetrics.
	 */
	public static int getScreenWidth(Context context, boolean isDp) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display currentDisplay = wm.getDefaultDisplay();
		Point displaySize = new Point();
		currentDisplay.getSize(displaySize);
		int width = displaySize.x;
		int height = displaySize.y;
		// use the shorter side
		if (width > height) {
			width = height;
		}
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		if (isDp) {
			return (int) (width / outMetrics.density);
		}
		return width;
	}

	/**
	 * 状态栏高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		// Stays 0 if any reflection or resource step throws, so 0 here means the height could not
		// be read.
		int result = 0;
		try {
			Class<?> targetClass = Class.forName("com.android.internal.R$dimen");
			Field field = targetClass.getField("status_bar_height");
			Object object = targetClass.newInstance();
			// The static field holds a resource id; its text is parsed back to an int and resolved
			// to pixels through this context's resources. The instance exists only to give
			// field.get a receiver.
			String temp = field.get(object).toString();
			result = context.getResources().getDimensionPixelSize(Integer.parseInt(temp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusHeight(Context context) {
		// Same lookup as getStatusBarHeight, except that a failure gives -1 instead of 0.
		int statusHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	public static int getStatusHeight(Context context, boolean isDp) {
		// -1 on failure with or without isDp; with isDp the pixel height is divided by density and
		// truncated, so 72 px at density 3 gives 24.
		int statusHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
			if (isDp) {
				return (int) (statusHeight / outMetrics.density);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * 标题栏高度
	 * 
	 * @return
	 */
	public static int getTitleBarHeight(Activity activity) {
		Rect outRect1 = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(outRect1);
		// The title bar height is the gap between the top of the visible frame and the top of the
		// content view, both read from the window's current layout.
		int viewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int titleBarHeight = viewTop - outRect1.top;
		return titleBarHeight;
	}

	/**
	 * 隐藏虚拟按键
	 * 
	 * @param activity
	 */
	public static void hideBottomUIMenu(Activity activity) {
		try {
			int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;

			// API 19 and up add sticky immersive mode, so the bars hide again after a swipe; older
			// versions get low-profile instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			} else {
				uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			}

			activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isLandscape(Context context) {
		// For an undefined orientation, both isLandscape and isPortrait return false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private static void printSize(Context context) {
		Log.d("densityDpi:" + context.getResources().getDisplayMetrics().densityDpi + "|scaledDensity:"
				+ context.getResources().getDisplayMetrics().scaledDensity
				+ "|density:"
				+ context.getResources().getDisplayMetrics().density
				+ "|xdpi:"
				+ context.getResources().getDisplayMetrics().xdpi
				+ "|ydpi:"
				+ context.getResources().getDisplayMetrics().ydpi 
				+ "|width:"
				+ context.getResources().getDisplayMetrics().widthPixels
				+ "|height:"
				+ context.getResources().getDisplayMetrics().heightPixels);
	}

	public static int px2abpx(Context context, float pxValue) {
		printSize(context);
		// Divides by 3 before scaling by density, so 300 px at density 2 gives 200; each call also
		// logs every display metric through printSize.
		return (int) (pxValue / 3.0f * context.getResources()
				.getDisplayMetrics().density);
	}

	/**
	 * px(理论像素)/dp
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 30 px at density 3 gives 10 + 0.5 = 10.5, truncated to 10.
		return (int) (pxValue / scale + 0.5f);
	}

	public static void setDialogSize(Context context, Dialog dialog,
			float widthScale, float heightScale) {
		// Uses the portrait design size.
		setDialogSize(context, dialog, widthScale, heightScale, false);
	}

	public static void setDialogSize(Context context, Dialog dialog,
			float widthScale, float heightScale, boolean isLandscape) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The design canvas is scaled first: portrait with widthScale 0.8 and heightScale 0.5
		// gives 864 by 960.
		if (isLandscape) {
			params.height = (int) (DESIGN_SIZE_LANDSCAPE_HEIGHT * heightScale);
			params.width = (int) (DESIGN_SIZE_LANDSCAPE_WIDTH * widthScale);
		} else {
			params.height = (int) (DESIGN_SIZE_PORTRAI_HEIGHT * heightScale);
			params.width = (int) (DESIGN_SIZE_PORTRAI_WIDTH * widthScale);
		}

		Log.d("height:" + params.height + "|width:" + params.width);
		// params fields are ints, so /3 is integer division before the float multiply: 960 / 3 =
		// 320, times density 2.75 gives 880; 864 / 3 = 288 gives 792.
		params.height = (int) (params.height / 3 * context.getResources()
				.getDisplayMetrics().density);
		params.width = (int) (params.width / 3 * context.getResources()
				.getDisplayMetrics().density);
		Log.d("height:" + params.height + "|width:" + params.width);
		Log.d("density:" + context.getResources().getDisplayMetrics().density);
		Log.d("status bar height : " + ScreenUtil.getStatusBarHeight(context));
		window.setAttributes(params);
	}

	public static void setHeight(Activity activity, float heightScale) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Uses the resource-metrics height in pixels, so 0.5 on a 2340 px screen gives 1170.
		params.height = (int) (getScreenHeight(activity) * heightScale);
		window.setAttributes(params);
	}

	public static void setSize(Activity activity, float widthScale,
			float heightScale) {
		// Uses the portrait design size.
		setSize(activity, widthScale, heightScale, false);
	}

	public static void setSize(Activity activity, float widthScale,
			float heightScale, boolean isLandscape) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Landscape is 1080 high (DESIGN_SIZE_PORTRAI_WIDTH) by 1920 wide, followed by the same
		// divide by 3 and density scaling as setDialogSize.
		if (isLandscape) {
			params.height = (int) (DESIGN_SIZE_PORTRAI_WIDTH * heightScale);
			params.width = (int) (DESIGN_SIZE_LANDSCAPE_WIDTH * widthScale);
		} else {
			params.height = (int) (DESIGN_SIZE_PORTRAI_HEIGHT * heightScale);
			params.width = (int) (DESIGN_SIZE_PORTRAI_WIDTH * widthScale);
		}
		Log.d("height:" + params.height + "|width:" + params.width);
		params.height = (int) (params.height / 3 * activity.getResources()
				.getDisplayMetrics().density);
		params.width = (int) (params.width / 3 * activity.getResources()
				.getDisplayMetrics().density);
		Log.d("height:" + params.height + "|width:" + params.width);
		Log.d("density:"
				+ activity.getResources().getDisplayMetrics().density);
		Log.d("status bar height : " + ScreenUtil.getStatusBarHeight(activity));
		window.setAttributes(params);
	}

	public static void setWidth(Activity activity, float widthScale) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Calls the one-argument getScreenWidth, so this is a fraction of the current width, not
		// the shorter side that the isDp overload uses.
		params.width = (int) (getScreenWidth(activity) * widthScale);
		window.setAttributes(params);
	}

	public static void showToast(final Context context, final String message) {

		// Each call replaces mainHandler with a new main-looper Handler, which is what lets
		// execute post when showToast is called from a background thread.
		mainHandler = new Handler(Looper.getMainLooper());
		execute(new Runnable() {

			@Override
			public void run() {
				// The toast is always shown on the main thread, directly when already there,
				// otherwise through the posted runnable.
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

			}
		});

	}
}
