/*
 * Builds a compound view that inflates a layout holding a checkbox row and an agreement text, and
 * turns HTML links in that text into in-app clickable spans. setText parses the HTML and swaps
 * each URLSpan for a ClickableSpan that passes the URL to the link listener instead of opening it.
 * It also installs LinkMovementMethod so taps reach those spans. Tapping the checkbox row toggles
 * the checkbox, and each state change is reported to the message listener: onSuccess(0, "") when
 * checked, onFail("") when unchecked. Both listeners are read at tap time and the link colour at
 * draw time, so they may be set after setText.
 */
package com.dh.platform.widget.splash;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

public class AgreementTextView extends LinearLayout {
    private Context mContext;
    private CheckBox dh_ql_cb;
    private TextView dh_ql_tv_agreement;
    /**
     * Link colour override. 0 means unset, so the orange default applies; a fully transparent
     * colour parses to 0 and is also treated as unset.
     */
    private int textColor = 0;

    private OnLinkClickedleListener onLinkClickedleListener;

    private NoticeDialog.MessageListener messageListener;
    private View view;

    public interface OnLinkClickedleListener {
        void onLinkClicked(String url);
    }

    public AgreementTextView(Context context) {
        super(context);
        init(context, null);
    }

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AgreementTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    /**
     * Parses content with Html.fromHtml into a mutable copy and rewrites every URLSpan across its
     * whole length. Text without links is returned as plain styled text.
     */
    private CharSequence getClickableHtml(String content) {
        final Spanned spannedHtml = Html.fromHtml(content);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        Log.d(clickableHtmlBuilder.toString());
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated without a parent and then added with MATCH_PARENT params, so the
        // layout root's own size params are not applied.
        view = LayoutInflater.from(context).inflate(DHResourceUtils.getLayout("dh_view_agreement", context), null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
        mContext = context;
        // The whole dh_ql_cb_l row toggles the state. Field initialisers run before the
        // constructor body calls init, so onClickListener is already non-null here.
        view.findViewById(DHResourceUtils.getId("dh_ql_cb_l", mContext)).setOnClickListener(onClickListener);
        dh_ql_tv_agreement = view.findViewById(DHResourceUtils.getId("dh_ql_tv_agreement", mContext));
        dh_ql_cb = view.findViewById(DHResourceUtils.getId("dh_ql_cb", mContext));
        // Fires for both taps and programmatic setChecked calls, but only when the state actually
        // changes.
        dh_ql_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("check:" + isChecked);
                if (isChecked) {
                    if (messageListener != null) {
                        messageListener.onSuccess(0, "");
                    }
                } else {
                    if (messageListener != null) {
                        messageListener.onFail("");
                    }
                }
            }
        });

    }

    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        // Copying start, end and flags places the new span on exactly the link's text range with
        // the same span behaviour.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Log.d("URL-click:" + urlSpan.getURL());
                if (onLinkClickedleListener != null) {
                    onLinkClickedleListener.onLinkClicked(urlSpan.getURL());
                }
            }

            public void updateDrawState(TextPaint ds) {// 重新此方法可以修改字体颜色
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#f68900"));
                // A non-zero textColor from setClickTextColor overrides the orange default set
                // just above.
                if (textColor != 0) {
                    ds.setColor(textColor);
                }
                ds.setUnderlineText(false);// 去掉下划线
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
        // A tap runs the first link span of the range: without this the URLSpan would open a browser.
        clickableHtmlBuilder.removeSpan(urlSpan);
    }

    /**
     * Hides the whole row, including its tap target. isChecked still reports the hidden checkbox's
     * state.
     */
    public void hideCheckBox() {
        (view.findViewById(DHResourceUtils.getId("dh_ql_cb_l", mContext))).setVisibility(GONE);
    }

    public boolean isChecked() {
        Log.d("isChecked:" + dh_ql_cb.isChecked());
        return dh_ql_cb.isChecked();
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == DHResourceUtils.getId("dh_ql_cb_l", mContext)) {
                // Toggling through setChecked makes the listener set in init fire and report to
                // messageListener.
                dh_ql_cb.setChecked(!dh_ql_cb.isChecked());
            }
        }
    };

    /**
     * Color.parseColor throws IllegalArgumentException on an unparseable string. The stored value
     * is read whenever link spans are drawn.
     */
    public void setClickTextColor(String textColor) {
        this.textColor = Color.parseColor(textColor);
    }

    public void setMessageListener(NoticeDialog.MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setOnLinkClickedleListener(OnLinkClickedleListener onLinkClickedleListener) {
        this.onLinkClickedleListener = onLinkClickedleListener;
    }

    /**
     * ClickableSpan.onClick only receives taps when the TextView has a LinkMovementMethod; without
     * it the links would render but not respond.
     */
    public void setText(String content) {
        dh_ql_tv_agreement.setText(getClickableHtml(content));
        dh_ql_tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTextColor(String textColor) {
        if(dh_ql_tv_agreement != null){
            dh_ql_tv_agreement.setTextColor(Color.parseColor(textColor));
        }
    }

    /**
     * setTextSize(int) uses the TextView default unit, scaled pixels.
     */
    public void setTextSize(int textSize) {
        if(dh_ql_tv_agreement != null){
            dh_ql_tv_agreement.setTextSize(textSize);
        }
    }

    public void showCheckBox() {
        (view.findViewById(DHResourceUtils.getId("dh_ql_cb_l", mContext))).setVisibility(VISIBLE);
    }
}
