/*
 * The README start: the app run from its launcher in the Robolectric host (see Host). The app's
 * storage is kept in target/device (another device: -Dhost.device=<folder>) between starts;
 * -Dhost.script names a script of a person's actions to play after the launch.
 */
package com.Zalsabex.host;

import com.Zalsabex.Messenger.ApplicationContext;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Start.Device.class)
public class Start {

	/** The app as a device starts it: its storage is there before the application's own start. */
	public static class Device extends ApplicationContext {
		@Override
		public void onCreate() {
			try {
				Host.restoreStorage(storage());
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			super.onCreate();
		}
	}

	static File storage() {
		return new File(System.getProperty("host.device", "target/device"));
	}

	@Test
	public void run() throws Exception {
		Host host = new Host();
		String script = System.getProperty("host.script", "");
		try {
			if (script.isEmpty()) {
				host.launch();
			} else {
				host.run(new File(script));
			}
		} finally {
			Host.saveStorage(storage());
		}
	}
}
