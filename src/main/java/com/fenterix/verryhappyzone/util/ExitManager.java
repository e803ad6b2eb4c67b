/*
 * Keeps a single process-wide list that collects activities in the order they are added.
 */
package com.fenterix.verryhappyzone.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's activities.
 */
public class ExitManager {
	private static ExitManager instance;
	/**
	 * A LinkedList keeps duplicates, so adding the same activity twice stores it twice.
	 */
	private final List<Activity> activities = new LinkedList<Activity>();

	public static synchronized ExitManager getInstance() {
		if (instance == null) {
			instance = new ExitManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
