/*
 * Keeps the app list stored under "AllAppsKey" in step with package installs and removals. Each
 * broadcast carries a "package:<name>" URI, and the part after the colon is the package name. A
 * removal drops the matching entry from three places: the stored list, DataController's in-memory
 * selectItem map and the stored "SelectedItemKey" map. It does this only when the package is no
 * longer reported as installed. An addition goes to AddAppinList, which reads the context field
 * that onReceive sets first.
 */
package com.dalsafen.social_fever.broadcast_receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.SplashScreen;
import com.dalsafen.social_fever.model.AppsModel;
import com.dalsafen.social_fever.utils.DataController;
import com.dalsafen.social_fever.utils.MyExceptionHandler;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;

import java.util.HashMap;
import java.util.List;

public class App_Install_OR_Remove_Receiver extends WakefulBroadcastReceiver {
    Context context;
    private NotificationSerializationUtil notificationSerializationUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Replaces the process-wide default handler, so uncaught exceptions on any thread without
        // its own handler go to MyExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(context,SplashScreen.class));
        this.context = context;
        notificationSerializationUtil = new NotificationSerializationUtil(context);
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Log.e(" BroadcastReceiver ", "onReceive called  PACKAGE_REMOVED ");
            String data = intent.getData().toString();
            GlobalClass.System_out_println("PACKAGE_REMOVED = " + data);
            // For data "package:com.example.app", split gives ["package", "com.example.app"], and
            // index 1 is the name.
            String str[] = data.split(":");
            String package_Name = str[1];
            if (package_Name != null) {
                try {
                    // A missing or unreadable list throws, and the outer catch turns that into a
                    // silent return.
                    List<AppsModel> appsModelList = (List<AppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("AllAppsKey", context);
                    AppsModel appsModel = null;

                    for (AppsModel appModel : appsModelList) {
                        if (appModel.getPackage_name().equals(package_Name)) {
                            appsModel = appModel;
                            break;
                        }
                    }
                    if (appsModel != null) {

                        // If GlobalClass.isPackageExisted still finds the package, the entry is
                        // kept and nothing is written.
                        if (GlobalClass.isPackageExisted(package_Name,context)) {

                            return;
                        } else {
                            // Removes the very object found in this list, then persists the
                            // shorter list before touching the selection maps.
                            appsModelList.remove(appsModel);
                            NotificationSerializationUtil.SavingSerializedObject(context, "AllAppsKey", appsModelList);
                            // The running tracking service writes its own copy back on each poll.
                            DataController.getInstance().selectItem.remove(appsModel.getPackage_name());
                            HashMap<String, AppsModel> hashMap = null;
                            // A missing selection map leaves hashMap null, so only the list
                            // removal and the in-memory removal take effect.
                            try {
                                hashMap = (HashMap<String, AppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("SelectedItemKey", context);
                            } catch (Throwable t) {

                            }
                            if (hashMap != null && hashMap.size() > 0) {
                                // The stored map is rewritten only when it actually held this
                                // package.
                                if (hashMap.containsKey(appsModel.getPackage_name())) {
                                    hashMap.remove(appsModel.getPackage_name());
                                    NotificationSerializationUtil.SavingSerializedObject(context, "SelectedItemKey", hashMap);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                } catch (Throwable t) {
                    return;
                }
            }
        } else {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                Log.e(" BroadcastReceiver ", "onReceive called PACKAGE_ADDED");
                String data = intent.getData().toString();
                GlobalClass.System_out_println("PACKAGE_ADDED = " + data);
                String str[] = data.split(":");
                String pakage_Name = str[1];
                if (pakage_Name != null) {
                    AddAppinList(pakage_Name);
                }
            }
        }
    }

    /**
     * Appends an entry for packageName to the stored list unless one with the same package name
     * already exists, so a repeated ADDED broadcast adds nothing. The entry starts unselected with
     * a limit of 1800000 ms, which is 30 minutes. If the list cannot be loaded, or
     * getApplicationInfo throws because the package is gone, the catch swallows it and nothing is
     * saved.
     */
    private void AddAppinList(String packageName) {
        try {
            List<AppsModel> appsModelList = (List<AppsModel>) NotificationSerializationUtil.SerializedObjectfromSdcard("AllAppsKey", context);
            for (AppsModel appsModel : appsModelList
            ) {
                if (appsModel.getPackage_name().equals(packageName)) {
                    return;
                }
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            AppsModel tmpAppModel = new AppsModel();
            // Concatenating with "" turns the CharSequence label into a String.
            tmpAppModel.setName(appInfo.loadLabel(context.getPackageManager()) + "");
            tmpAppModel.setPackage_name(appInfo.packageName);
            tmpAppModel.setMaxLimitDuration(1800000L);
            tmpAppModel.setSelected(false);
            appsModelList.add(tmpAppModel);
            NotificationSerializationUtil.SavingSerializedObject(context, "AllAppsKey", appsModelList);

        } catch (Throwable t) {

        }

    }

}
