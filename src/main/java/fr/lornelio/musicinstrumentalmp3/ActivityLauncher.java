package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helper for launching an activity or service.
 */
public final class ActivityLauncher {

    /**
     * Launches the activity from the intent posted.
     * @param activity
     *            The current activity.
     * @param intent
     *            The intent for the activity to start.
     */
    public static void launch(Activity activity, Intent intent) {
        // prepare always runs before schedule; the class-name launch path keeps the same order.
        LaunchScheduler.prepare();
        LaunchScheduler.schedule(activity, new StartActivityTask(activity, intent));
    }

    /**
     * Launches the activity that would match the passed simpleClassName.
     * @param activity
     *            The current activity.
     * @param simpleClassName
     *            A class name without the package part; the application's package name is prepended.
     * @param descriptionForError
     *            A description of the activity used in the error message.
     */
    public static void launch(Activity activity, String simpleClassName, String descriptionForError) {
        // For example, package "fr.lornelio.musicinstrumentalmp3" and "Audio66122" give
        // "fr.lornelio.musicinstrumentalmp3.Audio66122". Case must match.
        String activityClassName = activity.getPackageName() + '.' + simpleClassName;

        try {
            Class<?> clazz = Class.forName(activityClassName);

            if (Activity.class.isAssignableFrom(clazz)) {
                // Activities are launched in the normal way, through an Intent
                Intent intent = new Intent(activity, clazz);
                // If the activity is already in the task, the activities above it are closed
                // instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LaunchScheduler.prepare();
                LaunchScheduler.schedule(activity, new StartActivityTask(activity, intent));
            } else {
                // Other classes are instantiated and their runIntent method is invoked.
                Object launcher = clazz.newInstance();

                // Only methods declared on the class itself are searched, and every one named
                // runIntent is invoked with the activity. Exceptions thrown inside runIntent are
                // swallowed.
                for (Method method : clazz.getDeclaredMethods()) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(launcher, activity);
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // An unknown class name launches nothing and does not throw to the caller.
            String errorMsg = "Unknown class '" + activityClassName + "' for '" + descriptionForError + "' activity.";
            Log.e("ActivityLauncher", errorMsg, e);
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
