package com.belredor.baihui;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android would from its launcher intent and prints the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		Activity screen = AppTest.launch();
		AppTest.waitFor(() -> true);
		// Class name and visible texts, so the landing screen can be read from the test output.
		System.out.println(screen.getClass().getName() + " " + AppTest.texts(screen));
	}
}
