/*
 * Groups integer keys for server folder paths, the error file, storage host and script roots as
 * constants, with a private constructor that blocks instances.
 */
package com.calnelia.lassopro;

public class LassoParams {

	public static final int ModulesFolderPath = 1297118312;
	public static final int StartupItemsFolderPath = 1397781608;
	public static final int LassoErrorsFilePath = 1279608400;
	public static final int StorageHost = 1397257076;
	public static final int ScriptsRoot = 1397911412;
	public static final int ScriptsSiteRoot = 1397975412;

	private LassoParams() {
	}

}
