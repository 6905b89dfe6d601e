/*
 * Starts screens from an activity, either from a ready Intent or from a class name resolved inside
 * the app's package. Activity targets are wrapped in an IntentRunnable and handed to
 * ActivityTracker, with prepare called before post. A named class that is not an Activity is
 * instead instantiated, and its methods named runIntent are invoked with the activity.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class IntentLauncher {

    /**
     * Start the activity specified by the intent instance
     */
    public static void launchIntent(Activity activity, Intent intent) {
        ActivityTracker.prepare();
        ActivityTracker.post(activity, new IntentRunnable(activity, intent));
    }

    /**
     * Starts the activity named by actName, or calls "runIntent" on that class if it is no activity
     */
    public static void launchActivityByName(Activity activity, String actName, String language) {
        Class<?> c;
        // For example, package "com.example.app" and actName "Player" give
        // "com.example.app.Player".
        String className = activity.getPackageName() + "." + actName;
        try {
            // The class decides the path: Activity subclasses get an Intent, and any other class
            // goes through reflection below.
            if (Activity.class.isAssignableFrom(c = Class.forName(className))) {
                Intent intent = new Intent(activity, c);
                // Clear the activities above an existing instance of the activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityTracker.prepare();
                ActivityTracker.post(activity, new IntentRunnable(activity, intent));
            } else {
                // Needs an accessible no-argument constructor. Otherwise an InstantiationException
                // or IllegalAccessException is caught below and nothing is launched.
                Object actInstance = c.newInstance();
                Method[] methods = c.getDeclaredMethods();
                // Every declared method named runIntent is tried with the activity as its
                // argument. An exception thrown inside one is caught, so the loop moves on to the
                // next.
                for (Method m : methods) {
                    if (m.getName().equals("runIntent")) {
                        try {
                            m.invoke(actInstance, activity);
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // An unknown class ends the call without launching anything.
            String unknownClassString = "Unknown class '" + className + "' for '" + language + "' activity.";
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
