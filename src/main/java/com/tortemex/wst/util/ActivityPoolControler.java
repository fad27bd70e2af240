/*
 * Keeps an ordered, duplicate-free list of open activities in one process-wide instance, so any
 * screen can finish others or all of them. addActivity appends activities, and they are taken off
 * either by reference or from the tail, with or without a call to finish.
 */
package com.tortemex.wst.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.util.Log;

import com.tortemex.wst.activity.BaseActivity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityPoolControler extends Application {
    private List<Activity> activityList = new LinkedList<Activity>();
    private static ActivityPoolControler instance;
    
    public static ActivityPoolControler getInstance() {
        if (instance == null)
            instance = new ActivityPoolControler();
        return instance;
    }
    
    /**
     * A repeat add is ignored, so each activity appears once, in insertion order.
     */
    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }
    
    public Activity getActivity(int index) {
        return activityList.get(index);
    }
    
    /**
     * On an empty list the index is -1, so LinkedList throws IndexOutOfBoundsException.
     */
    public void removeLastActivity() {
        activityList.remove(activityList.size() -1);
    }
    
    /**
     * Also throws IndexOutOfBoundsException when the list is empty, before anything is finished.
     */
    public void removeLastActivityAndFinishIt() {
        Activity activity = activityList.get(activityList.size() - 1);
        activity.finish();
        activityList.remove(activity);
    }
    
    public void removeActivity(Activity activity) {
        if (activityList.contains(activity)) {
            activityList.remove(activity);
        }
    }
    
    public void removeActivityAndFinishIt(Activity activity) {
        if (activityList.contains(activity)) {
            activity.finish();
            activityList.remove(activity);
        }
    }
    
    public void LogPoolShow() {
        for(Activity a : activityList) {
            Log.e("<ActivityPoolControler>", "" + a.toString());
        }
    }
    
    /**
     * Returns the live list itself, so a caller's changes alter the pool.
     */
    public List<Activity> getActivityList() {
        return activityList;
    }
    
    public int getActivityCount() {
        return activityList.size();
    }
    
    /**
     * For each BaseActivity, cancels the alarm held in its service field before finishing it.
     * Unlike clean, this leaves every entry in the list.
     */
    public void removeAllActivity() {
    	Iterator<Activity> iterator = activityList.iterator();
    	while (iterator.hasNext()) {
    		Activity activity = iterator.next();
    		if (activity instanceof BaseActivity) {
    			BaseActivity ba = (BaseActivity) activity;
    			AlarmManager am = (AlarmManager) ba.getSystemService(ALARM_SERVICE);
    			am.cancel(ba.service);
    		}
    		activity.finish();
    	}
    }
    
    /**
     * Finishes every activity first, then empties the list so the pool matches what is open.
     */
    public void clean() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
    
}
