package com.drariza.alipush;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activities that are alive now: each adds itself in onCreate and removes itself in
 * onDestroy. Read from the print queue's thread.
 */
public class ActivityCollector {
	private static List<Activity> activities = new CopyOnWriteArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static boolean isActivityExist(Class<?> cls) {
		for (Activity activity : activities) {
			if (activity.getClass() == cls)
				return true;
		}
		return false;
	}
}
