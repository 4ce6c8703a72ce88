/*
 * Background handler for the water reminder notification's actions. For "Done" it plays a sound,
 * adds one glass to the count in Session and saves it through GlobalClass.PutEntryInDatabase. For
 * "Not Done" it changes nothing. After either action it cancels notification NOTIFICATION_ID and
 * broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to close the notification shade.
 */
package com.dalsafen.social_fever.WaterReminderPkg;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.dalsafen.social_fever.Constant.GlobalClass;
import com.dalsafen.social_fever.utils.Session;

import java.io.IOException;

public class WaterActionService extends IntentService {
  /**
   * Compared with the incoming intent's action in onHandleIntent, so the text must match exactly.
   */
  public static String ACTION_DONE = "Done";
  public static String ACTION_NOTDONE = "Not Done";
  /**
   * The id of the notification cancelled after each handled action.
   */
  public static int NOTIFICATION_ID = 3658;
  Session session;

  public WaterActionService() {
    super("PingService");
  }

  @Override
  public void onCreate() {
    GlobalClass.System_out_println("PingService, onCreate, called from this!");
    super.onCreate();
    // Built once per service instance and shared by every intent it handles.
    session = new Session(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    GlobalClass.System_out_println("PingService, onStartCommand, called from this!");

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * One player shared by the intents. IntentService handles them one at a time on its worker
   * thread.
   */
  final MediaPlayer mp = new MediaPlayer();

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The Done sound may outlive the service: the player is released when it ends, or at once.
    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer player) {
        player.release();
      }
    });
    if (!mp.isPlaying()) {
      mp.release();
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    GlobalClass.System_out_println("PingService, onHandleIntent,Firstline called from this!");
    // A Done tap restarts the shared player with its own sound before it updates the count.
    if (intent.getAction().equals(ACTION_DONE)) {
      if (mp.isPlaying()) {
        mp.stop();
      }
      try {
        mp.reset();
        AssetFileDescriptor afd = getAssets().openFd("water_04.mp3");
        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        mp.prepare();
        mp.start();

      } catch (IllegalStateException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      // Reads the stored count, adds one and writes it back. The new count is then saved through
      // PutEntryInDatabase.
      int cos = session.getcountDrinkingGlass();
      cos++;
      session.setcountDrinkingGlass(cos);
      GlobalClass.PutEntryInDatabase(this, session);
    } else if (intent.getAction().equals(ACTION_NOTDONE)) {

    }
    // Runs for both actions, so the reminder notification disappears whichever button was pressed.
    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    notificationManager.cancel(NOTIFICATION_ID);
    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
  }
}
