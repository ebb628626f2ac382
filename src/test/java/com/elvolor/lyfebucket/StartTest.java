/*
 * Checks that AppTest.newUser lands a new user on DashboardActivity, with the session keeping that
 * user's e-mail.
 */
package com.elvolor.lyfebucket;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void logsInFromTheStartAndReachesTheDashboard() {
		Activity dashboard = AppTest.newUser("start@example.com");
		assertEquals(DashboardActivity.class, dashboard.getClass());
		assertEquals("start@example.com", new SessionManager(dashboard).getEmail());
	}
}
