/*
 * Checks which screen a launch opens: with the "login" flag unset, LoginActivity shows 登录. After
 * SPHelper stores true for "login", a new launch opens MainActivity with its first tab checked.
 */
package com.belredor.baihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belredor.baihui.ui.LoginActivity;
import com.belredor.baihui.ui.MainActivity;
import com.belredor.baihui.utils.SPHelper;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void startGoesToLoginWhenLoggedOutAndToTheTabsWhenLoggedIn() {
		Activity screen = launch();
		assertEquals(LoginActivity.class, screen.getClass());
		assertTrue(texts(screen).contains("登录"));

		SPHelper.make(screen).setBooleanData("login", true);
		screen = launch();
		assertEquals(MainActivity.class, screen.getClass());
		assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.main_rb_tab1)).isChecked());
	}
}
