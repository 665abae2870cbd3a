/*
 * Checks that loadLassoModules, given a LassoModules folder with an empty class file at
 * com/calnelia/util/NativeLoaderTest$Module.class, registers that module, which sets the static
 * flag.
 */
package com.calnelia.util;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class NativeLoaderTest {
	static boolean registered;

	public static class Module implements com.cytetro.lassopro.LassoJavaModule {
		public void registerLassoModule() { registered = true; }
	}

	@Test
	public void aModuleClassInAPackageFolderIsRegistered() throws Exception
	{
		Path modules = Files.createTempDirectory("site").resolve("LassoModules");
		Files.createDirectories(modules.resolve("com/calnelia/util"));
		Files.createFile(modules.resolve("com/calnelia/util/NativeLoaderTest$Module.class"));
		NativeLoader.loadLassoModules(modules.toFile());
		assertTrue(registered);
	}
}
