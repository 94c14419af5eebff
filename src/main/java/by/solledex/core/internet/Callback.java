/*
 * A base InternetCallback that stores the Bundle passed to setArgs and returns it from getArgs.
 * Its done does nothing.
 */
package by.solledex.core.internet;

import android.os.Bundle;

public class Callback implements InternetCallback {
	private Bundle arguments;

	@Override public void done(boolean success) {}

	@Override public void setArgs(Bundle bundle) {
		this.arguments = bundle;
	}

	@Override public Bundle getArgs() {
		return arguments;
	}
}
