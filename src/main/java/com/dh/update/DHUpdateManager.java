/*
 * Asks a server whether the running app should be updated and, if so, shows a dialog that sends
 * the user to an update link. updateApp posts requestJumpData to an executor, and requestJumpData
 * builds a JSON query from the app id, package name and version code. It then either reuses a
 * cached config or fetches one with a blocking GET, and updateShow parses the reply into a
 * JumpEntity and reports to the callback. show then builds a HintDialog on the UI thread and
 * registers lifecycle hooks that recreate it on resume. Static fields hold the single dialog, the
 * forced flag, the cancel flag and the overlay request count that all these paths share.
 */
package com.dh.update;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.DHActivityManager;
import com.dh.framework.manager.InitManager;
import com.dh.log.DHExecutorManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.widget.DHBaseDialogFragment;
import com.dh.server.DHUrl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DHUpdateManager {

	private String              VERSION       = "1.71";
	/**
	 * Counts how often the overlay settings screen was opened; being static, it keeps that screen
	 * to at most one opening per process.
	 */
	private static int          requestCount  = 0;
	/**
	 * Set once a forced update dialog has been scheduled; from then on updateApp does nothing, so
	 * the check is not repeated.
	 */
	private static boolean      force         = false;

	static {
		// Runs when the class is first loaded; init is empty, so the registration only reports the
		// MORE_INIT type to CacheManager.
		CacheManager.registerObserver(new CacheManager.Observer() {

			@Override public int initType() {

				return InitManager.MORE_INIT;
			}

			@Override
			public void init(Context context) {
			}
		});
	}

	/**
	 * Blocking GET on the calling thread with 15 s connect and read timeouts; the callback runs on
	 * that same thread, and every failure path passes code 0.
	 */
	private static void get(Context context, String url, DHHttpCallBack<String> callBack) {
		HttpURLConnection  connection = null;
		try {
			connection = (HttpURLConnection)(new URL(url)).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestMethod("GET");
			// Any status other than 200 counts as failure, so redirects and empty 204 replies are
			// not followed.
			if(HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
				byte[]     data = DHUpdateManager.getBytesByInputStream(connection.getInputStream());
				if(data != null) {
					String result = new String(data, "UTF-8");
					if(callBack != null) callBack.onSuccess(result);
				} else {
					if(callBack != null) callBack.onFailure(null, 0, "get data null");
				}
			} else {
				if(callBack != null) callBack.onFailure(null, 0, "get json error ");
			}
		} catch (MalformedURLException e) {
			if(callBack != null) callBack.onFailure(e, 0, "get json error " + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			if(callBack != null) callBack.onFailure(e, 0, "get json error " + e.toString());
		} finally {
			if(connection != null) connection.disconnect();
		}
	}

	/**
	 * Copies the whole stream into memory through an 8 KB buffer; an IOException leaves content
	 * null, which get reports as "get data null".
	 */
	private static byte[] getBytesByInputStream(InputStream in) {
		byte[]                    content     = null;
		BufferedInputStream       bufferedIn  = new BufferedInputStream(in);
		ByteArrayOutputStream     byteOut     = new ByteArrayOutputStream();
		BufferedOutputStream      bufferedOut = new BufferedOutputStream(byteOut);
		int                       hasRead     = 0;
		byte[]                    buffer      = new byte[1024 * 8];
		try {
			while((hasRead = bufferedIn.read(buffer)) > 0) {
				bufferedOut.write(buffer, 0, hasRead);
			}
			bufferedOut.flush();
			content = byteOut.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { in.close(); }  catch (IOException e) { e.printStackTrace(); }
			try { bufferedOut.close(); }  catch (IOException e) { e.printStackTrace(); }
			try { bufferedIn.close(); }  catch (IOException e) { e.printStackTrace(); }
		}
		return content;
	} 

	/**
	 * The two redirectType checks are independent: "1" opens the URL with any viewer, "2" goes
	 * through launchAppDetail with the given package, and any other value opens nothing.
	 */
	static void jump(Context context, JumpEntity entity) {
		if(entity != null && entity.isForceUpdate()) {
			DHLogger.d("000000::SDK_CLIENT_FORCE_UPDATE", "401", DHLogJson.Json().log("force update").toJson());
		}

		if("1".equals(entity.redirectType)) {
			String  link = entity.redirectUrl;
			Uri uri =  Uri.parse(link);   
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
			context.startActivity(intent);
		}
		
		if("2".equals(entity.redirectType)) {
			String  link = entity.redirectUrl;
			Log.d("redirectPackageName   "+entity.redirectPackageName);
			launchAppDetail(context,link,entity.redirectPackageName);
		}

	}
	/**
	 * Opens the given link, in the given app when a package is passed.
	 * Falls back to any app that can view the link.
	 * @param context
	 * @param appPkg link to open
	 * @param marketPkg package of the app to open the link in, may be empty
	 */
	public static void launchAppDetail(Context context,String appPkg, String marketPkg) {
		try {
			if(TextUtils.isEmpty(marketPkg)){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(appPkg));
				context.startActivity(intent);
			}else{
				Uri uri = Uri.parse(appPkg);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setPackage(marketPkg);
				// Only this branch adds NEW_TASK; the untargeted intents rely on the context being
				// able to start activities on its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			// Reached mainly when the named package cannot handle the link; retries without a
			// package, and a second failure is dropped silently.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(appPkg));
				context.startActivity(intent);
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Must run off the UI thread, since get blocks on the network; updateApp arranges this through
	 * the executor.
	 */
	public static void         requestJumpData(final Context activity, final IDHUnionSDKCallback callback) {
		// If the app is not oversea and "user_perm_confirm" is not cached as "true", nothing is
		// sent and the callback is never called.
		if(DHAPPUtils.isOversea(activity) || "true".equals(CacheManager.getString("user_perm_confirm"))) {
			// Stays empty when the package lookup fails, so the server then receives an empty
			// versionCode.
			String            versionCode = "";
			try {
				PackageManager  pm      = activity.getPackageManager();          
				PackageInfo     info    = pm.getPackageInfo(activity.getPackageName(), 0); 
				Log.d("versionCode  "+info.versionCode);
				versionCode         = String.valueOf(info.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();  
			} 

			JSONObject      object = new JSONObject();
			try {
				object.put("appId"  , CacheManager.getString("dh_appId"));
				object.put("packageName", activity.getPackageName());
				object.put("versionCode", versionCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// With "updateAllChannels" set to "true" and a non-empty cached "updateConfigData",
			// the cached JSON is used and no request is made.
			boolean isUpdateAllChannels = "true".equals(CacheManager.getString("updateAllChannels"));
			if(isUpdateAllChannels) {
				String updateConfigData = CacheManager.getString("updateConfigData");
				if(!TextUtils.isEmpty(updateConfigData)) {
					updateShow(activity, updateConfigData, callback);
					return;
				}
			}

			// The current time after "?" makes every request URL differ, e.g. "...?1700000000000".
			String  url = DHUrl.queryUrl(activity, "configUpdate", object) + "?" + System.currentTimeMillis();
			Log.d("request update josn url " + url);
			// Because get is synchronous, updateShow runs on this worker thread, which is why it
			// posts the dialog work with runOnUiThread.
			DHUpdateManager.get(activity, url, new DHHttpCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					Log.d("request update josn "+result);
					if(!TextUtils.isEmpty(result)) DHUpdateManager.updateShow(activity, result, callback);
					else {
						// An empty body is reported as a failure, the same as a network error.
						if(callback != null) callback.onFailure(null, 0, "");
					}
				}

				@Override
				public void onFailure(Throwable t, int strMsg, String msg) {
					Log.e("request update josn error " + msg);
					if(callback != null) callback.onFailure(null, 0, "");
				}

			});
		}
	}

	/**
	 * Must run on the UI thread; the context must be an Activity, and the new dialog replaces
	 * whatever the static field held.
	 */
	private static void show(final Context activity, final JumpEntity jump, final boolean force) {
		Log.d("game force jump update show dialog");
		dialog = new HintDialog(activity, force, jump);
		dialog.showDialog((Activity)activity, "update");
		DHActivityManager.register((Activity)activity, new DHActivityManager.ActivityLifeCycle() {

			@Override
			public void onActivityResult(Activity activity, int requestCode,
					int resultCode, Intent data) {
			}

			@Override
			public void onBackPressed(Activity activity) {
			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {
			}

			@Override
			public void onCreate(Activity creater) {
				Log.d("onCreate");
				
			}

			@Override
			public void onNewIntent(Activity activity, Intent intent) {
			}

			@Override
			public void onPause(Activity paused) {
				Log.d("onPause");
				
			}

			@Override
			public void onRestart(Activity restarted) {
				Log.d("onRestart");
				
			}

			@Override
			public void onResume(Activity activity) {
				Log.d("onResume");
				// Status "3" recreates a missing dialog on every resume, whatever the forced flag.
				if("3".equals(jump.updateStatus)) {
					if(dialog == null) {
						dialog = new HintDialog(activity, force, jump);
						dialog.showDialog(activity, "update");
					}
				} else {
					// This condition reduces to dialog == null && force, so a non-forced dialog
					// that is gone is not shown again on resume.
					if(dialog == null && force &&(force || !alreadyCancle)) {
						dialog = new HintDialog(activity, force, jump);
						dialog.showDialog(activity, "update");
					}
				}
			}

			@Override
			public void onDestroy(Activity destroyed) {
				Log.d("onDestroy");
				// Buttons only dismiss and leave the static field set, so onResume recreates the
				// dialog only after this reset has cleared it.
				if(dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// unregisters from the activity the dialog was first shown on
				DHActivityManager.unRegister((Activity)activity, this);
			}

			@Override
			public void onStart(Activity activity) {
				Log.d("onStart");
				
			}

			@Override
			public void onStop(Activity activity) {
				Log.d("onStop");
				
			}

		});
	}
	/**
	 * Calls after a forced update was scheduled are ignored; otherwise each call queues a fresh
	 * check.
	 */
	public static void updateApp(final Context activity, final IDHUnionSDKCallback callback) {
		if(!force) {
			DHExecutorManager.post(new Runnable() {

				@Override
				public void run() {
					DHUpdateManager.requestJumpData(activity, callback);
				}

			});
		}
	}

	/**
	 * Expects an Activity; for example, a reply with result "1" and updateStatus "1" is forced,
	 * while a result other than "1" or an unparsable reply goes straight to onFailure.
	 */
	public static void updateShow(final Context activity, String result, IDHUnionSDKCallback callback) {
		final JumpEntity jump = DHJsonUtils.fromJson(result, JumpEntity.class);
		if(jump != null && jump.isSuccess()) {
			Log.d("game force jump update " + result);
			if(jump.isForceUpdate()) {
				Log.d("game force jump update start show");
				// A forced update reports onSuccess before the dialog is scheduled; a non-forced
				// one reports onFailure, so the caller can tell the two apart.
				if(callback != null) callback.onSuccess("");
				if(!((Activity)activity).isFinishing()) {
					// Set only when the activity is still alive, so a finishing activity leaves
					// later updateApp calls free to check again.
					force = true;
					((Activity)activity).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DHUpdateManager.show(activity, jump, true);
						}
					});
					
				}
			}
			else {
				if(callback != null) callback.onFailure(null, 0, "");
				if(!((Activity)activity).isFinishing()) {
					((Activity)activity).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DHUpdateManager.show(activity, jump, false);
						}
					});
					
				}
			}
		} else {
			if(callback != null) callback.onFailure(null, 0, "");
		}
	}

	/**
	 * Filled by DHJsonUtils.fromJson from the server reply; language and LanguageItem are also
	 * written by isForceUpdate.
	 */
	public class JumpEntity {
		public String language; 
		public String result; 
		public String updateStatus; 
		public String redirectType; 
		public String redirectUrl; 
		public String redirectPackageName;
		public String default_language;
		public String cancelContent;
		public String modifyContent;
		public String okContent ;
		public String titleContent ;
		public List<Language> language_list;
		public Language LanguageItem;
		/**
		 * True only when result is exactly "1".
		 */
		public boolean isSuccess() {
			return check(result);
		}

		/**
		 * Also picks LanguageItem, once, as the first list entry whose language equals the
		 * lowercased device language, so the getters give localized text only after this call.
		 */
		public boolean isForceUpdate() {
			language = DHDeviceUtils.getLanguage().toLowerCase();
			if(LanguageItem == null && language_list != null && language_list.size() > 0) {
				Log.d("language "+language);
				for(Language l:language_list){
					if(l.language.equals(language)) {
						LanguageItem = l;
						break;
					}
				}
			}
			return check(updateStatus);
		}

		/**
		 * Only the exact string "1" passes; "true", "01" or " 1" give false.
		 */
		public boolean check(String arg) {
			return !TextUtils.isEmpty(arg) && "1".equals(arg);
		}

		/**
		 * Once a LanguageItem is chosen, its value is returned even if null; there is no fallback
		 * to the top-level text.
		 */
		public String getContent() {
			return LanguageItem!=null ? LanguageItem.modifyContent : modifyContent;
		}

		public String getOk() {
			return LanguageItem!=null ? LanguageItem.okContent : okContent;
		}

		public String getCancel() {
			return LanguageItem!=null ? LanguageItem.cancelContent : cancelContent;
		}

		public String getTips() {
			return LanguageItem!=null ? LanguageItem.titleContent : titleContent;
		}
	}
	/**
	 * Texts for one language, matched on the language field.
	 */
	public class Language {
		
		public String language;
		public String modifyContent;
		public String okContent;
		public String titleContent;
		public String cancelContent;
	}
	/**
	 * Fills the whole shape bounds with a rounded rectangle in its own color after the normal
	 * draw, so the ShapeDrawable paint color is overridden.
	 */
	static class DHRoundRectShape extends RoundRectShape {

		float mRadius   = 0;
		int   mColor    = 0;

		public DHRoundRectShape(float[] outerRadii, RectF inset,
				float[] innerRadii, float radius, int color) {
			super(outerRadii, inset, innerRadii);
			mRadius      = radius;
			mColor       = color;
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			super.draw(canvas, paint);
			RectF rect = new RectF(0, 0, getWidth(), getHeight());
			RectF rect2 =  new RectF(rect);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(mColor);
			// The same radius is used for x and y, giving circular corners.
			canvas.drawRoundRect( rect2, mRadius, mRadius, paint );
		}
	}

	/**
	 * Set when the user taps cancel; read only by the onResume check.
	 */
	static boolean          alreadyCancle = false;

	/**
	 * The one dialog instance shared by show, the lifecycle hooks and the confirm button.
	 */
	static HintDialog dialog = null;
	public static class HintDialog extends DHBaseDialogFragment {
		Context                 activity        = null;
		private LinearLayout            layout          = null;
		private LinearLayout            clickLayout     = null;
		private RelativeLayout  root            = null;
		private TextView        hintView        = null;
		private TextView        cancelView      = null;
		private TextView        confirmView     = null;
		private TextView        contentView     = null;
		private float           radius          = 15;
		private int             width           = 0;
		private int             height          = 0;
		private int             pading          = 0;
		private int             gap             = 0;
		private int             topGap          = 0;
		/**
		 * When true, the cancel button is left out, so the dialog offers only the confirm action.
		 */
		private boolean         force           = false;
		/**
		 * Null when the system recreated the fragment through the no-argument constructor;
		 * onCreateView then closes the dialog.
		 */
		JumpEntity              jump            = null;

		/**
		 * Made by the system when it restores the activity: the update is not known then, so the
		 * dialog closes, and the update check of the restored game shows it again.
		 */
		public HintDialog() {
			super();
		}

		public HintDialog(Context context, boolean force, JumpEntity jump) {
			super();
			activity                = context;
			this.force              = force;
			this.jump               = jump;
		}

		/**
		 * Sizes are given in dp and converted to pixels; at density 2.0 the radius is 24, gap 20,
		 * topGap 40 and padding 50 pixels.
		 */
		private View initView(final Context context) {
			DisplayMetrics      dm = context.getResources().getDisplayMetrics();
			radius          = 12 * dm.density;
			width           = (int) (310 * dm.density);
			height          = (int) (210 * dm.density);
			gap             = (int) (10 * dm.density);
			topGap          = (int) (20 * dm.density);
			pading          = (int) (25 * dm.density);
			LinearLayout    contentLayout = new LinearLayout(context);
			root            = new RelativeLayout(context);
			layout          = new LinearLayout(context);
			clickLayout     = new LinearLayout(context);
			hintView        = new TextView(context);
			contentView     = new TextView(context);
			confirmView     = new TextView(context);
			cancelView      = new TextView(context);
			cancelView.setTextSize(18);
			cancelView.setTextColor(Color.WHITE);
			cancelView.setGravity(Gravity.CENTER);
			cancelView.setPadding(pading, pading / 5, pading, pading / 5);
			cancelView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			roundBg(cancelView, 30f, Color.parseColor("#FF952D"));
			cancelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is closed but the static field keeps it, so onResume will not
					// show it again.
					dismiss();
					alreadyCancle = true;
				}
			});

			confirmView.setTextSize(18);
			confirmView.setTextColor(Color.WHITE);
			confirmView.setGravity(Gravity.CENTER);
			confirmView.setPadding(pading, pading / 5, pading, pading / 5);
			confirmView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

			roundBg(confirmView, 30f, Color.parseColor("#FF952D"));
			confirmView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Status "3" only closes the dialog; otherwise the link is opened and the
					// dialog stays up, so a forced dialog cannot be left.
					if("3".equals(jump.updateStatus)) {
						dialog.dismiss();
					} else {
						jump(activity, jump);
					}
				}
			});

			contentView.setTextSize(16);
			contentView.setTextColor(Color.parseColor("#596356"));
			contentView.setGravity(Gravity.CENTER);
			contentView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

			hintView.setTextSize(26);
			hintView.setGravity(Gravity.CENTER);
			hintView.setTextColor(Color.parseColor("#000000"));
			hintView.setBackgroundColor(Color.parseColor("#EEDFB5"));
			hintView.setPadding(pading, pading / 2, pading, pading / 2);
			hintView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

			LinearLayout.LayoutParams paramsHint = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A negative margin pulls the title up over the top strip; at density 2.0 it is -40 +
			// 12 + 5 = -23 pixels.
			paramsHint.topMargin = (int) (-topGap + radius / 2 + 5);

			LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					0);

			// Zero height with weight 1 lets the message take all the height left over by the
			// title and buttons.
			paramsTxt.weight = 1;
			paramsTxt.leftMargin    = pading;
			paramsTxt.rightMargin   = pading;

			LinearLayout.LayoutParams paramsBut = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsBut.bottomMargin  = gap;
			LinearLayout.LayoutParams clickBut = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			LinearLayout.LayoutParams paramsCenter = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			paramsCenter.gravity = Gravity.CENTER;

			RelativeLayout.LayoutParams pro = new RelativeLayout.LayoutParams(
					width,
					height);  
			pro.addRule(RelativeLayout.CENTER_IN_PARENT);
			clickLayout.setOrientation(LinearLayout.HORIZONTAL);
			clickLayout.setGravity(Gravity.CENTER);
			// Cancel is added before confirm, so when both are shown cancel sits on the left.
			if(force == false )
				clickLayout.addView(cancelView, clickBut);
			clickLayout.addView(confirmView, clickBut);

			LinearLayout.LayoutParams leftParams    = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					topGap);

			roundBg(contentLayout,
					radius,
					Color.parseColor("#EEDFB5"));

			layout.setOrientation(LinearLayout.VERTICAL);
			// contentLayout is a rounded strip topGap tall above the title, and the title overlaps
			// part of it.
			layout.addView(contentLayout, leftParams);
			layout.addView(hintView, paramsHint); 
			layout.addView(contentView, paramsTxt);
			layout.addView(clickLayout, paramsBut);

			layout.setBackgroundColor(Color.WHITE);
			roundBg(layout, radius, Color.parseColor("#FFFFE1"));
			return layout;
		}

		@SuppressLint("InlinedApi")
		@TargetApi(23)
		private void setAttribute(final Context context) {
			// Stops the back key from closing the dialog; the next call stops outside touches.
			this.setCancelable(false);

			Window  window = this.getDialog().getWindow();
			if(window == null) {
				Log.w("system dialog", "dialog window is null");
				return;
			}

			this.getDialog().setCanceledOnTouchOutside(false);
			window.setBackgroundDrawableResource(android.R.color.transparent);

			// True only if the manifest requests SYSTEM_ALERT_WINDOW; without it the window keeps
			// its normal dialog type.
			boolean                            hasPermission = false;
			// read packageInfo
			PackageInfo packageInfo      = DHAndroidUtils.getInstallPackageInfo(context, context.getPackageName());

			if (packageInfo != null) {
				try {
					PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
					String[] pemStrings = pkgInfo.requestedPermissions;

					if (pemStrings != null) {
						for (String strings : pemStrings) {
							if (strings.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
								hasPermission = true;
								break;
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			// From Android O the overlay type is TYPE_APPLICATION_OVERLAY; when overlays are not
			// yet allowed the settings screen is opened at most once, and this display keeps the
			// normal type.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (hasPermission) {
					if (Settings.canDrawOverlays(context)) {
						window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
					} else {
						if (requestCount == 0) {
							Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+ context.getPackageName()));
							((Activity) context).startActivity(intent);
							++requestCount;
						}
					}
				}
			} else {
				if (hasPermission) {
					// From M the overlay grant is checked at run time; below M it comes with
					// install, so the type is set directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (Settings.canDrawOverlays(context)) {
							window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						} else {
							if (requestCount == 0) {
								Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+ context.getPackageName())); 
								((Activity) context).startActivity(intent);
								++requestCount;
							}
						}
					} else {
						window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					}
				}
			}
		}

		@Override
		public void dismiss() {
			if(root != null && root.getVisibility() == View.VISIBLE) {
				root.removeAllViews();
			}
			super.dismiss();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Closes at once when no update data exists, so nothing is built from null fields.
			if (jump == null) {
				dismissDialog();
				return null;
			}
			setAttribute(activity);
			View contentView = initView(activity);
			
			// Matches on Locale.getDefault().getLanguage(), e.g. "en", and without a break the
			// last matching entry sets the text.
			if(jump.language_list != null && jump.language_list.size() > 0) {
				boolean get = false;
				for(Language l:jump.language_list){
					if(Locale.getDefault().getLanguage().equals(l.language)) {
						get = true;
						setContent(l.modifyContent, l.titleContent, l.okContent, l.cancelContent);
					}
				}
				// Falls back to the entity getters, which use the LanguageItem picked by
				// isForceUpdate or the top-level texts.
				if(get == false) {
					//has language options but not match,default
					setContent(jump.getContent(), jump.getTips(), jump.getOk(), jump.getCancel());
				}
			} else {
				//no language options, default
				setContent(jump.getContent(), jump.getTips(), jump.getOk(), jump.getCancel());
			}
			return contentView;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		/**
		 * Eight radii give x and y for each of the four corners, all equal here.
		 */
		public void roundBg(View view, float radius, int color) {
			float[]             outerRadii      = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
			DHRoundRectShape           roundRectShape  = new DHRoundRectShape(outerRadii, null, null, radius, color);
			ShapeDrawable       shapeDrawable   = new ShapeDrawable(roundRectShape);
			view.setBackgroundDrawable(shapeDrawable);
		}

		/**
		 * Null values become empty text; in the message only, a literal backslash-n becomes a line
		 * break, so "a\\nb" shows on two lines.
		 */
		public void setContent(String content, String tips, String ok, String cancel) {
			if(contentView != null) {
				if(content == null) content = "";
				content = content.replace("\\n", "\n");
				contentView.setText(content);
				contentView.setSingleLine(false);
			}
			if(hintView != null) {
				if(tips == null) tips = "";
				hintView.setText(tips);
			}
			
			if(confirmView != null) {
				if(ok == null) ok= "";
				confirmView.setText(ok);
			}

			if(cancelView != null) {
				if(cancel == null) cancel = "";
				cancelView.setText(cancel);
			}
		}

		/**
		 * Replaces the confirm button's click handler; it takes effect only after onCreateView has
		 * made the views, and a null listener is ignored.
		 */
		public void setListener(View.OnClickListener listener) {
			if(confirmView != null && listener != null) confirmView.setOnClickListener(listener);
		}
	}
}
