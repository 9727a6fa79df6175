/*
 * A DialogFragment that asks for a list of runtime permissions once it is attached and handles the
 * answer. newInstance puts the list into the arguments, onCreate copies it into a static field,
 * and onActivityCreated sends the request once. When the result comes back and is accepted, the
 * listener's onGranted runs and the fragment closes itself. Otherwise an AlertDialog lists the
 * missing phone or storage groups and offers Close, which goes to the home screen and kills the
 * process. It also offers either Next, which asks again, or Settings, which opens this app's
 * details screen and then kills the process. The UI language is applied again on attach, on
 * configuration change and on resume.
 */
package com.dh.framework.widget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dh.framework.utils.DHPermissionUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;

import java.util.ArrayList;

/**
 * SDK权限请求弹框
 *
 */
@TargetApi(23)
public class DHPermissionDialog extends DialogFragment {
  /**
   * Used for the first request and for each repeat, and it is the only code
   * onRequestPermissionsResult acts on.
   */
  private static final int REQUEST_CODE = 256;

  public interface IPermissionListener {
    void onGranted();

    void onShow();
  }

  /**
   * Static, so the last onCreate of any instance sets it for all of them; onActivityCreated reads
   * it.
   */
  private static ArrayList<String> permissionList;
  private IPermissionListener listener;
  /**
   * Stops a second request if onActivityCreated runs again on this same instance.
   */
  private boolean permissionRequested = false;

  /**
   * Brings up the home screen first so the user is not left on this app when the process is
   * killed.
   */
  private void exitToHome(Context context) {
    startHomeScreen(context);
    killCurrentProcess();
  }

  private void killCurrentProcess() {
    try {
      System.runFinalization();
      Process.killProcess(Process.myPid());
    } catch (Exception e) {
      Log.e("killApp", e.getLocalizedMessage());
    }
  }

  private void startHomeScreen(Context context) {
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.HOME");
    // NEW_TASK is needed because the context may not be an Activity; NO_HISTORY keeps the launched
    // screen out of the back stack.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    context.startActivity(intent);
  }

  public static DHPermissionDialog newInstance(ArrayList<String> permissionList) {
    Bundle args = new Bundle();
    // The key must match the one onCreate reads.
    args.putStringArrayList("permissionList", permissionList);
    DHPermissionDialog dialog = new DHPermissionDialog();
    dialog.setArguments(args);
    return dialog;
  }

  public void dismissDialog() {
    dismiss();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (!permissionRequested) {
      permissionRequested = true;
      // The framework calls onCreate before onActivityCreated, so the static list has been filled
      // by this point.
      DHPermissionUtils.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]),
          REQUEST_CODE);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    // The language is set before super.onAttach so that resources resolved during attach already
    // use it.
    DHUIHelper.setLanguage(activity);
    super.onAttach(activity);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    DHUIHelper.setLanguage(getActivity());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    permissionList = getArguments().getStringArrayList("permissionList");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    getDialog().setCanceledOnTouchOutside(false);
    // This is the fragment's own cancel flag, which also blocks the back key, unlike the
    // dialog-level setting on the line above.
    setCancelable(false);
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    if (listener != null) {
      listener = null;
    }
  }

  public void onGranted() {
    if (listener != null) {
      listener.onGranted();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty result array, which comes back when the request is interrupted, is ignored, so no
    // prompt appears and the fragment stays open.
    if (grantResults.length == 0) {
      return;
    }

    switch (requestCode) {
      case REQUEST_CODE:
        if (DHPermissionUtils.verifyPermissions(grantResults)) {// 判断用户是否同意获取权限
          onGranted();// 继续执行
          dismissDialog();
        } else {
          Activity act=getActivity();
          // 如果用户没有授权，那么应该给用户提示
          String phone = DHResourceUtils.getString("dh_permission_phone",act);
          String storage = DHResourceUtils.getString("dh_permission_storage",act);
          // The message starts with this text, and the phone and then storage labels are appended
          // for each group still missing.
          String permission = DHResourceUtils.getString("dh_permission_path",act);

          boolean phoneToSettings = false;
          boolean storageToSettings = false;
          // Shadows the static list and holds only the permissions still missing, so Next asks for
          // those alone.
          final ArrayList<String> permissionList = new ArrayList<String>();

          if (!DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            permission += phone;
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            // 权限被拒绝，并且被勾选 不再提示
            if (!DHPermissionUtils.shouldShowPermissionRational(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
              phoneToSettings = true;
            }
          }

          // Storage counts as missing unless both read and write are held, and then both are
          // requested again. Example: phone granted, storage denied with rationale turned off
          // gives the storage label only, a list of two, and storageToSettings true.
          if (!(DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)&&
                  DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            permission += storage;
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 权限被拒绝，并且被勾选 不再提示
            if (!DHPermissionUtils.shouldShowPermissionRational(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)||
                    !DHPermissionUtils.shouldShowPermissionRational(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              storageToSettings = true;
            }
          }

          AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
          builder.setTitle(DHResourceUtils.getString("dh_permission_title",act));
          builder.setMessage(DHResourceUtils.getString("dh_permission_msg",act)+permission);
          builder.setNegativeButton(DHResourceUtils.getString("dh_close",act), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              dismissDialog();
              exitToHome(getActivity());
            }
          });
          // Next appears only when every missing group can still be asked for; its result comes
          // back into this same method.
          if (!phoneToSettings && !storageToSettings) {
            // 下一步
            builder.setPositiveButton(DHResourceUtils.getString("dh_next",act), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                DHPermissionUtils.requestPermissions(DHPermissionDialog.this,
                    permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE);
                dialog.dismiss();
              }
            });
          } else {
            // 去设置
            builder.setPositiveButton(DHResourceUtils.getString("dh_setting",act), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The steps run in order: go home, close both dialogs, open the details screen for
                // this package, then kill the process so it starts fresh after the user changes
                // permissions.
                startHomeScreen(getActivity());
                dialog.dismiss();
                dismissDialog();

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(intent);
                killCurrentProcess();
              }
            });
          }
          AlertDialog mDialog = builder.create();
          mDialog.setCancelable(false);
          mDialog.setCanceledOnTouchOutside(false);

          mDialog.show();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onResume() {
    DHUIHelper.setLanguage(getActivity());
    super.onResume();
  }

  public void setPermissionListener(IPermissionListener listener) {
    this.listener = listener;
  }

  /**
   * Adding the fragment starts its lifecycle and so the permission request.
   * commitAllowingStateLoss lets this work after the Activity has saved its state, and a null
   * manager does nothing.
   */
  public void showDialog(FragmentManager fragmentManager, String tag) {
    if (fragmentManager != null) {
      FragmentTransaction ft = fragmentManager.beginTransaction();
      ft.add(this, tag);
      ft.commitAllowingStateLoss();
    }
  }
}
