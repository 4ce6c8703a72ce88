/*
 * Supplies the interest list. It reads the list stored under InterestListKey and, if none can be
 * read, builds one unselected entry per InterestEnum constant. Both paths set icons from
 * drawableList by index and write the list back before returning it. get returns a new instance on
 * each call, so nothing is cached between calls.
 */
package com.dalsafen.social_fever.UserInterest;

import android.content.Context;

import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;

import java.util.ArrayList;
import java.util.List;

public class InterestStation {

    Context context;

     /**
      * Ordered like InterestEnum's declarations, so index i is the icon for the constant with
      * ordinal i.
      */
     int[] drawableList={R.drawable.animal_care,
            R.drawable.bicycle_rider,
            R.drawable.cooking,
            R.drawable.dancing,
            R.drawable.gardenning,
            R.drawable.gyming,
            R.drawable.music,
            R.drawable.painting,
            R.drawable.swimming,
            R.drawable.novel_reading,
            R.drawable.running,
            R.drawable.yoga
     };

    private InterestStation(Context context) {
        this.context = context;
    }

    public static InterestStation get(Context context) {
        return new InterestStation(context);
    }

    public List<InterestModule> getForecasts() {


        List<InterestModule> list = null;

        try {
            // Any failure while reading is logged and leaves list null, which falls through to
            // building the defaults.
            list = (List<InterestModule>) NotificationSerializationUtil.SerializedObjectfromSdcard("InterestListKey", context);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        if(list==null){

            list = new ArrayList<>();

            int i=0;

            for (InterestEnum enumText : InterestEnum.values()) {

                System.out.println(enumText.ordinal());
                System.out.println(enumText.getDisplayName());
                list.add(new InterestModule(enumText.getDisplayName(),drawableList[i],enumText,false,i));

                 i++;
            }


            try {
                NotificationSerializationUtil.SavingSerializedObject(context, "InterestListKey", list);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        else{
            // Icons are reset by position, so a stored list must have no more entries than
            // drawableList.
            for(int i=0;i<list.size();i++){
                list.get(i).setIcon(drawableList[i]);
            }
            try {
                NotificationSerializationUtil.SavingSerializedObject(context, "InterestListKey", list);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return list;
    }

}
