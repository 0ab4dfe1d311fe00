/*
 * The README start: the app run from its launcher in the Robolectric host (see Host).
 */
package com.Zalsabex.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		new Host().launch();
	}
}
