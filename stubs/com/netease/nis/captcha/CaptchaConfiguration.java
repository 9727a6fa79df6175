package com.netease.nis.captcha;

import android.content.Context;

/**
 * Stand-in for the NetEase captcha service (a vendor SDK not on a public registry): the check's
 * settings.
 */
public class CaptchaConfiguration {
    final Context context;
    final String captchaId;
    final CaptchaListener listener;

    public enum ModeType {
        MODE_INTELLIGENT_NO_SENSE
    }

    private CaptchaConfiguration(Builder builder, Context context) {
        this.context = context;
        this.captchaId = builder.captchaId;
        this.listener = builder.listener;
    }

    public static class Builder {
        private String captchaId;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder mode(ModeType mode) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
