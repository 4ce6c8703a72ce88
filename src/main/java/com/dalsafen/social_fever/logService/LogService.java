/*
 * Runs an Android service that starts a background thread reading the device logcat and appending
 * this process's lines to per-day files. onCreate records the process id and, from API 26, moves
 * the service to the foreground. Each onStartCommand turns the SFLogs folder under the app files
 * directory into the static PATH_LOGCAT and starts a LogDumper unless one is still alive. The
 * dumper keeps logcat lines that contain the pid, stamps each with time and app version, and
 * passes it through GlobalClass.encript_log_msg_print. It writes the result to the day's main log
 * and, for some lines, to the _self log, rebuilding the shared path fields for every line.
 */
package com.dalsafen.social_fever.logService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.SplashScreen;
import com.dalsafen.social_fever.utils.MyExceptionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogService extends Service {

    /**
     * The current day's main and _self log files; the LogDumper constructor sets them, and run
     * reassigns them on the dumper thread for every line.
     */
    private File originalPath,orginalSelfPath;
    /**
     * Day stamp used in file names, giving logcat-yyyy-MM-dd.log and logcat-yyyy-MM-dd_self.log,
     * so a new date means a new file.
     */
    private final SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Prefix for each written record; it is concatenated directly before the logcat text with no
     * separator.
     */
    private final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH: mm: ss");
    /**
     * Own process id, set in onCreate and handed to each LogDumper as text to match.
     */
    private int MPID;
    /**
     * Static and always ending in a slash; it is set only after setFolderPath confirms a
     * directory, and start passes it to each new LogDumper.
     */
    private static String PATH_LOGCAT;
    private final String FileName="SFLogs";
    /**
     * Null until the first start, then kept so isDumperFinished can tell whether its thread is
     * still alive.
     */
    private LogDumper mLogDumper = null;


    public LogService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The default handler applies to every thread in the process that has no handler of its
        // own, including the dumper thread.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));
        System.out.println("On create of log service==========");
        MPID = android.os.Process.myPid();
        System.out.println("Mpid in oncreate is======="+MPID);

        // The foreground start happens only from API 26, where a channel must exist before the
        // notification is built; below that the service runs as a plain started service.
        if (Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.O) {
            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "Channel human readable title", importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this, "my_channel_01")
                    .setContentTitle("Log service")
                    .setContentText("Log service")
                    .build();

            // From API 33 the three-argument overload is used, passing a foreground service type;
            // notification id 1 is used on both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            }
            else {
                startForeground(1, notification);
            }

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        System.out.println("On Start commonad of log service is=======");
        // This path is always <filesDir>/SFLogs, but run may write to a different folder when
        // external storage is mounted.
        String path = returnFolderPath();
        System.out.println("Path of logcat in service========"+path);
        start(path);
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and so restarts logging.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start commands.
        return null;
    }


    private String returnFolderPath() {
        File dir = new File(this.getFilesDir().getAbsolutePath() + File.separator + FileName);
        return dir.getAbsolutePath();
    }

    /**
     * Repeated start commands leave a live thread alone; a new thread is created only when none
     * exists or the previous one has ended. Any exception, including the IllegalArgumentException
     * from setFolderPath, is printed and no thread is started.
     */
    public void start(String folderPath) {
        System.out.println("in start method of log service=========");
        System.out.println("Log directory is========="+folderPath);
        try {

            setFolderPath(folderPath);
            if (mLogDumper == null)
            {
                System.out.println("Log dumper is null==========");

                mLogDumper = new LogDumper(String.valueOf(MPID), PATH_LOGCAT);
                mLogDumper.start();
            }
            else
            {
                System.out.println("Log dumper is not null==========");
                System.out.println("Thread is start====="+isDumperFinished());

                // A finished Thread cannot be started again, so a fresh LogDumper replaces it.
                if (isDumperFinished())
                {
                    mLogDumper = null;
                    mLogDumper = new LogDumper(String.valueOf(MPID), PATH_LOGCAT);
                    mLogDumper.start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no dumper exists yet, so start relies on its own null check for the first
     * thread; it returns true once run has returned.
     */
    public boolean isDumperFinished()
    {
        if(mLogDumper != null)
        {
            return !mLogDumper.isAlive();
        }return false;

    }

    /**
     * Example: a path like .../files/SFLogs is stored as .../files/SFLogs/, and a path already
     * ending in '/' is kept as is.
     */
    private void setFolderPath(String path) {
        File f = new File(path);
        if (!f.exists()) {
            try {
                // The result of mkdirs is only printed; the isDirectory check below decides
                // whether the path is usable.
                boolean d= f.mkdirs();
                System.out.print(d);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // A missing path or a path that is not a directory leaves PATH_LOGCAT at its previous
        // value and throws, which start catches.
        if (!f.isDirectory()) {
            throw new IllegalArgumentException("The folder path is " + "Not a logcat Directory:" + path);
        } else {
            PATH_LOGCAT = path.endsWith("/") ? path : path + "/";
            System.out.println("path logcat is====="+PATH_LOGCAT);
        }
    }


    /**
     * Inner, non-static class, so run can reach the service's resources, package manager, files
     * dir, date formats and the shared path fields. stopLogs clears mRunning, but readLine blocks,
     * so the loop only sees the change after the next line arrives or the stream ends.
     */
    public class LogDumper extends Thread {
        private BufferedReader MReader = null;
        private boolean mRunning = true;
        String[] cmds = null;
        private final  String MPID;
        private final String dir;
        private Process logcatProc;
        private FileOutputStream out = null,out_self=null;


        /**
         * Opens both day files in append mode, so a restart adds to that day's files instead of
         * truncating them. If opening fails with FileNotFoundException, the streams stay null, and
         * run reopens out before writing.
         */
        public LogDumper(String pid, String dir) {
            this.MPID = pid;
            this.dir = dir;
            try {

                GlobalClass.LastLogdate = "logcat"+"-" +simpleDateFormat1.format(new Date())+".log";
                originalPath = new File(dir, "logcat"+"-" + simpleDateFormat1.format(new Date())+".log");
                orginalSelfPath = new File(dir, "logcat"+"-" + simpleDateFormat1.format(new Date())+"_self.log");

                if (!new File(dir).exists()) {
                    new File(dir).mkdirs();
                }

                try {

                    if (!originalPath.exists()) {
                        System.out.println("coming in path create at service========");
                        originalPath.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    if (!orginalSelfPath.exists()) {
                        System.out.println("coming in path create at self service========");
                        orginalSelfPath.createNewFile();
                    }
                } catch (Exception e) {
                }


                out = new FileOutputStream(originalPath, true);
                out_self = new FileOutputStream(orginalSelfPath, true);



            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Run without a shell, so no pipe: run keeps only the lines that contain MPID.
            cmds = new String[]{"logcat", "*:e", "*:i"};
        }

        public void stopLogs() {
            mRunning = false;
        }

        public void run() {
            try {
                System.out.println("run method executed of log dumpper=========");
                // The array form starts logcat directly; the finally block destroys this child
                // process however the loop ends.
                logcatProc = Runtime.getRuntime().exec(cmds);
                MReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line;

                // The loop ends at end of stream, after stopLogs, or when an exception escapes.
                while (mRunning) {
                    line = MReader.readLine();
                    if (line == null || !mRunning)
                        break;


                    // Empty lines are skipped before any file work.
                    if (line.length() == 0) {
                        continue;
                    }

                    // Log file names carry the date, so the paths are rebuilt for every line
                    try {
                        String logPath="";
                        if(!new File(dir).exists())
                        {
                            new File(dir).mkdirs();
                        }


                        // The folder is chosen for every line: the external storage SFLogs folder
                        // when mounted, otherwise the app files SFLogs folder, which matches the
                        // dir given by start. Example: if storage is unmounted mid-run, later
                        // lines go to the internal folder's file for the same date.
                        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                        if (isSDPresent) {
                            logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+FileName;
                        } else {
                            logPath = LogService.this.getFilesDir().getAbsolutePath() + File.separator+FileName;
                        }


                        originalPath = new File(logPath, "logcat"+"-" + simpleDateFormat1.format(new Date())+".log");
                        orginalSelfPath = new File(logPath, "logcat"+"-" +simpleDateFormat1.format(new Date())+"_self.log");

                        try {

                            // The file is missing when the date has changed or the folder has
                            // switched; the old stream is closed and out is reopened on the new
                            // file, so after midnight lines go to the next day's file.
                            if (!originalPath.exists()) {
                                System.out.println("coming in path create at service========");
                                originalPath.getParentFile().mkdirs();
                                originalPath.createNewFile();
                                if(out != null)
                                {
                                    out.close();
                                    out.flush();
                                    out = null;
                                }

                                out = new FileOutputStream(originalPath, true);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try {

                        // Same switch for the _self file; any exception here is ignored without a
                        // message.
                        if (!orginalSelfPath.exists()) {
                            System.out.println("coming in path create at self service========");
                            orginalSelfPath.getParentFile().mkdirs();
                            orginalSelfPath.createNewFile();
                            if(out_self != null) {
                                out_self.close();
                                out_self.flush();
                                out_self = null;
                            }

                            out_self = new FileOutputStream(orginalSelfPath, true);
                        }
                    } catch (Exception e) {
                    }


                    // Reopens the main stream when the constructor could not open it.
                    if (out == null)
                        out = new FileOutputStream(originalPath, true);



                    // A line is kept only if its text contains the pid digits, tested as a plain
                    // substring. Each record is the time stamp, the logcat line, two spaces, the
                    // version label and versionName, then a newline, passed through
                    // GlobalClass.encript_log_msg_print before its bytes are written.
                    if (out != null && line.contains(MPID)) {
                        out.write((GlobalClass.encript_log_msg_print(simpleDateFormat2.format(new Date()) + line+"  "+ getResources().getString(R.string.version)+ getPackageManager().getPackageInfo(
                                getPackageName(), 0).versionName+"\n")).getBytes());
                       // The _self log gets the same record only for lines that also contain one
                       // of the three markers, so it holds a subset of the main log.
                       if (line.contains("System.out") || line.contains("System.err") || line.contains("Amazon")) {
                           out_self.write((GlobalClass.encript_log_msg_print(simpleDateFormat2.format(new Date()) + line+"  "+ getResources().getString(R.string.version)+ getPackageManager().getPackageInfo(
                                   getPackageName(), 0).versionName+"\n")).getBytes());
                       }
                    }


                }

            } catch (IOException e) {
                // An IOException from reading logcat output or from writing ends the loop and the
                // thread.
                System.out.println("here your log is finish catch ");
                e.printStackTrace();

            }
            catch (Resources.NotFoundException e) {
                e.printStackTrace();

            }
            catch (PackageManager.NameNotFoundException e) {
                // These catches sit outside the loop, so a failed resource or version lookup also
                // ends logging.
                e.printStackTrace();

            }
            finally {

                // Runs on every exit path, so the logcat process is destroyed and the reader and
                // both streams are closed. Afterwards isDumperFinished reports true and the next
                // start command creates a new dumper.
                if (logcatProc != null) {
                    System.out.println("here your log is finish finally");

                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (MReader != null) {

                    try {
                        MReader.close();
                        MReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                if (out != null) {

                    try {
                        out.close();
                        out_self.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                    out_self = null;
                }

            }
        }
    }

}
