/*
 * Maps channel and payment names to numeric ids and back. Shared string constants name each
 * channel. Two nested classes each keep their own numbering: ChannelCode for login channels and
 * PayType for payment types. A channel name is turned into an id by a chain of equals checks, with
 * -2 (NULL) for anything unknown, and an id is turned back into a name by a switch. The two ways
 * back differ: ChannelCode gives "" for an unknown id, while PayType falls back to "google". The
 * annotations only mark which strings a parameter expects.
 */
package com.dh.platform.channel;

import com.dh.logsdk.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ChannelConstants
{
    /**
     * Lowercase names shared by both mappings; a name that one class does not map becomes NULL in
     * that class.
     */
    public static final String ALL           = "all";
    public static final String GOOGLE        = "google";
    public static final String FACEBOOK      = "facebook";
    public static final String NAVER         = "naver";
    public static final String ESOUL         = "esoul";
    public static final String MOL           = "mol";
    public static final String HUAWEI_OVERSEA= "huaweioversea";
    public static final String ONESTORE      = "onestore";
    public static final String MYCARD        = "mycard";
    public static final String KICK9         = "kick9";
    public static final String BLUEPAY       = "bluepay";
    public static final String UCOC          = "ucoc";
    public static final String SAMSUNGOC     = "samsungoc";
    public static final String JCODE         = "jcode";
    public static final String AMAZON        = "amazon";
    public static final String TAPPAY        = "tappay";
    public static final String BLUESTACKS    = "bluestacks";
    public static final String GUEST         = "guest";
    public static final String HUAWEI        = "huawei";
    public static final String EPAY          = "epay";
    public static final String TWITTER       = "twitter";

    /**
     * Key names for the platform name and type values.
     */
    public static final String PLATFORM_NAME_KEY = "platform_name";
    public static final String PLATFORM_TYPE_KEY = "platform_type";

    /**
     * Source-only markers; the compiler does no checking, so any string may still be passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelDef
    {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PayTypeDef
    {
    }

    /**
     * Login channel ids; the values skip 3, and they do not line up with PayType ids (HUAWEI here
     * is 4, which is ONESTORE in PayType).
     */
    public static class ChannelCode
    {

        /**
         * Set before the constants are read, but GUEST is a compile-time constant, so the default
         * id is -1 and getChannel() gives "guest".
         */
        private int channelId = GUEST;
        public static final int NULL      = -2 ;
        public static final int GUEST     = -1;
        public static final int ALL       = 0;
        public static final int GOOGLE    = 1;
        public static final int FACEBOOK  = 2 ;
        public static final int HUAWEI    = 4 ;
        public static final int NAVER     = 5 ;
        public static final int ESOUL     = 6 ;
        public static final int KICK9     = 7 ;
        public static final int JCODE     = 8 ;
        public static final int TWITTER   = 9 ;

        public ChannelCode()
        {
        }

        public ChannelCode(int channelId)
        {
            this.channelId = channelId;
        }

        /**
         * Uses no instance state. The constant's equals is called on the argument, so null matches
         * nothing and gives NULL (-2): "naver" gives 5, and "mol" gives -2 because it is a payment
         * name only.
         */
        public int channelIdOf(@ChannelDef String channel)
        {
            return ChannelConstants.ALL.equals(channel) ? ALL
                    : ChannelConstants.GOOGLE.equals(channel) ? GOOGLE
                    : ChannelConstants.FACEBOOK.equals(channel) ? FACEBOOK
                    : ChannelConstants.NAVER.equals(channel) ? NAVER
                    : ChannelConstants.ESOUL.equals(channel) ? ESOUL
                    : ChannelConstants.KICK9.equals(channel) ? KICK9
                    : ChannelConstants.JCODE.equals(channel) ? JCODE
                    : ChannelConstants.TWITTER.equals(channel) ? TWITTER
                    : ChannelConstants.GUEST.equals(channel) ? GUEST
                    : ChannelConstants.HUAWEI.equals(channel) ? HUAWEI
					: NULL;
        }


        public String getChannel()
        {

            // The reverse of channelIdOf for the ten mapped ids.
            switch(channelId)
            {
                case ALL:
                    return ChannelConstants.ALL;
                case GOOGLE:
                    return ChannelConstants.GOOGLE;
                case FACEBOOK:
                    return ChannelConstants.FACEBOOK;
                case NAVER:
                    return ChannelConstants.NAVER;
                case ESOUL:
                    return ChannelConstants.ESOUL;
                case KICK9:
                    return ChannelConstants.KICK9;
                case JCODE:
                    return ChannelConstants.JCODE;
                case TWITTER:
                    return ChannelConstants.TWITTER;
                case GUEST:
                    return ChannelConstants.GUEST;
                case HUAWEI:
                    return ChannelConstants.HUAWEI;
            }

            // Any unmapped id, NULL (-2) or 3 for example, gives an empty string rather than a
            // name.
            return "";
         }
    }
    /**
     * Payment type ids; each name maps to its own id, so every id maps back to its name.
     */
    public static class PayType
    {
        /**
         * With the default constructor, getChannel() gives "google".
         */
        private int payTypeId = GOOGLE;
        public static final int NULL              = -2;
        public static final int ALL               = 0;
        public static final int GOOGLE            = 1;
        public static final int MOL               = 2;
        public static final int HUAWEI_OVERSEA    = 3;
        public static final int ONESTORE          = 4;
        public static final int NAVER             = 5;
        public static final int ESOUL             = 6;
        public static final int MYCARD            = 7;
        public static final int BLUEPAY           = 8;
        public static final int UCOC              = 9;
        public static final int SAMSUNGOC         = 10;
        public static final int AMAZON            = 11;
        public static final int EPAY              = 12;
        public static final int TAPPAY            = 13;
        public static final int BLUESTACKS        = 14;

        public PayType()
        {
        }

        public PayType(int payTypeId)
        {
            this.payTypeId = payTypeId;
        }

        public String getChannel()
        {
            // Logs the id before mapping and the name after, so both appear in the debug log.
            Log.d("payType:" + payTypeId);

            String payType ="";
            switch(payTypeId)
            {
                case GOOGLE:
                    payType =  ChannelConstants.GOOGLE;
                    break;
                case ALL:
                    payType =  ChannelConstants.ALL;
                    break;
                case MOL:
                    payType = ChannelConstants.MOL;
                    break;
                case HUAWEI_OVERSEA:
                    payType = ChannelConstants.HUAWEI_OVERSEA;
                    break;
                case ONESTORE:
                    payType = ChannelConstants.ONESTORE;
                    break;
                case MYCARD:
                    payType = ChannelConstants.MYCARD;
                    break;
                case NAVER:
                    payType = ChannelConstants.NAVER;
                    break;
                case ESOUL:
                    payType = ChannelConstants.ESOUL;
                    break;
                case BLUEPAY:
                    payType = ChannelConstants.BLUEPAY;
                    break;
                case UCOC:
                    payType = ChannelConstants.UCOC;
                    break;
                case SAMSUNGOC:
                    payType = ChannelConstants.SAMSUNGOC;
                    break;
                case AMAZON:
                    payType = ChannelConstants.AMAZON;
                    break;
                case EPAY:
                    payType = ChannelConstants.EPAY;
                    break;
                case TAPPAY:
                    payType = ChannelConstants.TAPPAY;
                    break;
                case BLUESTACKS:
                    payType = ChannelConstants.BLUESTACKS;
                    break;
                default:
                    // Unmapped ids, NULL (-2) included, become "google": new
                    // PayType(payTypeIdOf("facebook")) gives -2 and then "google", not "".
                    payType =  ChannelConstants.GOOGLE;
                    break;

            }
            Log.d("payType:" + payType);

            return payType;
        }

        /**
         * Matches only the payment names; login-only names such as "guest", "facebook", "huawei"
         * or "twitter", and null, give NULL (-2).
         */
        public int payTypeIdOf(@PayTypeDef String channel)
        {
            return ChannelConstants.ALL.equals(channel) ? ALL
                    : ChannelConstants.GOOGLE.equals(channel) ? GOOGLE
                    : ChannelConstants.MOL.equals(channel) ? MOL
                    : ChannelConstants.HUAWEI_OVERSEA.equals(channel) ? HUAWEI_OVERSEA
                    : ChannelConstants.ONESTORE.equals(channel) ? ONESTORE
                    : ChannelConstants.NAVER.equals(channel) ? NAVER
                    : ChannelConstants.ESOUL.equals(channel) ? ESOUL
                    : ChannelConstants.MYCARD.equals(channel) ? MYCARD
                    : ChannelConstants.BLUEPAY.equals(channel) ? BLUEPAY
                    : ChannelConstants.UCOC.equals(channel) ? UCOC
                    : ChannelConstants.SAMSUNGOC.equals(channel) ? SAMSUNGOC
                    : ChannelConstants.AMAZON.equals(channel) ? AMAZON
                    : ChannelConstants.EPAY.equals(channel) ? EPAY
                    : ChannelConstants.TAPPAY.equals(channel) ? TAPPAY
                    : ChannelConstants.BLUESTACKS.equals(channel) ? BLUESTACKS
                    : NULL;
        }
    }
}
