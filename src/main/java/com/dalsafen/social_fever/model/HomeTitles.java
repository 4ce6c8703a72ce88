/*
 * Returns the home-screen section list, loaded from serialized storage under the key
 * "HomeTitleKey". If nothing can be loaded, it builds a default list from HomeTitleEnum in
 * declaration order and saves it. Once a list has been saved, later calls return the stored list
 * as it is.
 */
package com.dalsafen.social_fever.model;

import android.content.Context;

import com.dalsafen.social_fever.R;
import com.dalsafen.social_fever.utils.NotificationSerializationUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeTitles {

	Context context;
	
	
	
	/**
	 * Icons in the same order as the HomeTitleEnum constants; the entry at index i goes with the
	 * constant of ordinal i, so both must keep the same length and order.
	 */
	int [] drawableList={R.drawable.set_your_goal_selected_icon,R.drawable.quality_time_diselected,R.drawable.water_hometittle,R.drawable.ear_selected_icon,R.drawable.eye_selected_icon,R.drawable.favorite_icon_selected,R.drawable.most_used_app_selected,R.drawable.histroy_selected_icon};
	
	private HomeTitles(Context context){
		this.context=context;
	}
	
	/**
	 * Each call returns a new object bound to the given context.
	 */
	public static HomeTitles getInstance(Context context){
		return new HomeTitles(context);
	}
	
	
	
	public List<HomeTitleHolder> getHomeTitles(){

		List<HomeTitleHolder> titleHolders=null;
		
		try {
			titleHolders=(List<HomeTitleHolder>) NotificationSerializationUtil.SerializedObjectfromSdcard("HomeTitleKey", context);
		} catch (Throwable e) {
			
		e.printStackTrace();
		}  
		// The list is null when loading threw or found nothing. The default list gets positions 0
		// to 7, and a failed save is only printed, so the list is still returned.
		if(titleHolders==null){
			
			titleHolders=new ArrayList<HomeTitleHolder>();
			int tempCount=0;
			for(HomeTitleEnum homeTitleEnum:HomeTitleEnum.values()){
				
				System.out.println(homeTitleEnum.ordinal());
				
				System.out.println(homeTitleEnum.getDisplayName());
				
				titleHolders.add(new HomeTitleHolder(homeTitleEnum,drawableList[tempCount],tempCount));
				tempCount++;
			}
			
			try {
				NotificationSerializationUtil.SavingSerializedObject(context, "HomeTitleKey", titleHolders);
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}	
		
		
	return titleHolders;	
	}
}
