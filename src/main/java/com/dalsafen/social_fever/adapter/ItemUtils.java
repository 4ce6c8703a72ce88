/*
 * Holds one time string, set by the constructor and read back through getTime.
 */
package com.dalsafen.social_fever.adapter;

public class ItemUtils {
    String time;
    public ItemUtils(String time){
        this.time = time;
    }

    public String getTime() {
        return time;
    }

}
