/*
 * Groups unrelated helpers that share no state. It Java-serializes an object into an app-private
 * file and reads it back, checks network connectivity, and checks whether a given service class is
 * running. It also parses a JSON list of AppsModel from SharedPreferences. The constructor does
 * nothing, and the static helpers need no instance.
 */
package com.dalsafen.social_fever.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.model.AppsModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.List;

public class NotificationSerializationUtil {

    public NotificationSerializationUtil(Context context) {

    }

    /**
     * MODE_PRIVATE replaces any existing file of that name. If the object graph is not
     * serializable, NotSerializableException is raised; because it is an IOException, it is logged
     * here rather than thrown, and other Throwables still propagate.
     */
    public static void SavingSerializedObject(Context context, String FileName, Object obj) throws Throwable {
        try (FileOutputStream fileOutputStream = context.openFileOutput(FileName, Context.MODE_PRIVATE);
             ObjectOutputStream objectOutPutStream = new ObjectOutputStream(fileOutputStream)) {
            objectOutPutStream.writeObject(obj);
        } catch (IOException e) {
            GlobalClass.System_out_println("SavingSerializedObject catch Error while save FileName = " + FileName);
            e.printStackTrace();
        }
    }

    /**
     * Nothing is caught here. A missing file surfaces as FileNotFoundException and an unknown
     * class as ClassNotFoundException, and the caller must cast the returned Object. The file is
     * read from app-internal storage through openFileInput.
     */
    public static Object SerializedObjectfromSdcard(String FileName, Context context) throws Throwable {

        try (FileInputStream fileInputStream = context.openFileInput(FileName);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            return objectInputStream.readObject();
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A null result means there is no active network, which is treated as offline.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The given class is matched by fully qualified name against each running service the
        // system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public List<AppsModel> getDataFromPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("NotificationDetails", Context.MODE_PRIVATE);
        // When the key is absent, Gson parses the empty default and returns null, so callers must
        // handle a null list.
        String myJson = prefs.getString("myJson", "");
        Gson gson = new Gson();
        // type will be the Type of our collection
        Type type = new TypeToken<List<AppsModel>>() {
        }.getType();
        List<AppsModel> list_OF_AppsModel = gson.fromJson(myJson, type);
        return list_OF_AppsModel;
    }
}
