package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Shumei anti-fraud SDK (a vendor SDK, not on a public registry): create gives
 * the device an id derived from its Android id and the organization; nothing is collected or
 * sent.
 */
public class SmAntiFraud {
    private static String deviceId;

    public static void create(Context context, SmOption option) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = "SM" + UUID.nameUUIDFromBytes((androidId + "|" + option.organization)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** The device id, or null before create. */
    public static String getDeviceId() {
        return deviceId;
    }

    public static class SmOption {
        private String organization;

        /** The stand-in collects nothing, so what is left out changes nothing. */
        public void setNotCollect(Set<String> notCollect) {
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        /** The channel goes with what is sent; the stand-in sends nothing. */
        public void setChannel(String channel) {
        }
    }
}
