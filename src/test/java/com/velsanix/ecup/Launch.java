package com.velsanix.ecup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

/**
 * The start: the stub server up, the launcher screen opened as the system opens it, then each
 * screen that the app goes on to open, printed as its visible texts and saved as a PNG under
 * target/screens/. On the guide, it taps the skip text as a person would. It asserts nothing.
 */
public class Launch extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.velsanix.ecup", AppStart.class.getName());
		Activity screen = open(AppStart.class, launcher);
		// At most ten screens are shown; the walk stops early once a screen opens no other.
		for (int i = 1; screen != null && i <= 10; i++) {
			idle(300);
			show(screen, i);
			idle(1700);
			Activity following = next();
			// The guide opens nothing by itself, so its skip text is tapped and the next screen is
			// looked for again.
			if (following == null && screen instanceof AppGuideActivity) {
				screen.findViewById(R.id.bottom_tip_tv).performClick();
				following = next();
			}
			screen = following;
		}
	}

	private static void show(Activity screen, int i) throws Exception {
		String name = i + "-" + screen.getClass().getSimpleName();
		System.out.println("== " + name + " -> " + screenshot(screen, name));
		for (String text : texts(screen)) {
			System.out.println("   " + text);
		}
	}
}
