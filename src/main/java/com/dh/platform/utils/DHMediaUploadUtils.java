/*
 * Works out the payment amount to report to advertising media for a purchase, and records each
 * reported amount in the SDK log. getMediaUploadPay picks a rule set from cached server
 * configuration. A JSON string under "dh_media_upload_style_2" selects callbackMatchRule2;
 * otherwise callbackMatchRuleOld reads separate cache keys. Both convert the order amount from fen
 * to yuan, scale it, round it and check it against a minimum and maximum. They return "0" when
 * nothing should be reported, or else a string shaped per media type by transferAmount.
 * uploadMediaUploadPay instead asks the server for the value and answers through the callback with
 * code 107.
 */
package com.dh.platform.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHMediaUploadBean;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 媒体打点上报
 *
 */
public class DHMediaUploadUtils {

    /**
     * Used only to choose the unit label written to logs.
     */
    public static final int MEDIA_UPLOAD_UNIT_FEN = 1; // 支付打点单位，分
    public static final int MEDIA_UPLOAD_UNIT_YUAN = 2; // 支付打点单位，元

    /**
     * The media type selects the log prefix, the amount format in transferAmount and the
     * log-system event tag.
     */
    public static final int MEDIA_TYPE_REYUEN = 1; // 热云
    public static final int MEDIA_TYPE_TOUTIAO = 2; // 巨量
    public static final int MEDIA_TYPE_GUANGDIANTONG = 3; //广点通
    public static final int MEDIA_TYPE_KUAISHOU = 4; //快手
    public static final int MEDIA_TYPE_BAIDU =5 ; // 百度


    /**
     * Divides by 100 in float arithmetic, so 648 becomes 6.48.
     */
    private static float priceFenToYuan(int originMoney) {
        return Float.valueOf(originMoney + "") / 100;
    }

    /**
     * 获取相关发送到媒体平台的数据
     */
    public static String getMediaUploadPay(DHMediaUploadBean mediaUpBean) {

        // "0" means nothing is reported; both rule methods return it when they skip or fail.
        String callBackStr = "0";
        String jsonStr2 = CacheManager.getString("dh_media_upload_style_2");
        if (!TextUtils.isEmpty(jsonStr2)) {
            callBackStr = callbackMatchRule2(mediaUpBean, jsonStr2);
        } else {
            callBackStr = callbackMatchRuleOld(mediaUpBean);
        }
        // Only amounts that will actually be reported are written to the log system.
        if (!"0".equals(callBackStr)) {
            //统计 需要上传到日志系统的数据
            uploadToLogSystem(mediaUpBean, callBackStr);
        }
        return callBackStr;
    }

    /**
     * 返回新逻辑返回值；0-不符合上报规则
     */
    private static String callbackMatchRule2(DHMediaUploadBean mediaUpBean, String jsonStr) {
        // An unknown media type gives an empty tag, so the log lines below have no prefix.
        String mediaKeyName = getTagFromType(mediaUpBean.getMediaType());
        String unitName = getUnitFromBean(mediaUpBean);
        String tag = mediaKeyName + "";
        Log.d(tag + jsonStr);
        String callBackStr = "0";
        try {
            JSONObject json = new JSONObject(jsonStr);

            //判断本次是否需要上报
            String media_upload_pay = json.optString("dh_media_upload_pay", "true");
            if ("false".equals(media_upload_pay)) {
                Log.d(tag + "\u672c\u6b21\u652f\u4ed8\u4e0d\u4e0a\u62a5");
                return "0";
            }

            // The discount multiplies the yuan amount; a value that fails to parse leaves it at 1.
            String payScaleStr = json.optString("dh_scale_price_discount", null);
            float payScale = 1;
            if (!TextUtils.isEmpty(payScaleStr)) {
                try {
                    payScale = Float.parseFloat(payScaleStr);
                } catch (Exception e) {
                    Log.e("\u8f6c\u6362payScale\u5f02\u5e38\uff1a" + payScaleStr + "," + e.toString());
                }
            }
            // Config values are in fen. The minimum stays 1 yuan unless the value is above 100
            // fen, so "600" gives 6 while "50" keeps 1. A non-numeric value throws, is caught
            // below, and the method returns "0".
            int min = 1;
            String minStr = json.optString("dh_media_upload_min", null);
            if (!TextUtils.isEmpty(minStr)) {
                int minFen = Integer.parseInt(minStr);
                if (minFen > (1 * 100)) {
                    // 根据单位，转换min
                    min = (int) Math.floor(priceFenToYuan(minFen));
                }
            }

            // Without config the maximum is effectively unbounded; a value of "100000" fen becomes
            // 1000.
            int max = 2147483640;
            String maxStr = json.optString("dh_media_upload_max", null);
            if (!TextUtils.isEmpty(maxStr)) {
                max = Integer.parseInt(maxStr);
                max = (int) Math.floor(priceFenToYuan(max));
            }
            String mode = "floor";
            String modeStr = json.optString("dh_media_upload_mode", null);
            if (!TextUtils.isEmpty(modeStr)) {
                mode = modeStr;
            }

            // With 648 fen and a discount of 0.5 this is 3.24, which floors to 3, and mode "round"
            // also gives 3. A value of 3.5 would floor to 3 but round to 4. Any mode other than
            // "round" floors.
            float payFen = priceFenToYuan(mediaUpBean.getCurrencyAmountFen()) * payScale;

            float currency = (int) Math.floor(payFen);
            //获取结果  取整
            if ("round".equals(mode)) {
                currency = Math.round(payFen);
            }

            // 处理每笔订单金额和每笔适配
            String perOMoney_period = json.optString("dh_media_upload_per_order_value", null);
            if (!TextUtils.isEmpty(perOMoney_period)) {
                String[] strings = perOMoney_period.split("\\|");
                int perOMoney = Integer.parseInt(strings[0]);
                perOMoney = (int) Math.floor(priceFenToYuan(perOMoney));
                if (currency < perOMoney) {
                    int period = Integer.parseInt(strings[1]);
                    String countStr = CacheManager.getString("tmpdh_media_upload_count");
                    if (TextUtils.isEmpty(countStr)) {
                        // 写入
                        CacheManager.put("tmpdh_media_upload_count", "1");
                    } else {
                        int tempCount = Integer.parseInt(countStr);
                        if (tempCount < period) {
                            countStr = tempCount + 1 + "";
                            CacheManager.put("tmpdh_media_upload_count", countStr);
                            return "0"; // 跳过
                        } else {
                            CacheManager.put("tmpdh_media_upload_count", "1");
                            // 设置满足条件
                        }
                    }
                }
            }


            //解析规则
            String force_value = json.optString("dh_media_upload_force_value", null);
            if (!TextUtils.isEmpty(force_value)) {
                String[] forceValueArr = force_value.split("\\|");
                int money = Integer.parseInt(forceValueArr[0]);
                money = (int) Math.floor(priceFenToYuan(money));

                if (currency > money) {
                    currency = money;
                }
            }


            Log.d(tag + "\u6bd4\u4f8b\uff1a" + payScale + ",min\uff1a" + min + unitName
                    + ",max:" + max + unitName + ",mode:" + mode + ",currency:" + currency);
            // Both bounds are inclusive.
            if (currency >= min && currency <= max) {
                callBackStr = transferAmount(currency, mediaUpBean);
                Log.d(tag + "\u6253\u70b9\u652f\u4ed8\u6570\u636e , \u91d1\u989d:" + callBackStr + unitName);
            }
        } catch (Exception e) {
            // Any failure while parsing the rule string, such as a missing period field, ends
            // here, and the method returns "0".
            e.printStackTrace();
            Log.e("callbackMatchRule2 exception:ori:" + jsonStr + "," + e.toString());
        }

        return callBackStr;
    }

    /**
     * 判断条件是否满足
     */
    private static String callbackMatchRuleOld(DHMediaUploadBean mediaUpBean) {
        String mediaKeyName = getTagFromType(mediaUpBean.getMediaType());
        String unitName = getUnitFromBean(mediaUpBean);
        String tag = mediaKeyName + "";
        String callBackStr = "0";

        String media_upload_pay = CacheManager.getString("dh_media_upload_pay");
        if ("false".equals(media_upload_pay)) {
            Log.d(tag + "\u672c\u6b21\u652f\u4ed8\u4e0d\u4e0a\u62a5");
            return "0";
        }
        String payScaleStr = CacheManager.getString("dh_scale_price");
        float payScale = 1;
        if (!TextUtils.isEmpty(payScaleStr)) {
            try {
                payScale = Float.parseFloat(payScaleStr);
            } catch (Exception e) {
                Log.e("\u8f6c\u6362payScale\u5f02\u5e38\uff1a" + payScaleStr + "," + e.toString());
            }
        }
        int min = 1;
        String minStr = CacheManager.getString("dh_media_upload_min");
        if (!TextUtils.isEmpty(minStr)) {
            int minFen = Integer.parseInt(minStr);
            if (minFen > (1 * 100)) {
                // 根据单位，转换min
                min = (int) Math.floor(priceFenToYuan(minFen));
            }
        }

        int max = 2147483640;
        String maxStr = CacheManager.getString("dh_media_upload_max");
        if (!TextUtils.isEmpty(maxStr)) {
            max = Integer.parseInt(maxStr);
            max = (int) Math.floor(priceFenToYuan(max));
        }
        String mode = "floor";
        String modeStr = CacheManager.getString("dh_media_upload_mode");
        if (!TextUtils.isEmpty(modeStr)) {
            mode = modeStr;
        }

        float payFen = priceFenToYuan(mediaUpBean.getCurrencyAmountFen()) / payScale;

        float currency = (int) Math.floor(payFen);
        //获取结果  取整
        if ("round".equals(mode)) {
            currency = Math.round(payFen);
        }

        Log.d(tag + "\u6bd4\u4f8b\uff1a" + payScale + ",min\uff1a" + min + unitName + ",max:" + max + unitName + ",mode:" + mode + ",currency:" + currency);
        if (currency >= min && currency <= max) {
            callBackStr = transferAmount(currency, mediaUpBean);
            Log.d(tag + "\u6253\u70b9\u652f\u4ed8\u6570\u636e , \u91d1\u989d:" + callBackStr + unitName);
        }

        return callBackStr;
    }


    /**
     * Returns one of two labels, depending on whether the upload unit equals
     * MEDIA_UPLOAD_UNIT_YUAN; the label is used only in logs.
     */
    private static String getUnitFromBean(DHMediaUploadBean mediaUpBean) {
        return mediaUpBean.getUploadUnit() == MEDIA_UPLOAD_UNIT_YUAN ? "\u5143" : "\u5206";
    }

    private static String getTagFromType(int mediaType) {
        String tag = "";
        switch (mediaType) {
            case MEDIA_TYPE_REYUEN:
                tag = "hotcloud";
                break;
            case MEDIA_TYPE_TOUTIAO:
                tag = "oceanengine";
                break;
            case MEDIA_TYPE_GUANGDIANTONG:
                tag = "gdt";
                break;
            case MEDIA_TYPE_KUAISHOU:
                tag = "kuaishou";
                break;
            case MEDIA_TYPE_BAIDU:
                tag = "baidu";
                break;

        }
        return tag;
    }

    /**
     * 转换金额的数据类型
     */
    private static String transferAmount(double currency, DHMediaUploadBean mediaUpBean) {
        String callBackStr = currency + "";
        int result = (int) currency;
        switch (mediaUpBean.getMediaType()) {
            case MEDIA_TYPE_GUANGDIANTONG: //分
                callBackStr = result * 100 + "";
                break;
            case MEDIA_TYPE_TOUTIAO: //元
                callBackStr = result + "";
                break;
            case MEDIA_TYPE_BAIDU: //百度
                callBackStr = result * 100 + "";
                break;
            default:

                break;
        }
        return callBackStr;
    }

    /**
     * 向服务器上报
     */
    public static void uploadMediaUploadPay(DHMediaUploadBean mediaUpBean, IDHSDKCallback callback) {

        DHFramework dhFramework = DHFramework.getInstance();
        Context context = dhFramework.getContext();
        String queryUrl = DHUrl.queryUrl(context, "media_upload_pay", null);

        ConcurrentHashMap<String, String> postParam = new ConcurrentHashMap<>();
        postParam.put("productId", CacheManager.getString("dh_appId"));
        postParam.put("channel", CacheManager.getString("dh_channelId"));
        postParam.put("mainChannel", CacheManager.getString("dh_mainchannel"));
        postParam.put("devOs", "android");
        postParam.put("secondChannel", CacheManager.getString("dh_secochannel"));
        float moneyFen = priceFenToYuan(mediaUpBean.getCurrencyAmountFen());

        // Reads the discount straight from the cache, not from the rule JSON.
        String payScaleStr = CacheManager.getString("dh_scale_price_discount");
        if (!TextUtils.isEmpty(payScaleStr)) {
            moneyFen = moneyFen * Float.parseFloat(payScaleStr);
        }

        postParam.put("money", moneyFen + "");
        postParam.put("accountId", CacheManager.getString("accountid"));
        String roleId = DHPlatform.getGameUserInfo().getRoleId();
        postParam.put("roleId", roleId);
        postParam.put("media", getTagFromType(mediaUpBean.getMediaType()));

        Log.d("uploadMediaUploadPay ori:" + postParam.toString());

        DHHttpUtils.postJson(context, queryUrl, postParam, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    Log.d("uploadMediaUploadPay onSuccess,result:" + s);
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing or non-positive data field takes the failure branch.
                    double data = jsonObject.optDouble("data", 0);
                    if (data > 0) {
                        String returnUploadValue = transferAmount(data, mediaUpBean);
                        Log.d("uploadValue:" + returnUploadValue);
                        //上报到日志系统
                        uploadToLogSystem(mediaUpBean, returnUploadValue);

                        // Code 107 with status 0 carries the formatted amount; each failure branch
                        // reports status 1 with null.
                        callback.onDHSDKResult(107, 0, returnUploadValue);
                    } else {
                        callback.onDHSDKResult(107, 1, null);
                    }
                } catch (Exception e) {
                    Log.e("uploadMediaUploadPay server rep:" + s + "," + e.toString());
                    callback.onDHSDKResult(107, 1, null);

                }
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {
                Log.e("uploadMediaUploadPay onFailure: " + i + "," + s);
                callback.onDHSDKResult(107, 1, null);

            }
        });

    }

    /**
     * Each known media type maps to its own log tag, and an unknown type logs under an empty tag.
     * The event carries the amount, the unit label and the order id.
     */
    private static void uploadToLogSystem(DHMediaUploadBean mediaUpBean, String callBackStr) {
        try {
            JSONObject data = new JSONObject();
            String track_tag = "";
            switch (mediaUpBean.getMediaType()) {
                case MEDIA_TYPE_REYUEN:
                    track_tag = "000000::SDK_CLIENT_PAY_UPLOAD_REYUN";
                    break;
                case MEDIA_TYPE_TOUTIAO:
                    track_tag = "000000::SDK_CLIENT_PAY_UPLOAD_TOUTIAO";
                    break;
                case MEDIA_TYPE_GUANGDIANTONG:
                    track_tag = "000000::SDK_CLIENT_PAY_UPLOAD_GUANGDIANTONG";
                    break;
                case MEDIA_TYPE_KUAISHOU:
                    track_tag = "000000::SDK_CLIENT_PAY_UPLOAD_KUAISHOU";
                    break;
                case MEDIA_TYPE_BAIDU:
                    track_tag = "000000::SDK_CLIENT_PAY_UPLOAD_BAIDU";
                    break;
            }
            data.put("amount", callBackStr);
            data.put("unit", getUnitFromBean(mediaUpBean));
            DHLogger.d(track_tag, "401", DHLogJson.Json().log(data.toString()).data("sdk_server_order", mediaUpBean.getOrderId()).toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
