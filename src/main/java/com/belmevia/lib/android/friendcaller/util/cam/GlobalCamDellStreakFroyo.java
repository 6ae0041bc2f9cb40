/*
 * Dell Streak cameras reuse the LG Froyo camera-sensor behavior unchanged.
 */
package com.belmevia.lib.android.friendcaller.util.cam;

public class GlobalCamDellStreakFroyo  extends GlobalCamLgFroyo{

}
