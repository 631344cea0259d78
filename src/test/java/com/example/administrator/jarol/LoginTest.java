/*
 * Types credentials into Login and presses login twice: the wrong password leaves prefs without a
 * token, and the right one stores a token the API accepts, then moves on to MainActivity and
 * finishes Login.
 */
package com.example.administrator.jarol;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

    @Test
    public void wrongPasswordShowsErrmsgRightOneKeepsToken() throws Exception {
        Login login = Robolectric.setupActivity(Login.class);
        ((EditText) login.findViewById(R.id.user)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // The failed login stores nothing, so the token read falls back to the empty default.
        assertEquals("", prefs().getString("token", ""));

        ((EditText) login.findViewById(R.id.password)).setText("admin123");
        login.findViewById(R.id.login).performClick();
        String token = prefs().getString("token", "");
        // The stored token is shown to work by calling dtu/statistic with it.
        assertTrue(call("GET", "dtu/statistic", token).getBoolean("success"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
