/*
 * Application subclass whose constructor does nothing.
 */
package com.elvolor.lyfebucket;

import android.app.Application;

public class MyApp extends Application {

	public MyApp() {

	}

}
