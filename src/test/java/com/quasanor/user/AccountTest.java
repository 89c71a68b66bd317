package com.quasanor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AccountTest extends AppTest {

	@Test
	public void startOpensLoginThenTheMapAfterSignUp() throws Exception {
		assertTrue(start() instanceof Login_screen);
		signUp("ann@example.com", "secret1");
		assertEquals("Ann", Constant.loadSavedPreferences("user_fname", app));
		assertTrue(start() instanceof PickupMapActivity);
	}
}
