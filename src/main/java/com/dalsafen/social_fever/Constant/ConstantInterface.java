/*
 * Holds shared constants: alarm and notification IDs, timing intervals in milliseconds, key
 * strings, database version numbers and feedback endpoint values. It also declares the one
 * callback, sendBackMillis, that implementers must provide. Every field in an interface is
 * implicitly public static final, so the fields without those modifiers are constants too.
 */
package com.dalsafen.social_fever.Constant;

public interface ConstantInterface
{
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes and matches delayForHealth_min. The
     * product is computed in int arithmetic and fits without overflow.
     */
    public static final long delayForHealth = 30 * 60 * 1000;
    /**
     * 15 * 60 * 1000 = 900,000 ms, or 15 minutes.
     */
    public static final long delayForAppExceed = 15 * 60 * 1000;
    public int delayForHealth_min = 30;
    public String ASO_PACKAGE_NAME = "com.dalsafen.social_fever";
    public int defaultHealthInterval = 30;// in minutes


    /**
     * Passed to SQLiteOpenHelper as the schema version.
     */
    public int DATABASE_VERSION = 6;
    /**
     * Used only as the newVersion argument in DBAdapter's onCreate.
     */
    public int DATABASE_NEW_VERSION = 7;


    public static final String WSDL_TARGET_NAMESPACE =
            "http://dalsafen.com/";
public static final String FEEDBACK_URL =
        "http://updateservice1.dalsafen.com/miscserviceandr/miscservice.asmx";
    public static final String SOAP_ACTION = "http://dalsafen.com/UploadFeedback";
    public static final String OPERATION_NAME = "UploadFeedback";

    public static final String dateFormat = "MMM dd";
    /**
     * Also 1,800,000 ms, or 30 minutes.
     */
    public static final long MaxintervalDuration = 30 * 60 * 1000;


    public static final String SelectedItemKey = "SelectedItemKey";



    public static final String unlockEventsDetail = "unlockEventsDetail";

    public static final String InterestListKey = "InterestListKey";
    public static final String AllAppsKey = "AllAppsKey";
    public static final String PhoneTrackInfoKey = "PhoneTrackInfoKey";


    public static final String NotificationDetails = "NotificationDetails";



    public static final String InterestFieldTimeCalc = "InterestFieldTimeCalc";
    public static final String FilenameFeedback = "SocialFever-Feedback";

    public static final String HomeTitleKey= "HomeTitleKey";
    public static final int WATER_REMINDER_ALARM_ID = 785;
    public static final int notifictionID = 142;
    public static final int earAlramID = 124;
    public static final int eyeAlramID = 134;


    /**
     * Sixteen packed int values.
     */
    public static final int[] BarColors = new int[]{
            0xFF43A047, 0xFF3F51B5, 0xFFF44336, 0xFFFFC107, 0xFF9C27B0, 0xFF9C4964, 0xFFED407A, 0xFF1F5993, 0xFF343456,0xFFE91E63, 0xFF09C385, 0xFFB71C1C, 0xFF56B7F1, 0xFF346456, 0xFF26A69A, 0xFFD500F9
    };
    public static final int TIME_INTERVEL = 2;

    public static final String saveTimeCalendarInstance = "saveTimeCalendarInstance";


  /**
   * Implementers receive a millisecond value, an alarm ID and a file name.
   */
  public void sendBackMillis(long mlis, int alramID, String _filename);
}
