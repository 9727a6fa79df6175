/*
 * Shows a bottom-anchored dialog listing pay channels and runs the payment the user picks.
 * newInstance stores the channel ids in the arguments and keeps a static current instance, so only
 * one dialog exists until onDestroy clears it. Callers then set the pay info, callback and
 * optional oversea info before showInActivity. onCreateView wires a grid in landscape or a list in
 * portrait, both backed by PayAdapter, and routes clicks to handleItemClick. That method either
 * starts a local channel through startPay or builds a server payment URL opened in a browser or a
 * web dialog. Results reach the caller through notifySuccess or notifyFailure.
 */
package com.dh.api.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHOverseaPayInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.channel.ChannelConstants.PayType;
import com.dh.platform.utils.DHPlatformHelper;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi") 
public class PayListFragment extends DialogFragment {

	private View cancelContainer;
    
    private ListView listView;
    private GridView gridView;
    
    private Context context;
    
    private IDHSDKCallback callback;
    private DHPlatformPayInfo payInfo;
    private PayAdapter payAdapter;
    private String[] channels;
    
    private DHOverseaPayInfo overseaPayInfo;

	    
    /**
     * Shared across all instances; non-null from newInstance until onDestroy.
     */
    private static PayListFragment currentInstance;
    
    public static PayListFragment newInstance(String[] channels) {
        if(currentInstance != null) {
            // A second request while a dialog is alive yields null, so callers must check before
            // using the result.
            return null;
        }
        currentInstance = new PayListFragment();

        Bundle args = new Bundle();
        args.putStringArray("channels", channels);
        currentInstance.setArguments(args);

        return currentInstance;
    }
	
    /**
     * 点击子选项
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    	// With an oversea pay list, position indexes that list; otherwise it indexes the channel
    	// ids held by the adapter.
    	if(overseaPayInfo!=null && overseaPayInfo.payList!=null){
    		int type= overseaPayInfo.payList.get(position).typeId;
        	
	    	String url="";
        	// typeId 0 runs a channel SDK locally; any other typeId goes through a server payment
        	// page.
        	if(type == 0){//本地支付
    			Log.d("local pay "+position);
    			startPay(position,overseaPayInfo);
    		}else{//服务器支付
    			url=overseaPayInfo.payList.get(position).linkUrl;
    			
    			// Parameters are appended to linkUrl starting with "&token=", so the link must
    			// already carry a query string. Only user name, product name and memo are
    			// URL-encoded; sign, Ip and cpOrderId are sent with empty values.
    			StringBuilder sb = new StringBuilder();
    			sb.append(url);
    			sb.append("&token=")
    			.append(CacheManager.getString("token"))
    			.append("&areaId=")
    			.append(payInfo.getAreaId())
    			.append("&userId=")
    			.append(payInfo.getUid())
    			.append("&userName=")
    			.append(DHTextUtils.urlEncode(payInfo.getUname()))
    			.append("&roleId=")
    			.append(payInfo.getRoleId())
    			.append("&proId=")
    			.append(payInfo.getProId())
    			.append("&proName=")
    			.append(DHTextUtils.urlEncode(payInfo.getProName()))
    			.append("&price=")
    			.append(payInfo.getPrice())
    			.append("&memo=")
    			.append(DHTextUtils.urlEncode(payInfo.getMemo()))
    			.append("&remark=")
    			.append(payInfo.getRemark())
    			.append("&channel=")
    			.append(DHPlatformHelper.getChannelId(getActivity()))
    			.append("&proNum=")
    			.append(payInfo.getProNum())
    			.append("&gameId=")
    			.append(CacheManager.getString("dh_appId"))
    			.append("&region=")
    			.append(payInfo.getRegion())
    			.append("&country=")
    			.append("vietnam")//越南
    			.append("&currency=")
    			.append(payInfo.getCurrency())
    			.append("&sign=")
    			.append("&Ip=")
        		.append("&platformId=1")
        		.append("&sdkMemo=")
        		//传回给平台的消息
        		.append(payInfo.getSdk_memo())
        		.append("&cpOrderId=");
    			
    			//typeId为2或Codapay时使用系统浏览器打开，否则使用网页对话框
    			if(type==2 || overseaPayInfo.payList.get(position).payName.equals("Codapay")){
    				// Success is reported at once without knowing the real outcome, and the list
    				// dialog closes.
    				Log.d("使用系统浏览器");
    				openUrl(sb.toString());
    				notifySuccess("使用系统浏览器,默认返回成功");
    				dismissSafely();
    			}else{
    				PayWebDialog payWebDialog =PayWebDialog.newInstance(sb.toString());
    				payWebDialog.showDialog(getActivity(), "hpay");
    				// Code 100 with "success" in msg counts as success; any other message or code
    				// is a failure. Either way the list dialog closes afterwards.
    				payWebDialog.setDHSDKCallback(new IDHSDKCallback() {
            			@Override
            			public void onDHSDKResult(int expType, int code, String msg) {
            				Log.d("result "+expType+" "+code+"  "+msg);
            				if(code == 100){//返回码部分
            					if(msg.contains("success")){
            						notifySuccess(msg);
            					}else{
            						notifyFailure(msg);
            					}
            				}else{//错误信息
            					notifyFailure(msg);
            				}
            				dismissSafely();
            			}
            		});
    			}
				
    		}
    		
    	}else{
    		// Without an oversea list, startPay resolves the channel from the numeric id in the
    		// adapter.
    		startPay(position,null);
    	}
    }
    
    /**
     * 打开URL
     * @param url
     */
    private void openUrl(String url){
    	// Prefix check also admits "https". Other strings only show a toast. context is set in
    	// onCreateView, so this must run after the view exists.
    	if(url.startsWith("http")){
    		Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
        	context.startActivity(intent);
    	}else{
    		DHUIHelper.ShowToast(context, "URL异常");
    	}
    }
    
    /**
     * Called from onStart, when getDialog already returns the shown dialog; only the width is
     * forced to match the screen.
     */
    public void setFullWidth(){
    	Window window = getDialog().getWindow(); //得到dialog的window
        WindowManager.LayoutParams params = window.getAttributes(); //得到dialog的window参数
        params.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度充满全屏
        window.setAttributes(params);
    }
    
    /**
     * One row per channel id string; the row count is 0 when channels is null.
     */
    private class PayAdapter extends BaseAdapter {

        public String getChannelAt(int pos) {
            // pos must be within the bounds of channels, or the array access throws.
            return (channels == null) ? null : channels[pos];
        }

        @Override
        public int getCount() {
            return (channels == null) ? 0 : channels.length;
        }

        @Override
        public Object getItem(int pos) {
            return getChannelAt(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }


        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
        	
        	final Activity activity = getActivity();
            ViewHolder holder = null;
            // Row lookups happen once per inflated view and are cached in its tag; recycled rows
            // reuse that holder.
            if(convertView == null) {
            	convertView = View.inflate(activity,
            			DHResourceUtils.getLayout("dh_pay_list_item", activity), null);
            	
            	holder = new ViewHolder();
            	holder.itemView = convertView.findViewById(DHResourceUtils.getId("dh_pay_list_item", activity));
            	holder.iconView = convertView.findViewById(DHResourceUtils.getId("dh_pay_item_img", activity));
            	holder.titleView = convertView.findViewById(DHResourceUtils.getId("dh_pay_item_title", activity));
            	holder.descView = convertView.findViewById(DHResourceUtils.getId("dh_pay_item_desc", activity));
            	holder.rebateView = convertView.findViewById(DHResourceUtils.getId("dh_pay_rebrate_img", activity));
            	
            	int oritentation = convertView.getContext().getResources().getConfiguration().orientation;
                
                payAdapter = new PayAdapter();
                
            	convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            String channelType = getChannelAt(pos);
            
            // Rows whose channel id is empty are not filled in.
            if(!DHTextUtils.isEmpty(channelType)) {
            	DHUIHelper.setLanguage(activity);
            	
            	//海外的支付 有远程接口,则使用远程接口里的数据
            	if(overseaPayInfo!=null && overseaPayInfo.payList!=null){
            		// payList is read at the same position as channels, so it needs at least as
            		// many entries as there are channel ids.
            		FinalBitmap.create(activity).display(holder.iconView, overseaPayInfo.payList.get(pos).icon);
            		
            		//返利图标
            		if(!TextUtils.isEmpty(overseaPayInfo.payList.get(pos).rebateIcon)){
            			FinalBitmap.create(activity).display(holder.rebateView, overseaPayInfo.payList.get(pos).rebateIcon);
            			holder.rebateView.setVisibility(View.VISIBLE);
            		}else{
            			holder.rebateView.setVisibility(View.GONE);
            		}
            		
            		// A non-empty showName replaces payName as the visible title.
            		if(TextUtils.isEmpty(overseaPayInfo.payList.get(pos).showName)){
            			holder.titleView.setText(overseaPayInfo.payList.get(pos).payName);
            		}else{
            			holder.titleView.setText(overseaPayInfo.payList.get(pos).showName);
            		}
            		//upay且dhPoint大于0时显示余额，并加粗description的字体
            		if("upay".equals(overseaPayInfo.payList.get(pos).payName) && overseaPayInfo.dhPoint>0){
            			holder.descView.setText("Balance:"+overseaPayInfo.dhPoint);
            			holder.descView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            		}else{
            			holder.descView.setText(overseaPayInfo.payList.get(pos).remark + "");
            			holder.descView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            		}
            		
            	}else{
            		// The id string is parsed as an integer, and a non-numeric id throws
            		// NumberFormatException. The channel name from PayType builds three resource
            		// names: for a name n, "dh_pay_n_icon", "dh_pay_n" and "dh_pay_n_desc".
            		String type = new PayType(Integer.valueOf(channelType)).getChannel();
            		
            		int iconOk=DHResourceUtils.getDrawable("dh_pay_" + type + "_icon", activity);
            		
            		holder.iconView.setImageResource(iconOk);
            		holder.titleView.setText(DHResourceUtils.getString("dh_pay_" + type, activity));
            		holder.descView.setText(DHResourceUtils.getString("dh_pay_" + type + "_desc", activity));
            	}
            }
        	
        	return convertView;
        }
        
        class ViewHolder {
        	View itemView;
        	ImageView iconView, rebateView;
        	TextView titleView, descView;
        }
    }
    
    /**
     * 启动本地支付
     * @param position
     * @param overseaInfo 
     */
    public void startPay(final int position, DHOverseaPayInfo overseaInfo) {
    	
    	// The channel name comes from payName on the oversea path, or from the numeric id mapped
    	// through PayType otherwise. That name selects the platform implementation.
    	String payChannel;
    	if(overseaInfo!=null){
    		payChannel = overseaInfo.payList.get(position).payName;
    	}else{
    		//获取到只是数字
    		String payTypeId=payAdapter.getChannelAt(position);
    		// Integer.valueOf throws on a non-numeric id.
    		PayType payType = new PayType(Integer.valueOf(payTypeId));
    		payChannel =payType.getChannel();
    	}
    	
    	Log.d("pay channel "+payChannel);
        IDHPlatformUnion platform = DHPlatformHelper.createChannelPlatform(payChannel);
        final Activity activity = getActivity();
        
        if (activity != null) {
            // A missing platform for the name, or a payInfo never set, shows the generic pay error
            // and keeps the dialog open.
            if (platform != null && payInfo != null) {
                Log.d("pay channel "+payChannel+"  start  pay");
                platform.pay(activity, payInfo, new IDHSDKCallback() {
    				@Override
    				public void onDHSDKResult(int expType, int code, String msg) {
    					//支付结果
    					if (expType == 2) {
    						if(code==0){
    							notifySuccess(msg);
    							dismissSafely();
    						}else{
    							DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_pay", activity));
    						}
    					}
    				}
    			});
            } else {
                DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_pay", activity));
            }
        } else {
        	// With no host activity, the dialog closes without notifying the callback.
        	dismissSafely();
        }
    }
    
    public void showInActivity(Activity activity) {
        // Uses the platform FragmentManager with a fixed tag.
        show(activity.getFragmentManager(), "dh_pay_list_fragment");
    }
    
    public void setCallback(IDHSDKCallback data) {
        callback = data;
    }
    
    public void setOverseaPayInfo(DHOverseaPayInfo overseaPayInfo) {
        this.overseaPayInfo = overseaPayInfo;
    }
    
    public void setPayInfo(DHPlatformPayInfo data) {
        payInfo = data;
    }
    
    public void dismissSafely() {
        // Unlike dismiss, this does not throw when the host has already saved its state, so it
        // works from late async callbacks.
        dismissAllowingStateLoss();
    }
    
    public void notifySuccess(final String result) {
        Log.d("callbackOk: " + result);
        if (callback != null) {
    		// Type 2 with code 0 marks success; notifyFailure uses code 1. The callback may be
    		// null, and then only the log is written.
    		callback.onDHSDKResult(2, 0, result);
        }
    }
    
    public void notifyFailure(final String result) {
        Log.d("callbackFail: " + result);
        if(callback != null) {
            callback.onDHSDKResult(2, 1, result);
        }
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }
    
    @Override
    public void onAttach(Activity activity) {
    	// Language is applied to the host before attaching, and again on configuration change and
    	// on resume.
    	DHUIHelper.setLanguage(activity);
        super.onAttach(activity);
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("onCancelDialog");
        // Back press or a touch outside the dialog ends here, reporting failure "user cancel" to
        // the caller.
        notifyFailure("user cancel");
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(getActivity());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment survives activity recreation, so the values set through the setters keep
        // their state.
        setRetainInstance(true);
        
        Bundle args = getArguments();
        if (args != null) {
            channels = args.getStringArray("channels");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for openUrl and for resource lookups made outside this method.
        context = inflater.getContext();
        View layout = inflater.inflate(DHResourceUtils.getLayout("dh_pay_list_dialog", context),
                container, false);
        //点击空白处
        cancelContainer=layout.findViewById(DHResourceUtils.getId("dh_pay_list_container", context));
        
        // Tapping the surrounding container counts as cancel: failure is reported and the dialog
        // closes.
        cancelContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("onClick cancel container");
                notifyFailure("user cancel");
                dismissSafely();
			}
		});
        
        listView = layout.findViewById(DHResourceUtils.getId("dh_pay_list", context));
        gridView = layout.findViewById(DHResourceUtils.getId("dh_pay_grid", context));
        
        layout.findViewById(DHResourceUtils.getId("dh_pay_cancel_btn", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onClick cancel button");
                notifyFailure("user cancel");
                dismissSafely();
            }
        });
        
        int oritentation = layout.getContext().getResources().getConfiguration().orientation;
        
        // The same adapter instance serves the visible view and startPay's channel lookups.
        payAdapter = new PayAdapter();
        
        //横排
        if (oritentation == Configuration.ORIENTATION_LANDSCAPE) {

            // Only the grid is made visible here, so the list's visibility comes from the layout.
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(payAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleItemClick(parent, view, position, id);
                }
            });
            
        } 
        //竖排
        else if(oritentation == Configuration.ORIENTATION_PORTRAIT){

        	// Any orientation other than landscape or portrait wires neither view.
        	listView.setAdapter(payAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleItemClick(parent, view, position, id);
                }
            });
        }
        
        // Must run before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // An outside touch goes through onCancel, which reports "user cancel".
        this.getDialog().setCanceledOnTouchOutside(true);
        this.getDialog().getWindow().getAttributes().windowAnimations = DHResourceUtils.getStyle("dh_anim_bottom", context);
        
        //允许取消对话框
        setCancelable(true);
        
        return layout;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the static slot so newInstance can create the next dialog.
        currentInstance = null;
    }
    
    @Override
    public void onResume() {
    	DHUIHelper.setLanguage(getActivity());
        super.onResume();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Log.d("onStart");
        setFullWidth();
    }
    
    @SuppressLint("NewApi")
	@Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v("onViewStateRestored");
        //宿主或支付信息丢失时关闭
        if (getActivity() == null || payInfo == null) {
            // Closing here reports nothing to the callback.
            dismissSafely();
        }
    }
}
