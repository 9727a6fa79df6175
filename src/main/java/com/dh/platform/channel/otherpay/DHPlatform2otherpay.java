/*
 * Payment interceptor that checks a JSON pay request, asks the server which pay channels are
 * offered and routes the payment. A list of two or more channels, sorted by each item's sort
 * value, is shown in a PayListFragment. A single channel goes either to a channel platform created
 * by name or to a PayWebDialog opened on the item's link URL. When the server query fails, cannot
 * be parsed or returns no channels, payOld falls back to the IDHPlatformUnion passed in as obj.
 * The activity, the union and the callback are kept in fields so that the asynchronous handlers
 * can reach them.
 */
package com.dh.platform.channel.otherpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.api.base.DHBaseInterface;
import com.dh.api.pay.PayListFragment;
import com.dh.api.pay.PayWebDialog;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHOverseaPayInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.DHPlatformHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Collections;
import java.util.Comparator;

public class DHPlatform2otherpay implements DHBaseInterface {
	private Activity mActivity;
	IDHPlatformUnion mPlatformUnion;
	private IDHSDKCallback mDhsdkCallback;



	@Override
	public void intercepor(Context context, Object obj, String method, final IDHSDKCallback callback, final int requestCode, int resultCode, String payInfoJson) {
		// obj must be an IDHPlatformUnion; it is kept for the payOld fallback.
		mPlatformUnion = (IDHPlatformUnion) obj;
		final DHPlatformPayInfo dhPlatformPayInfo = DHJsonUtils.fromJson(payInfoJson, DHPlatformPayInfo.class);
		// Unparseable JSON is reported with the caller's request code, while the checks that
		// follow report with index 2.
		if (dhPlatformPayInfo == null) {
			if (callback != null) {
				callback.onDHSDKResult(requestCode, 1, "dhPlatformPayInfo is null");
				return;
			}
			return;
		}
		// An area id of 0, an empty role id or an empty currency each ends the request with code 1
		// before any network call is made.
		if (dhPlatformPayInfo != null && dhPlatformPayInfo.getAreaId() == 0) {
			if (callback != null)
				callback.onDHSDKResult(2, 1, "fail to get pay info");
			Log.e("payinfo : areaId error");
			return;
		}
		if (dhPlatformPayInfo != null && TextUtils.isEmpty(dhPlatformPayInfo.getRoleId())) {
			if (callback != null)
				callback.onDHSDKResult(2, 1, "fail to get pay info");
			Log.e("payinfo : roleId error");
			return;
		}
		if (dhPlatformPayInfo != null && TextUtils.isEmpty(dhPlatformPayInfo.getCurrency())) {
			if (callback != null)
				callback.onDHSDKResult(2, 1, "fail to get pay info");
			Log.e("payinfo : currency error");
			return;
		}

		// Only a non-empty uid together with a price above 0 reaches the server query; a price of
		// 0, for example, falls through to the else branch.
		if (dhPlatformPayInfo != null && !DHTextUtils.isEmpty(dhPlatformPayInfo.getUid()) && dhPlatformPayInfo.getPrice() > 0) {
			mActivity = (Activity) context;
			mDhsdkCallback = callback;
			DHHttpCallBack<String> cb = new DHHttpCallBack<String>(mActivity, "dh_handling") {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.d(t);
					Gson gson = new Gson();
					try {
						DHOverseaPayInfo payInfo = gson.fromJson(t, DHOverseaPayInfo.class);
						// A null body, a null list or an empty list is handled like a failed query
						// and goes to payOld.
						if (payInfo != null && payInfo.payList != null && payInfo.payList.size() > 0) {
							// Ascending by sort value: items with sort 3, 1, 2 end up in the order
							// 1, 2, 3, and the names are listed in that order.
							Collections.sort(payInfo.payList, new ComparatorPayItem());

							// With two or more items, only the names go to the list UI, and the
							// full server payInfo is passed alongside them.
							if (payInfo.payList.size() != 1) {
								String[] paylist = new String[payInfo.payList.size()];
								for (int i = 0; i < payInfo.payList.size(); i++) {
									paylist[i] = payInfo.payList.get(i).payName;
									Log.d("server p " + paylist[i] + ":" + payInfo.payList.get(i).rebateIcon);
								}
								showPayList(mActivity, dhPlatformPayInfo, paylist, payInfo, mDhsdkCallback);
							} else {
								// With typeId 0, the payName is used to create a channel platform
								// that receives the original callback. If no platform is created,
								// the payment fails with code 1.
								if (payInfo.payList.get(0).typeId == 0) {
									IDHPlatformUnion unionInstance = DHPlatformHelper.createChannelPlatform(payInfo.payList.get(0).payName);
									if (unionInstance != null) {
										unionInstance.pay(mActivity, dhPlatformPayInfo, callback);
									} else if (mDhsdkCallback != null) {
										mDhsdkCallback.onDHSDKResult(2, 1, "pay error");
									}
								} else {
									// Any other typeId opens the item's linkUrl with the order
									// data appended. Each parameter starts with &, so the link
									// must already contain a query string. Name, product name and
									// memo are URL-encoded; the other values are appended as they
									// are, and sign, Ip and cpOrderId are sent empty.
									StringBuilder sb = new StringBuilder();

									sb.append(payInfo.payList.get(0).linkUrl)
											.append("&token=").append(CacheManager.getString("token"))
											.append("&areaId=").append(dhPlatformPayInfo.getAreaId())
											.append("&userId=").append(dhPlatformPayInfo.getUid())
											.append("&userName=").append(DHTextUtils.urlEncode(dhPlatformPayInfo.getUname()))
											.append("&roleId=").append(dhPlatformPayInfo.getRoleId())
											.append("&proId=").append(dhPlatformPayInfo.getProId()).append("&proName=").append(DHTextUtils.urlEncode(dhPlatformPayInfo.getProName()))
											.append("&price=").append(dhPlatformPayInfo.getPrice()).append("&memo=").append(DHTextUtils.urlEncode(dhPlatformPayInfo.getMemo()))
											.append("&remark=").append(dhPlatformPayInfo.getRemark())
											.append("&channel=").append(DHPlatformHelper.getChannelId(mActivity))
											.append("&proNum=").append(dhPlatformPayInfo.getProNum()).append("&gameId=").append(CacheManager.getString("dh_appId"))
											.append("&region=").append(dhPlatformPayInfo.getRegion()).append("&country=vietnam").append("&currency=").append(dhPlatformPayInfo.getCurrency())
											.append("&sign=")
											.append("&Ip=")
											.append("&platformId=1")
											.append("&sdkMemo=").append(dhPlatformPayInfo.getSdk_memo())
											.append("&cpOrderId=");

									final PayWebDialog payWebDialog = PayWebDialog.newInstance(sb.toString());
									payWebDialog.showDialog(mActivity, "hpay");
									payWebDialog.setDHSDKCallback(new IDHSDKCallback() {
										@SuppressLint("NewApi")
										@Override
										public void onDHSDKResult(int index, int resultCode, String resultValue) {
											Log.d("result " + index + " " + resultCode + "  " + resultValue);

											// Result code 100 with a value containing "success" is
											// reported as 0. Anything else becomes code 1 with the
											// value attached, and the web dialog is dismissed in
											// every case.
											if (resultCode == 100) {
												if (resultValue.contains("success")) {
													if (mDhsdkCallback != null)
														mDhsdkCallback.onDHSDKResult(2, 0, resultValue);
												} else {
													if (mDhsdkCallback != null)
														mDhsdkCallback.onDHSDKResult(2, 1, "pay error " + resultValue);
												}
											} else {
												if (mDhsdkCallback != null)
													mDhsdkCallback.onDHSDKResult(2, 1, "pay error " + resultValue);
											}
											payWebDialog.dismiss();

										}
									});
								}
							}
						} else {
							Log.d("DHOverseaPayInfo payInfo is null");
							payOld(mActivity, dhPlatformPayInfo, mDhsdkCallback, payInfoJson);
						}
					} catch (JsonSyntaxException ex) {
						Log.d("json error " + ex.toString());
						payOld(mActivity, dhPlatformPayInfo, mDhsdkCallback, payInfoJson);
					}
				};

				@Override
				public void onFailure(Throwable error, int errorNo, String strMsg) {
					// A failed request also falls back to payOld with the original JSON.
					super.onFailure(error, errorNo, strMsg);
					payOld(mActivity, dhPlatformPayInfo, mDhsdkCallback, payInfoJson);
				}
			};
			// ask the server for the available pay channels
			DHPlatform.getInstance().getSDKCfg().fetchPayTypes(mActivity, dhPlatformPayInfo, cb);
			cb.onStart();
		} else {
			callback.onDHSDKResult(2, 1, "fail to get pay info");

		}

	}

	/**
	 * Runs on the UI thread through mActivity, registers the callback with the union, and forwards
	 * from pay only the results whose index is 2.
	 */
	private void payOld(final Activity activity, final DHPlatformPayInfo payInfo, final IDHSDKCallback callback, final String paramsJson) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPlatformUnion.setDHSDKCallback(callback);
				mPlatformUnion.pay(mActivity, payInfo, new IDHSDKCallback() {
					@Override
					public void onDHSDKResult(int index, int resultCode, String resultValue) {
						if (index == 2) {
							if (callback != null) {
								callback.onDHSDKResult(index, resultCode, resultValue);
							}

						}

					}

				});

			}
		});

		return;
	}

	public class ComparatorPayItem implements Comparator<DHOverseaPayInfo.PayItem> {

		@Override
		public int compare(DHOverseaPayInfo.PayItem lhs, DHOverseaPayInfo.PayItem rhs) {

			// Ascending by sort; equal values compare as 0, and because Collections.sort is
			// stable, such items keep their server order.
			return lhs.sort - rhs.sort;
		}

	}

	/**
	 * Shows nothing if newInstance returns null. Otherwise the fragment receives the request, the
	 * callback and the server data before it is displayed.
	 */
	private void showPayList(Activity activity, DHPlatformPayInfo dhPlatformPayInfo, String[] paylist, DHOverseaPayInfo payInfo, IDHSDKCallback callback) {
		PayListFragment listFragment = PayListFragment.newInstance(paylist);
		if (listFragment != null) {
			listFragment.setPayInfo(dhPlatformPayInfo);
			listFragment.setCallback(callback);
			listFragment.setOverseaPayInfo(payInfo);
			listFragment.showInActivity(activity);
		}
	}

	public String sdkVersion() {
		return "v1.0.3";
	}

}
