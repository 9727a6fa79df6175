/*
 * Base splash activity that stores query parameters from launch links, runs the user-agreement and
 * consent flow before the game continues, and sends launch and splash log events. onCreate sets
 * mActivity and then stores the launching intent's parameters, and onNewIntent does the same for
 * later intents. A subclass calls hasBasicPermission with a listener. The listener is kept in
 * permissionsListener and later fired by the agreement dialog, the consent alert or the permission
 * result callback, and declining the agreement dialog ends the process. uploadLaunchAndSplashStart
 * and uploadSplashFinish bracket the splash screen with log events, and the latter sets
 * DHSDKHelper.sdkReady.
 */
package com.dh.platform.widget.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.dh.DHSDKHelper;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ConfigManager;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHPermissionUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.framework.utils.DHUnionUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.plugin.base.analysis.DHBaseAnalysis;
import com.dh.server.DHServer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BaseSpashActivity extends Activity {
    protected int splash_time = 0;
    private String[] permissionName = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionsListener {
        void onSuccess();

        void onFail();
    }

    /**
     * Shared by every consent path: set by setPermissionsListener or hasBasicPermission and called
     * from the dialog, the alert and onRequestPermissionsResult, so it must be set before any of
     * those fire.
     */
    private PermissionsListener permissionsListener;
    /**
     * Set to this in onCreate; the agreement helpers and dialogs read it, so the consent paths
     * only work after onCreate has run.
     */
    public Activity mActivity;


    /**
     * A null intent or an intent without data stores nothing. A worked case: ?ref=a writes ref and
     * records it in launch_param_names, and a later ?ref=b then overwrites it with b. But
     * ?dh_channelName=x is skipped if dh_channelName already holds a non-empty value that no link
     * wrote.
     */
    private void saveLaunchParams(Intent intent) {
        if (intent == null) {

            return;
        }

        Uri data = intent.getData();

        if (data != null) {
            System.out.println("openGame Uri:" + data.toString());

            Set<String> params = data.getQueryParameterNames();
            // A link sets names that hold nothing yet, or that an earlier link set; the SDK's own
            // entries (consent, settings, the login) keep their values.
            SharedPreferences preferences = DHSPUtils.getInstance(this).getSharedPreferences();
            // Copied into a new set because the set returned by getStringSet must not be changed
            // in place; the copy is what gets written back below.
            Set<String> launchNames = new HashSet<String>(preferences.getStringSet("launch_param_names", new HashSet<String>()));
            for (String s : params) {
                String value = data.getQueryParameter(s);
                if (!launchNames.contains(s) && !TextUtils.isEmpty(CacheManager.getString(s))) {
                    Log.d("TAG", "openGame Uri launch Param Name kept: " + s);
                    continue;
                }
                launchNames.add(s);
                com.dh.framework.manager.CacheManager.put(s, value);
                Log.d("TAG", "openGame Uri launch Param Name: " + s + ", Value: " + value);
            }
            // Written once after the loop, so all names from this URI are saved together; apply
            // saves asynchronously.
            preferences.edit().putStringSet("launch_param_names", launchNames).apply();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers links that reach this activity while an instance already exists, so their
        // parameters are stored too.
        saveLaunchParams(intent);
    }

    /**
     * True on API 23 and later, where permissions are granted at runtime.
     */
    public boolean isMNC() {
        return Build.VERSION_CODES.M <= Build.VERSION.SDK_INT;
    }

    public void setPermissionsListener(PermissionsListener permissionsListener) {
        this.permissionsListener = permissionsListener;
    }

    /**
     * Module 1 goes through the agreement dialog path; any other value goes through the consent
     * alert in showAlert. Both store the listener first so their callbacks can reach it.
     */
    public void hasBasicPermission(int module,PermissionsListener permissionsListener) {
            if(module != 1) {
                this.permissionsListener = permissionsListener;
                showAlert();
            } else {
                hasBasicPermission(permissionsListener);
            }

    }


    public void hasBasicPermission(PermissionsListener permissionsListener) {
        this.permissionsListener = permissionsListener;

        // isFristInstall has side effects: when it returns false it has already initialized
        // ConfigManager and requested the agreement config, so the listener succeeds at once
        // without a dialog.
        if(!isFristInstall(mActivity)) {
            permissionsListener.onSuccess();
        } else {
            showDialog();
        }
    }

    /**
     * Returns false only when UserAgreedUtils reports neither an updated agreement index nor a
     * first install; any other state returns true, which sends the caller to the agreement dialog.
     * The checks use mActivity, while the activity argument is passed only to
     * ConfigManager.initActivity.
     */
    public  boolean isFristInstall(Activity activity) {
        boolean updata = true;

        if (!UserAgreedUtils.getInstance(mActivity).isUserAgreedUpdataIndex(mActivity)
                && !UserAgreedUtils.getInstance(mActivity).isFristInstall(mActivity)) {
            ConfigManager.initActivity(activity);
            UserAgreedUtils.getInstance(mActivity).requestAgreementConfig(mActivity);
            updata = false;
        }
        return updata;
    }


    private void showDialog() {
        Log.e(com.dh.framework.manager.CacheManager.getString("dh_channelName"));
        // Keeps the first recorded channel: user_agreed_channel is copied from dh_channelName only
        // while it is empty.
        if(TextUtils.isEmpty(CacheManager.getString("user_agreed_channel"))) {
            CacheManager.put("user_agreed_channel",com.dh.framework.manager.CacheManager.getString("dh_channelName"));
        }

        UserAgreedUtils.getInstance(mActivity).showUserAgreedsDialog(mActivity,new UserAgreedDialog.MessageListener() {
            @Override
            public void onBack(int id, String msg) {
                Log.d(id + "");
                // Id 0 means agreement: the consent flag is stored, config and privacy state are
                // initialized, then the listener continues. Any other id stores false and ends the
                // process, so onFail is never reached on this path.
                if (id == 0) {
                    com.dh.framework.manager.CacheManager.put("user_perm_confirm", "true");
                    ConfigManager.initActivity(mActivity);
                    callLebianPrivacyChecked(mActivity);
                    permissionsListener.onSuccess();
                } else {
                    com.dh.framework.manager.CacheManager.put("user_perm_confirm", "false");
                    killProcess();

                }
            }
        });
    }

    /**
     * Reports agreement to UserAgreedUtils, passing the application and its context.
     */
    public void callLebianPrivacyChecked(Activity activity){
        Log.d("callLebianPrivacyChecked");
        UserAgreedUtils.getInstance(activity).setPrivacyChecked(activity.getApplication(), activity.getApplicationContext());
    }

    /**
     * The alert is shown only when dh_eea_user is "1"; otherwise the success path runs directly.
     * On success user_perm_confirm becomes true, and ConfigManager is initialized only when the
     * dh_eea_compliance meta-data flag is set. Then the stored listener is called, and a failure
     * is forwarded to it unchanged.
     */
    private void showAlert() {
        PermissionsListener permissionListener = new PermissionsListener(){
            @Override
            public void onSuccess() {
                com.dh.framework.manager.CacheManager.put("user_perm_confirm", "true");
                if(DHMetaDataUtils.getBoolean(mActivity, "dh_eea_compliance")) {
                    ConfigManager.initActivity(mActivity);
                }
                permissionsListener.onSuccess();
            }

            @Override
            public void onFail() {
                permissionsListener.onFail();
            }
        };
        if(com.dh.framework.manager.CacheManager.getString("dh_eea_user").equals("1")) {
            UserAgreedAlert userAgreedAlert = new UserAgreedAlert(permissionListener);
            userAgreedAlert.show(getFragmentManager(), "alert");
        }else{
            permissionListener.onSuccess();
        }
    }


    /**
     * start_type is read from shared preferences (default 1) and logged with the appstart event,
     * then stored as 2 if it was 1 and otherwise written back unchanged. So the first logged
     * appstart carries 1 and later ones carry 2. Each optional step below has its own try so that
     * a failure there does not stop the rest.
     */
    protected void uploadLaunchAndSplashStart() {
        DHLogger.d("100100::SDK_CLIENT_LAUNCH", "401", DHLogJson.Json().log("game launch").toJson());
        DHLogger.d("100101::SDK_CLIENT_SPLASH_START", "401", DHLogJson.Json().log("SPLASH TO GAME").toJson());
        int startType = DHSPUtils.getInstance(DHFramework.getInstance().getContext()).getInt("start_type", 1);
        DHLogJson json = DHLogJson.Json().data("start_type", String.valueOf(startType));
        try {
            // The union implementation is reached by reflection through a getChannel(Context)
            // method. The channel is added as extend_param_json only when it is non-null and
            // non-empty, and any failure leaves json with start_type alone.
            Object unionImpl = DHUnionUtils.getPlatformUnionImpl("advToutiao");
            if (unionImpl != null) {
                Object channel = unionImpl.getClass().getMethod("getChannel", Context.class).invoke(unionImpl, this);
                if (channel != null) {
                    String channelName = channel.toString();
                    if (channelName.length() > 0) {
                        json = json.data("extend_param_json", new JSONObject().put("toutiaoChannel", channelName).toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DHLogger.log("appstart", "101", json.toJson());
        if (startType == 1) {
            startType++;
        }
        DHSPUtils.getInstance(DHFramework.getInstance().getContext()).setInt("start_type", startType);

        try {
            // The analysis singleton is looked up by class name and initialized only if it is a
            // DHBaseAnalysis; Throwable is caught so a missing class does not abort the splash.
            Object object = DHHookUtils.getClassSingleton("com.dh.analysis.channel.tiktok.DHAnalysis2tiktok");
            if (object instanceof DHBaseAnalysis) {
                DHBaseAnalysis analysis = (DHBaseAnalysis) object;
                analysis.init(this, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // The request runs only for one specific dh_appId value; its answer arrives
            // asynchronously and is only logged, so the splash does not wait for it.
            if (com.dh.framework.manager.CacheManager.getString("dh_appId").equals("YOUR_APP_ID")) {
                ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                DHHttpUtils.post(mActivity, "https://getlocation.example/getzid", params, new DHHttpCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Log.d("Getzid failure: " + strMsg);
                    }

                    @Override
                    public void onSuccess(String data) {
                        Log.d("Getzid success: " + data);
                        DHLogger.d("111103::SDK_CLIENT_ZID", "401", DHLogJson.Json().data("extend_param_json", data).toJson());
                    }
                });

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //初始化dns服务
        DHServer.getInstance().initAliyunDNS(this);

        Log.d("DHPlatform set start_type finish");
    }

    protected void uploadSplashFinish() {
        DHLogger.d("100109::SDK_CLIENT_SPLASH_END", "401", DHLogJson.Json().log("SPLASH TO GAME").toJson());
        // Set only after the splash-end event has been logged.
        DHSDKHelper.sdkReady = true;
    }


    /**
     * On API 19 and later the immersive flag is added, so touching the screen does not bring the
     * hidden bars back; older versions get the same fullscreen flags without it.
     */
    protected void setSystemUiVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN  //hide statusbar
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }


    }

    /**
     * runFinalization runs pending finalizers before the process kills itself; a caller's code
     * after this call does not get to run.
     */
    public void killProcess(){
        Log.e("killProcess");
        try{
            System.runFinalization();
            Process.killProcess(Process.myPid());
        }catch(Exception e){
            Log.e("killApp",e.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // mActivity is set first because the flows that follow read it.
        saveLaunchParams(mActivity.getIntent());
    }

    // 处理权限回调
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 65670 is handled; other codes do nothing beyond the superclass call.
        switch (requestCode) {
            case 65670:
                // i is the index into grantResults matching the current name, and both branches
                // advance it once per name.
                int i = 0;
                for(String pname : permissions){
                    // A permission counts as granted only when no rationale should be shown and
                    // its result is PERMISSION_GRANTED; otherwise a denial event is logged if it
                    // is one of the three known permissions.
                    if(!DHPermissionUtils.shouldShowPermissionRational(this, pname)){
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            Log.d(pname+":已获取");
                            i++;
                            continue;
                        }

                    }
                    if(pname.equals(Manifest.permission.READ_PHONE_STATE)){
                        DHLogger.d("211012::SDK_CLIENT_PERMISSION_READ_PHONE_STATE_DENIED", "401", DHLogJson.Json().log("用户未赋予 READ_PHONE_STATE 权限").toJson());
                    }else if(pname.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        DHLogger.d("211013::SDK_CLIENT_PERMISSION_READ_EXTERNAL_STORAGE_DENIED", "401", DHLogJson.Json().log("用户未赋予 READ_EXTERNAL_STORAGE 权限").toJson());
                    }else if(pname.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        DHLogger.d("211014::SDK_CLIENT_PERMISSION_WRITE_EXTERNAL_STORAGE_DENIED", "401", DHLogJson.Json().log("用户未赋予 WRITE_EXTERNAL_STORAGE 权限").toJson());
                    }
                    Log.d(pname+":未获取");
                    i++;
                }
                // Reached after every name has been checked, whether each was granted or denied.
                permissionsListener.onSuccess();
                break;

        }
    }

}
