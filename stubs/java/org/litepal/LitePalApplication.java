/*
 * Stand-in for LitePal's LitePalApplication: a small replacement written from this app's calls.
 * It is the app's Application base class and hands out the application context that
 * DataSupport opens its SQLite database with.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context sContext;

	public LitePalApplication() {
		sContext = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
	}

	/** The application context; set as soon as the application object exists. */
	public static Context getContext() {
		return sContext;
	}
}
