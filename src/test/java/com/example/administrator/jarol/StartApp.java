/*
 * Opens MainActivity, logs in through Login as admin/admin123 if the app sends the user there,
 * then prints the text of every visible, non-empty TextView on MainActivity's screen, indented by
 * depth. The class does not extend TestSupport, so it starts no server of its own.
 */
package com.example.administrator.jarol;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The start command (stubs/start-app.sh): opens the launcher with the stand-ins running and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        // next is null when MainActivity starts nothing; only a redirect to Login triggers the
        // login step.
        if (next != null && next.getComponent().getClassName().equals(Login.class.getName())) {
            Login login = Robolectric.buildActivity(Login.class, next).setup().get();
            System.out.println("== Login");
            ((EditText) login.findViewById(R.id.user)).setText("admin");
            ((EditText) login.findViewById(R.id.password)).setText("admin123");
            login.findViewById(R.id.login).performClick();
            // MainActivity is rebuilt from the intent Login starts after a successful login.
            main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        }
        System.out.println("== MainActivity");
        print(main.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
