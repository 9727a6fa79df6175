/*
 * Static string helpers cover UTF-8 conversion between strings, bytes and streams, hex output,
 * regex checks, and price conversion between fen and yuan. They also handle URL encoding and
 * reorder a login-type array so that one given type comes last.
 */
package com.dh.framework.utils;

import android.text.TextUtils;

import com.dh.framework.exception.DHException;
import com.dh.logsdk.log.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DHTextUtils {
    private static final String TAG = "StringUtils";

    public static InputStream String2InpustStream(String str) throws UnsupportedEncodingException {
        ByteArrayInputStream is = new ByteArrayInputStream(str.getBytes("UTF-8"));
        return is;
    }

    public static String byteToHexString(byte[] bytes) {
        // Each byte becomes two lowercase hex digits. Masking with 0xff turns a negative byte such
        // as -96 into 160, giving "a0", so {0x0f, -96} produces "0fa0".
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static String byteToString(byte[] bytes) {
        String result;
        try {
            result = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException:" + e.toString());
            // Falls back to the platform default charset if UTF-8 is reported unsupported.
            result = new String(bytes);
        }
        return result;
    }

    public static boolean equalStr(String str) {
        // Tells whether every character equals the first, e.g. "aaa" gives true and "aab" false;
        // it requires a non-empty string because charAt(0) throws on empty input.
        char character = str.charAt(0);
        for (int i = 0; i < str.length(); i++) {
            if (character != str.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isNum(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // The star would allow an empty match, but the empty check above already returned false,
        // so at least one digit is needed: "123" gives true, "12a" false.
        return value.matches("^[0-9]*$");
    }

    public static boolean isNumAndLetter(String value) {
        // Allows only letters, digits, '@', '.' and '_', with at least one character, e.g.
        // "a.b@c_1" matches.
        return isPattern(value, "^[0-9a-zA-Z@._]+$");
    }

    public static boolean isPattern(String input, String regex) {
        Boolean isMatch = false;
        // The regex is compiled on every call and must match the whole input, not just a part of
        // it.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        if (matcher.matches()) {
            isMatch = true;
        }
        return isMatch;
    }

    public static boolean isUrl(String value) {
        if (isEmpty(value)) {
            return false;
        }
        return value.startsWith("http://") || value.startsWith("https://");
    }

    public static float priceFenToYuan(int amount) {
        // The result equals amount divided by 100: 250 gives 25000, then 25000 / 10000 = 2.5.
        int fen = amount * 100;
        float yuan = Math.round(fen) / 10000f;
        return yuan;
    }

    public static int priceYuanToFen(float yuan) {
        // Rounding absorbs float error, so 2.5 gives 250 and 19.99 gives 1999 even when the float
        // product falls slightly below.
        int fen = Math.round(yuan * 100);
        return fen;
    }

    public static String[] sortDomsticLoginType(String[] loginTypes) {
        return sortTypes(loginTypes, "dianhun");
    }

    public static String[] sortOverseaLoginType(String[] loginTypes) {
        return sortTypes(loginTypes, "esoul");
    }

    private static String[] sortTypes(String[] loginTypes, String loginTypeDesc) {
        if (loginTypes == null || loginTypes.length <= 0) {
            return loginTypes;
        }
        boolean isExist = false;
        for (String loginType : loginTypes) {
            if (loginTypeDesc.equals(loginType)) {
                isExist = true;
            }
        }
        // The other types keep their original order, e.g. {"a", T, "b"} with T as the given type
        // becomes {"a", "b", T}; an input without T is returned unchanged.
        String[] mLoginTypes = new String[loginTypes.length];
        if (isExist) {
            int index = 0;
            for (String loginType : loginTypes) {
                if (!loginTypeDesc.equals(loginType)) {
                    mLoginTypes[index] = loginType;
                    index++;
                }
            }
            // the given type is moved to the last position
            mLoginTypes[loginTypes.length - 1] = loginTypeDesc;
            return mLoginTypes;
        }
        return loginTypes;
    }

    public static byte[] stringToByte(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            new DHException(e).log();
        }
        return str.getBytes();
    }

    public static String toFirstLetterUpperCase(String s) {
        if (s != null && s.length() >= 2) {
            // Locale.ENGLISH keeps the case mapping independent of the device locale; strings
            // shorter than two characters come back as is, so "a" stays "a".
            String first = s.substring(0, 1).toUpperCase(Locale.ENGLISH);
            return first + s.substring(1, s.length());
        }
        return s;
    }

    /**
     * The value as text (null as "null"), URL-encoded as UTF-8 for a query string.
     */
    public static String urlEncode(Object value) {
        String s = String.valueOf(value);
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

}
