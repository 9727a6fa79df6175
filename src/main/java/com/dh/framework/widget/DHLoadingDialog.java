/*
 * A loading dialog with no title, a transparent background and no way to cancel it by touch or
 * back, showing a spinner above one line of centered white text. The constructor keeps the context
 * only through a weak reference and builds the views later on the Activity's UI thread, or by
 * posting to DHFramework.MAINLOOP_HANDLER when the context is not an Activity. showDialog,
 * dismissDialog and setTipsText send their work down the same two routes, so view changes happen
 * on that thread rather than the caller's.
 */
package com.dh.framework.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

import java.lang.ref.WeakReference;

public class DHLoadingDialog extends Dialog {
  /**
   * Weak so that the dialog does not keep the Activity reachable on its own; every method reads it
   * again and must cope with a null result.
   */
  private WeakReference<Context> contextRef;
  private TextView tipsView;
  private ProgressBar progressBar;
  
  public DHLoadingDialog(Context context) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    contextRef = new WeakReference<Context>(context);
    // Read back at once and held as a final local so the posted Runnable can capture it;
    // initContentView does nothing if it is null.
    final Context context2 = contextRef.get();
    if (context2 instanceof Activity) {
      ((Activity) context2).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          initContentView(context2);
        }
      });
    } else {
      DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
        @Override
        public void run() {
          initContentView(context2);
        }
      });
    }
  }

  /**
   * Activity.isDestroyed exists only from API 17, so lint is silenced for this call. The isShowing
   * check stops a second show call when showDialog is posted twice, and a context that is not an
   * Activity never shows the dialog.
   */
  @SuppressLint("NewApi")
  private synchronized void showWhenActive() {
    Context context = contextRef.get();
    if (context != null && context instanceof Activity && !((Activity) context).isFinishing()
        && !((Activity) context).isDestroyed() && !isShowing()) {
      show();
    }
  }
  
  /**
   * Runs after the constructor returns, because it is posted, so tipsView and progressBar stay
   * null until it has run.
   */
  private void initContentView(Context context) {
    if (context != null) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setLayoutParams(params);
      progressBar = new ProgressBar(context);
      progressBar.getIndeterminateDrawable().setColorFilter(
          0xFF009688, android.graphics.PorterDuff.Mode.MULTIPLY);
      ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          dip2px(context,36.0f));
      layout.addView(progressBar, progressParams);
      tipsView = new TextView(context);
      tipsView.setGravity(Gravity.CENTER);
      tipsView.setTextSize(14.0f);
      tipsView.setTextColor(Color.WHITE);
      tipsView.setText("");
      LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
          dip2px(context,350.0f),LinearLayout.LayoutParams.WRAP_CONTENT);
      layout.addView(tipsView,tipsParams);
      // Added as extra content, at full width with wrap-content height, using the same params as
      // the layout itself.
      addContentView(layout, params);
    }
  }
  
  private void dismissInternal() {
    this.dismiss();
  }

  /**
   * Converts dp to pixels rounded to the nearest pixel: 36 dp at density 1.33 gives 47.88 + 0.5 =
   * 48.38, which is truncated to 48.
   */
  public static int dip2px(Context context, float dipValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dipValue * scale + 0.5f);
}
  
  public void dismissDialog() {
    Context context = contextRef.get();
    Log.d("DHLoadingDialog dismiss");
    // isShowing is read on the calling thread before the dismissal is posted, so if a show is
    // still queued and has not yet run, this call does nothing.
    if (context != null && isShowing()) {
      if (context instanceof Activity) {
        Log.i("runOnUiThreadDismiss");
        ((Activity) context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissInternal();
          }
        });
      } else {
        Log.i("handlerDismiss");
        DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
          @Override
          public void run() {
            dismissInternal();
          }
        });
      }
    }
  }
  
  public void setTipsText(final String tipsName) {
    Log.d("DHLoadingDialog setTipsText called," + tipsName);
    // If this is called before the posted initContentView has run, tipsView is still null and the
    // text is only logged and dropped.
    if (contextRef != null && tipsView != null) {
      final Context context = contextRef.get();
      // tipsName is a resource name that is resolved here; an empty result leaves the current text
      // unchanged.
      final String tips = DHResourceUtils.getString(tipsName,context);
      if (!TextUtils.isEmpty(tips)) {
        if (context instanceof Activity) {
          ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              tipsView.setText(tips);
            }
          });
        } else {
          DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
            @Override
            public void run() {
              tipsView.setText(tips);
            }
          });
        }
      }
    } else {
      Log.d("DHLoadingDialog setTipsText null");
    }
  }
  
  
  public void showDialog() {
    Context context = contextRef.get();
    if (context != null) {
      if (context instanceof Activity) {
        Log.i("runOnUiThreadShow");
        ((Activity) context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showWhenActive();
          }
        });
      } else {
        Log.i("handlerShow");
        DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
          @Override
          public void run() {
            showWhenActive();
          }
        });
      }
    }
  }
}
