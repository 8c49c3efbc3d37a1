/*
 * Holds app-wide state in the Application object, which the wallpaper services reach by casting
 * getApplicationContext(). It keeps the current wallpaper index, two set/reset flags and the hour
 * counts used for each service's period. Values here live only in memory; the services copy some
 * of them into preferences themselves.
 */
package com.brasatia.moneycome;

import android.app.Application;

public class Utils extends Application {
    //Variable that will be component of Global Object that will have following variables

    public boolean SET_FLAG = true;
    /**
     * Starts false while SET_FLAG starts true; a non-preview wallpaper engine flips both.
     */
    public boolean RESET_FLAG = false;

    /**
     * Defaults to 0, so engines start at the first drawable unless something sets it.
     */
    public int wallpaperID;
    public long wallpaperFrequency;
    public int selectedFrequency;

    /**
     * Hour counts; each wallpaper service adds its own in addIntervalToCurrentDate.
     */
    public static int INTERVAL_ONE_HOUR = 1;
    /**
     * These are static but not final, so assigning one elsewhere changes every later due time of
     * the service that uses it.
     */
    public static int INTERVAL_FOUR_HOURS = 4;
    public static int INTERVAL_EIGHT_HOURS = 8;
    public static int INTERVAL_ONE_DAY = 24;


    public int getWallpaperID() {
        return wallpaperID;
    }

    public void setWallpaperID(int wallpaperID) {
        this.wallpaperID = wallpaperID;
    }


    public long getWallpaperFrequency() {
        return wallpaperFrequency;
    }

    public void setWallpaperFrequency(long wallpaperFrequency) {
        this.wallpaperFrequency = wallpaperFrequency;
    }

    public int getSelectedFrequency() {
        return selectedFrequency;
    }

    public void setSelectedFrequency(int selectedFrequency) {
        this.selectedFrequency = selectedFrequency;
    }

    public boolean isSET_FLAG() {
        return SET_FLAG;
    }

    public void setSET_FLAG(boolean SET_FLAG) {
        this.SET_FLAG = SET_FLAG;
    }

    public boolean isRESET_FLAG() {
        return RESET_FLAG;
    }

    public void setRESET_FLAG(boolean RESET_FLAG) {
        this.RESET_FLAG = RESET_FLAG;
    }

}
