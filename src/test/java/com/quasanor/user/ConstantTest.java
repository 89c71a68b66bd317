/*
 * Checks the app's shared-preferences helpers on a Robolectric application: a key that was never
 * saved reads back as an empty string, and a saved value reads back unchanged.
 */
package com.quasanor.user;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

	@Test
	public void preferencesReadBackAndMissingKeyIsEmpty() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("", Constant.loadSavedPreferences("user_id", context));
		Constant.savePreferences("user_id", "7", context);
		assertEquals("7", Constant.loadSavedPreferences("user_id", context));
	}
}
