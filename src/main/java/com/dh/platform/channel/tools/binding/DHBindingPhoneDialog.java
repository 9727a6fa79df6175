/*
 * Shows a non-cancelable dialog that binds a phone number in two steps, swapped into one container
 * as child fragments: InputFragment takes and validates the number, and VerifyFragment takes a
 * six-digit code and runs a resend countdown. Tapping Next calls DHBindingPhone.captcha and then
 * DHBindingPhone.send with the number merged with mParams. A success reply replaces the input step
 * with the verify step, whose code goes to DHBindingPhone.bind. After a successful bind with
 * mParams "security" equal to "1", a DHBindingPhoneAlert offers DHBindingPhone.bindSafe. Results
 * reach mDhsdkCallback under REQ_BIND_PHONE, with 0 after a bind and 1 when the user closes the
 * dialog or a code fails three times.
 */
package com.dh.platform.channel.tools.binding;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.ScreenUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps both step fragments as fields so the nested network callbacks can call onAgain on them to
 * reopen input after a failure.
 */
public class DHBindingPhoneDialog extends DialogFragment {

	/**
	 * Every send, bind and bindSafe request body gets these entries, and a "security" value of "1"
	 * turns on the follow-up alert.
	 */
	HashMap<String, ?> mParams;

	IDHSDKCallback mDhsdkCallback;

	InputFragment mInputFragment;
	VerifyFragment mVerifyFragment;

	public DHBindingPhoneDialog(HashMap<String, ?> params, IDHSDKCallback dhsdkCallback) {
		// Back presses and outside taps don't dismiss the dialog; only the close icon, a third
		// rejected code or a successful bind call dismiss.
		setCancelable(false);
		mParams = params;
		mDhsdkCallback = dhsdkCallback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//防止屏幕旋转时data重新走生命周期 
        setRetainInstance(true);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A plain Dialog; onCreateView removes the title and sets the background on its window.
		return new Dialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Dialog dialog = getDialog();

		final Activity activity = getActivity();
		View view = inflater.inflate(DHResourceUtils.getLayout("dhsdk_binding_phone_dialog", activity), null, false);

		Window window = dialog.getWindow();
		// This has to happen before the content view is set, which DialogFragment does with the
		// returned view after onCreateView.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_shape", activity));
		// When dh_nologo is "true" the icon view is shown, otherwise the logo view; the other view
		// keeps whatever visibility the layout gives it.
		boolean mNoLogo = CacheManager.getString("dh_nologo").equals("true") ? true : false; 
		view.findViewById(DHResourceUtils.getId(mNoLogo ? "dhsdk_binding_icon" : "dhsdk_binding_logo", activity)).setVisibility(View.VISIBLE);

		// Both steps replace each other in this single container through the child fragment
		// manager.
		final int containerId = DHResourceUtils.getId("dhsdk_binding_framelayout", activity);

		final ImageView mBackView = view.findViewById(DHResourceUtils.getId("dhsdk_binding_icon_back", activity));
		final ImageView mCloseView = view.findViewById(DHResourceUtils.getId("dhsdk_binding_icon_close", activity));
		
		// Each failure path in this listener calls mInputFragment.onAgain to re-enable the Next
		// button that NextClickListener disabled before calling onNext.
		mInputFragment = InputFragment.newInstance(new OnInputListener() {
			@Override
			public void onNext(final String phone) {
				DHBindingPhone.captcha(activity, new DHBindingPhone.Callback() {
					@Override
					public void onSuccess() {
						/* ------ 同一手机号在60秒内不重复发送验证码 ------ */
						String record = VerifyFragment.record;
						// record and send are the number and time of the last verify step, set in
						// VerifyFragment.onCreate and on resend. For example, retrying the same
						// number 30000 ms later gives 30000 < 60000, so the request is refused.
						if(phone.equals(record)) {
							long send = VerifyFragment.send;
							if(System.currentTimeMillis() - send < 60000) {
								DHUIHelper.ShowToast(activity, "操作频繁，稍后再试");
								mInputFragment.onAgain();
								return;
							}
						}
						
						JSONObject json = new JSONObject();
						try {
							json.put("mobile", phone);
							// putOpt skips null values, and an mParams entry keyed "mobile"
							// replaces the phone put above.
							for (Map.Entry<String, ?> entry : mParams.entrySet()) {
								json.putOpt(entry.getKey(), entry.getValue());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						DHBindingPhone.send(activity, json, new IDHSDKCallback() {
							@Override
							public void onDHSDKResult(int requestCode, int resultCode, String msg) {
								Log.d("BindingPhone: send msg="+msg);
								// A request can fail in two ways: a nonzero resultCode, or a zero
								// code whose JSON reply lacks success "1", in which case its info
								// text is shown.
								if(resultCode!=0) {
									DHUIHelper.ShowToast(activity, msg);
									mInputFragment.onAgain();
								} else {
									JSONObject data;
									try {
										data = new JSONObject(msg);
									} catch (JSONException e1) {
										// An unparsable reply only re-enables Next and shows no
										// toast.
										mInputFragment.onAgain();
										return;
									}
									if(!data.optString("success").equals("1")) {
										msg = data.optString("info");
										DHUIHelper.ShowToast(activity, msg);
										mInputFragment.onAgain();
									} else {
										// The fields times and state last as long as this
										// listener. times counts rejected codes, and state is 1
										// while a resend request is waiting for its reply.
										mVerifyFragment = VerifyFragment.newInstance(phone, new OnVerifyListener() {
											int times = 0;
											int state = 0;
											@Override
											public void onSend() {
												// A second resend while one is pending only shows a
												// toast and returns.
												if(state==1) {
													DHUIHelper.ShowToast(activity, "稍后片刻");
													return;
												} else {
													state = 1;
												}
												
												JSONObject json = new JSONObject();
												try {
													json.put("mobile", phone);
													for (Map.Entry<String, ?> entry : mParams.entrySet()) {
														json.putOpt(entry.getKey(), entry.getValue());
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												DHBindingPhone.send(activity, json, new IDHSDKCallback() {
													@Override
													public void onDHSDKResult(int requestCode, int resultCode, String msg) {
														// Reset before any branch, so a failed or unparsable
														// reply still allows the next resend.
														state = 0;
														Log.d("BindingPhone: send msg="+msg);
														if(resultCode!=0) {
															DHUIHelper.ShowToast(activity, "重发验证码失败");
														} else {
															JSONObject data;
															try {
																data = new JSONObject(msg);
															} catch (JSONException e1) {
																return;
															}
															if(data.optString("success").equals("1")) {
																DHUIHelper.ShowToast(activity, "重发成功");
															} else {
																msg = data.optString("info");
																DHUIHelper.ShowToast(activity, msg);
															}
														}
													}
												});
											}
											@Override
											public void onVerify(String code) {
												// Verification is refused while a resend is
												// outstanding; only onSend sets state to 1.
												if(state!=0) {
													DHUIHelper.ShowToast(activity, "验证中");
													return;
												}

												JSONObject json = new JSONObject();
												try {
													json.put("code", code);
													json.put("mobile", phone);
													for (Map.Entry<String, ?> entry : mParams.entrySet()) {
														json.putOpt(entry.getKey(), entry.getValue());
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												DHBindingPhone.bind(activity, json, new IDHSDKCallback() {
													@Override
													public void onDHSDKResult(int requestCode, int resultCode, final String msg) {
														state = 0;
														Log.d("BindingPhone: verify msg="+msg);
														if(resultCode!=0) {
															DHUIHelper.ShowToast(activity, "绑定手机号失败");
															mVerifyFragment.onAgain();
														} else {
															JSONObject data;
															try {
																data = new JSONObject(msg);
															} catch (JSONException e1) {
																mVerifyFragment.onAgain();
																return;
															}
															if(!data.optString("success").equals("1")) {
																// Each rejected code counts. On the third rejection
																// times is 3, the check times<3 fails, and the
																// dialog closes and reports result 1.
																times ++;
																mVerifyFragment.onAgain();
																if(times<3) {
																	String s = data.optString("info");
																	DHUIHelper.ShowToast(activity, s);
																} else {
																	String s = "验证码多次输入错误";
																	DHUIHelper.ShowToast(activity, s);
																	dismiss();
																	mDhsdkCallback.onDHSDKResult(DHBindingPhone.REQ_BIND_PHONE, 1, s);
																}
															} else {
																// Clearing the static throttle lets the same number
																// be sent again at once in a later dialog.
																VerifyFragment.send = 0;
																VerifyFragment.record = null;
																dismiss();
																DHUIHelper.ShowToast(activity, "手机号绑定成功");
																// String.valueOf turns a missing key into "null", so
																// the alert only appears when the value's text form
																// is exactly "1".
																String securityValue = String.valueOf(mParams.get("security"));
																if(!securityValue.equals("1")) {
																	mDhsdkCallback.onDHSDKResult(DHBindingPhone.REQ_BIND_PHONE, 0, msg);
																} else {
																	/* ------ 扩充需要提交给服务器的参数 ------ */
																	final JSONObject securityObject = new JSONObject();
																	// The object starts empty and map keys are unique,
																	// so every non-null mParams entry is copied.
																	for (Map.Entry<String, ?> entry : mParams.entrySet()) {
																		String key = entry.getKey();
																		if(!securityObject.has(key)) {
																			try {
																				securityObject.putOpt(key, entry.getValue());
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}
																		}
																	}
																	Log.d("BindingPhone: security start");
																	
																	// One local class handles both alert buttons. Both
																	// paths that close the alert report the earlier bind
																	// reply msg with result 0, not the bindSafe reply.
																	class SecurityClickListener implements DHBindingPhoneAlert.OnAgreeClickListener, DHBindingPhoneAlert.OnCancelClickListener {
																		@Override
																		public void onAgree(final DHBindingPhoneAlert.AlertControl control) {
																			Log.d("BindingPhone: security agree");
																			// Agree is disabled while bindSafe runs and is
																			// re-enabled on any failure, so the user can retry
																			// or cancel.
																			control.agreeEnable(false);
																			DHBindingPhone.bindSafe(activity, securityObject, new IDHSDKCallback() {
																				@Override
																				public void onDHSDKResult(int requestCode, int resultCode, String safeMsg) {
																					Log.d("BindingPhone: secret msg="+safeMsg);
																					// retResult becomes 0 only for resultCode 0 with
																					// success "1". A nonzero code or an unparsable body
																					// leaves it at 1 and shows no toast.
																					int retResult = 1;
																					if(resultCode==0) {
																						try {
																							JSONObject obj = new JSONObject(safeMsg);
																							String success = obj.optString("success");
																							if(success.equals("1")) {
																								retResult = 0;
																								DHUIHelper.ShowToast(activity, "恭喜您，密保手机绑定成功");
																							} else {
																								DHUIHelper.ShowToast(activity, obj.optString("info"));
																							}
																						} catch (JSONException e1) {
																						}
																					}
																					if(retResult!=0) {
																						control.agreeEnable(true);
																					} else {
																						control.closeDialog();
																						mDhsdkCallback.onDHSDKResult(DHBindingPhone.REQ_BIND_PHONE, 0, msg);
																					}
																				}
																			});
																		}
																		@Override
																		public void onCancel(DHBindingPhoneAlert.AlertControl control) {
																			Log.d("BindingPhone: security cancel");
																			control.closeDialog();
																			mDhsdkCallback.onDHSDKResult(DHBindingPhone.REQ_BIND_PHONE, 0, msg);
																		}
																	}
																	SecurityClickListener listener = new SecurityClickListener();
																	DHBindingPhoneAlert alert = new DHBindingPhoneAlert();
																	alert.setTitle("绑定密保手机");
																	alert.setContent("联系手机绑定成功！为了您的账号安全，是否同时绑定为<font color=\"#FF0000\" style=\"font-weight:bold;\">密保手机</font>，密保手机将作为账号找回凭证，请谨慎操作！");
																	alert.setOnAgreeClickListener("绑定", listener);
																	alert.setOnCancelClickListener("取消", listener);
																	// The alert is shown through the activity's fragment
																	// manager because this dialog was already dismissed
																	// above.
																	alert.show(activity.getFragmentManager(), "dialog");
																}
															}
														}
													}
												});
											}
										});
										// The back arrow is visible only while the verify step is
										// shown; its click handler hides it again.
										mBackView.setVisibility(View.VISIBLE);
										getChildFragmentManager().beginTransaction().replace(containerId, mVerifyFragment).commit();
									}
								}
							}
						});
					}
					@Override
					public void onFailure(String msg) {
						// A captcha failure shows its message and re-enables Next.
						DHUIHelper.ShowToast(activity, msg);
						mInputFragment.onAgain();
					}
				});
			}
		});

		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBackView.setVisibility(View.GONE);
				getChildFragmentManager().beginTransaction().replace(containerId, mInputFragment).commit();
				// Next is still disabled from the successful send, so going back has to re-enable
				// it.
				mInputFragment.onAgain();
			}
		});
		mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mDhsdkCallback.onDHSDKResult(DHBindingPhone.REQ_BIND_PHONE, 1, "用户取消绑定");
			}
		});
		// The dialog starts on the input step with the back arrow hidden.
		mBackView.setVisibility(View.GONE);
		getChildFragmentManager().beginTransaction().replace(containerId, mInputFragment).commit();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();

		final Activity activity = getActivity();
		if (dialog != null) {
			final Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams wl = window.getAttributes();
			// The width is fixed at 330 dp converted to pixels, and the height wraps the content.
			wl.width = ScreenUtil.dp2px(activity,330);
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(wl);
		}
	}

	public interface OnInputListener {
		public void onNext(String phone);
	}

	/**
	 * The phone entry step. Its fields are package-visible so the separate watcher and listener
	 * classes can read and toggle them.
	 */
	public static class InputFragment extends Fragment {

		OnInputListener mOnInputListener;

		EditText mEditText;

		Button mButton;
		ImageButton mImageButton;

		public static InputFragment newInstance(OnInputListener listener) {
			InputFragment f = new InputFragment();
			f.mOnInputListener = listener;
			return f;
		}
		
		/**
		 * mButton is null until onCreateView runs, so calling this earlier does nothing.
		 */
		public void onAgain() {
			if(mButton!=null) {
				mButton.setEnabled(true);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final Activity activity = getActivity();
			View view = inflater.inflate(DHResourceUtils.getLayout("dhsdk_binding_phone_input_dialog", activity), container, false);

			mEditText = view.findViewById(DHResourceUtils.getId("dhsdk_view_binding_edittext_phone", activity));
			mButton = view.findViewById(DHResourceUtils.getId("dhsdk_view_binding_edittext_next", activity));
			mImageButton = view.findViewById(DHResourceUtils.getId("dhsdk_view_binding_edittext_clear", activity));

			// Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. A
			// number starting with 12 fails.
			final Pattern pattern = Pattern.compile("^1[3-9]\\d{9}$");
			// The watcher and the click listener share one Pattern: the watcher enables Next on a
			// match, and the listener checks again before submitting.
			mEditText.addTextChangedListener(new PhoneTextWatcher(this, pattern));
			// Next stays disabled until the watcher sees a valid number.
			mButton.setEnabled(false);
			mButton.setOnClickListener(new NextClickListener(this, pattern));
			mImageButton.setOnClickListener(new ClearClickListener(this));

			return view;
		}

	}

	public interface OnVerifyListener {
		public void onSend();
		public void onVerify(String code);
	}

	/**
	 * The code entry step. Six TextViews display the hidden EditText's content, and static fields
	 * hold the countdown and throttle state that every instance shares.
	 */
	public static class VerifyFragment extends Fragment {

		OnVerifyListener mOnVerifyListener;

		String mobile;

		/**
		 * Seconds left before a resend is allowed, set to 60 by onCreate and ResendClickListener
		 * and decremented by TimeRunnable.
		 */
		static int time = 0;

		/**
		 * Time in milliseconds of the last send for record. It is reset to 0 when the countdown
		 * ends or a bind succeeds, and the 60000 ms check on the input step reads it.
		 */
		static long send = 0;
		
		/**
		 * Number of the last verify step opened, cleared to null after a successful bind.
		 */
		static String record = null;
		
		EditText mEditText;

		TextView mTimeView;

		TextView[] mTextViews;

		private final Handler mHandler = new Handler();
		private final Runnable mRunnable = new TimeRunnable(this);

		/**
		 * Removing any pending tick first keeps a single countdown chain running. At 0 the label
		 * becomes a clickable resend button and send is reset; otherwise it shows the seconds and
		 * schedules the next tick in 1000 ms. From 60 it takes 60 ticks to reach 0.
		 */
		final void changeTimeView() {
			mHandler.removeCallbacks(mRunnable);
			if (time <= 0) {
				send = 0;
				mTimeView.setClickable(true);
				mTimeView.setText("点击重发");
				mTimeView.setBackgroundResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_btn", getActivity()));
			} else {
				mTimeView.setBackgroundResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_nor", getActivity()));
				mTimeView.setText(time + "秒后重发");
				mHandler.postDelayed(mRunnable, 1000);
			}
		}

		/**
		 * The number goes into the arguments and onCreate reads it back. The listener is a plain
		 * field and is not stored in the Bundle.
		 */
		public static VerifyFragment newInstance(String mobile, OnVerifyListener listener) {
			VerifyFragment f = new VerifyFragment();

			Bundle args = new Bundle();
			args.putString("mobile", mobile);
			f.setArguments(args);

			f.mOnVerifyListener = listener;

			return f;
		}
		
		/**
		 * Clears the typed code and all six boxes and reopens the keyboard for a new try. It does
		 * nothing before the view exists.
		 */
		public void onAgain() {
			if(mEditText!=null) {
				mEditText.setText("");
				onKeybroad(true);
				
				Activity activity = getActivity();
				for (int i = 0; i < mTextViews.length; i++) {
					mTextViews[i].setText("");
					mTextViews[i].setBackgroundResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_nor", activity));
				}
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Each new verify step restarts the 60-second countdown and stamps send and record for
			// the input step's repeat check.
			time = 60;
			send = System.currentTimeMillis();
			record = getArguments().getString("mobile");
			mobile = record;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final Activity activity = getActivity();
			View view = inflater.inflate(DHResourceUtils.getLayout("dhsdk_binding_phone_verify_dialog", activity), container, false);

			TextView mobileView = view.findViewById(DHResourceUtils.getId("dhsdk_binding_phone_num", activity));
			mobileView.setText(mobile);

			// Six boxes, matching the length 6 that CodeTextWatcher treats as a complete code.
			mTextViews = new TextView[6];
			for (int i = 0; i < mTextViews.length; i++) {
				mTextViews[i] = view.findViewById(DHResourceUtils.getId("dhsdk_view_edittext_code_" + i, activity));
			}

			mEditText = view.findViewById(DHResourceUtils.getId("dhsdk_view_edittext_code_input", activity));
			mEditText.addTextChangedListener(new CodeTextWatcher(this, activity));
			view.findViewById(DHResourceUtils.getId("dhsdk_view_edittext_code", activity)).setOnClickListener(new KeyboardClickListener(this));

			mTimeView = view.findViewById(DHResourceUtils.getId("dhsdk_binding_phone_time", activity));
			// Resend stays unclickable until changeTimeView reaches 0.
			mTimeView.setClickable(false);
			mTimeView.setOnClickListener(new ResendClickListener(this));

			return view;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops pending ticks so TimeRunnable does not keep redrawing after the fragment is
			// destroyed.
			mHandler.removeCallbacks(mRunnable);
		}

		/**
		 * Focuses the code field and shows the keyboard, or hides it using the field's window
		 * token. Nothing happens before onCreateView sets mEditText.
		 */
		public void onKeybroad(boolean show) {
			if(mEditText!=null) {
				if(show) {
					mEditText.requestFocus();
				}
			
				InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					if(show) {
						imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
					} else {
						imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					}
				}
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			// Restarting the tick chain here resumes the countdown from the current static time
			// whenever the fragment comes back to the front.
			onKeybroad(true);
			changeTimeView();
		}

	}

}
