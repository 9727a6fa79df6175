/*
 * Shows a short waiting dialog that names the platform being signed in with, along with a frame
 * animation and a two-second countdown that closes it. A button lets the user ask for a change
 * before the countdown ends. newInstance puts the type in the arguments, and onCreateView builds
 * the views and the timer. onViewStateRestored then starts the timer and the animation.
 * onDestroyView stops them and tells the callback the dialog has gone.
 */
package com.dh.platform.widget;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;

public class SignInHistoryDialog extends DHPlatformBaseDialog {
	private AnimationDrawable loadingAnimation;
	private CountDownTimer countDownTimer;
	/**
	 * Keeps the timer from being started twice or cancelled when it never started; it is read and
	 * written only inside the synchronized start and stop methods.
	 */
	private boolean timerStarted = false;
	private SignInCallback callback;
	/**
	 * Stays -2 unless the arguments hold "historytype".
	 */
	private int historyType = -2;

	public interface SignInCallback extends DHPlatformBaseDialog.DialogController {
		void onChangeRequested();
	}

	/**
	 * Calls the callback first, so the change request reaches it before the dialog is dismissed.
	 */
	private void dismissWithCallback() {
		if (callback != null) {
			callback.onChangeRequested();
		}
		dismissDialog();
	}

	/**
	 * Start and stop both check state before acting, so a repeated call has no extra effect; after
	 * onDestroyView nulls the fields, both do nothing.
	 */
	private synchronized void startAnimations() {
		if (countDownTimer != null) {
			if (!timerStarted) {
				countDownTimer.start();
				timerStarted = true;
			}
		}
		if (loadingAnimation != null) {
			if (!loadingAnimation.isRunning()) {
				loadingAnimation.start();
			}
		}
	}

	private synchronized void stopAnimations() {
		if (countDownTimer != null) {
			if (timerStarted) {
				countDownTimer.cancel();
				timerStarted = false;
			}
		}
		if (loadingAnimation != null) {
			if (loadingAnimation.isRunning()) {
				loadingAnimation.stop();
			}
		}
	}

	private void bindPlatformName(TextView textView) {
		String str = DHSPUtils.getInstance(getActivity()).getString("platform_name", "");
		// Two known platform keys are replaced with display names; any other value, including the
		// empty default, is shown as stored.
		if (str.equals("dianhun")) {
			str = "星游";
		}
		if (str.equals("wechat")) {
			str = "微信";
		}
		// Names longer than 10 characters keep their first 11 characters plus "...", so a
		// 12-character name becomes 11 characters and the ellipsis.
		if (str.length() > 10) {
			str = str.substring(0, 10 + 1) + "...";
		}
		// The name goes into a formatted string resource that is rendered through Html.fromHtml,
		// so the resource text can style it.
		textView.setText(Html.fromHtml(getString(DHResourceUtils.getStringId("dh_sigin_history_logining", getActivity()), str)));
	}

	public static SignInHistoryDialog newInstance(int historyType) {
		SignInHistoryDialog dialog = new SignInHistoryDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("historytype", historyType);
		dialog.setArguments(bundle);
		return dialog;
	}

	public void setCallback(SignInCallback callback) {
		this.callback = callback;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle arg = getArguments();
		if (arg != null) {
			historyType = arg.getInt("historytype", -2);
		}
		View rootView = super.onCreateView(inflater, container, false, "dh_signin_history_dialog");

		ImageView imageView = (ImageView) DHUIHelper.findViewById(rootView, "dh_signin_waiting", mCtx);
		imageView.setBackgroundResource(DHResourceUtils.getDrawable("dh_waiting", mCtx));

		// The background was just set to the frame drawable, and the cast relies on that resource
		// being an animation list; it is started later in startAnimations.
		loadingAnimation = (AnimationDrawable) imageView.getBackground();

		TextView tv = (TextView) DHUIHelper.findViewById(rootView, "dh_signin_name", mCtx);
		bindPlatformName(tv);

		final Button btn = (Button) DHUIHelper.findViewById(rootView, "dh_signin_change", mCtx);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the timer first means onFinish cannot also dismiss after the click.
				stopAnimations();
				dismissWithCallback();
			}
		});

		// Runs 2000 ms with a tick every 1000 ms. It is created here but started only in
		// onViewStateRestored, so the two seconds count from then.
		countDownTimer = new CountDownTimer(2000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division: 1999 ms left logs 1.
				Log.v("onTick:  " + (millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				// Disables the button so a late tap cannot request a change while the dialog
				// closes.
				btn.setEnabled(false);
				Log.v("onFinish");
				dismissDialog();
			}
		};
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Stops before super and before the fields are nulled, so the timer cannot reach onFinish
		// on a destroyed view.
		stopAnimations();

		super.onDestroyView();
		countDownTimer = null;
		loadingAnimation = null;

		if (callback != null) {
			// The callback hears of every view destruction, whether it comes from the button, the
			// countdown or anything else.
			callback.dismiss();
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Activity activity = getActivity();
		if (activity != null) {
			// Starting here instead of in onCreateView means the timer runs only once the view
			// exists and an activity is attached.
			startAnimations();
		}
	}

}
