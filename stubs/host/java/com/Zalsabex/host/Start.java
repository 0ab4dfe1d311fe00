/*
 * The README start: the app run from its launcher in the Robolectric host (see Host). The app's
 * storage is kept in target/device (another device: -Dhost.device=<folder>) between starts;
 * -Dhost.script names a script of a person's actions to play after the launch.
 */
package com.Zalsabex.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		File storage = new File(System.getProperty("host.device", "target/device"));
		Host.restoreStorage(storage);
		Host host = new Host();
		String script = System.getProperty("host.script", "");
		try {
			if (script.isEmpty()) {
				host.launch();
			} else {
				host.run(new File(script));
			}
		} finally {
			Host.saveStorage(storage);
		}
	}
}
