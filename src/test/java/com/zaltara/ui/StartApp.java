/*
 * A single Robolectric test that runs with native graphics, so the saved screenshots hold rendered
 * pixels. It walks one WelcomeActivity through two idle steps: it reads the loading text after the
 * first step and the whole main screen after the second.
 */
package com.zaltara.ui;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does (README: mvn test -Dtest=StartApp): the launcher screen, its
 * loading screen with the word server's figures, then the main screen, whose texts it prints and
 * whose picture it saves as target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Called before the activity is built, as every WelcomeTest case also does.
		AppRun.freshDevice();
		// In Robolectric, setup() drives the activity through create, start, postCreate, resume
		// and becoming visible before it returns.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The loading text is read between the two idle steps. The test relies on the second step
		// to replace the loading screen with the main screen.
		AppRun.idle(1);
		System.out.println("== loading screen:\n" + ((TextView) welcome.findViewById(R.id.txtLoading)).getText());
		AppRun.screenshot(welcome, "loading");
		AppRun.idle(1);
		System.out.println("== main screen:\n" + AppRun.texts(welcome));
		System.out.println("== screenshot: " + AppRun.screenshot(welcome, "main").getAbsolutePath());
	}
}
