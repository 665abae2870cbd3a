/*
 * Numbers seven file operations and the outside-root access check from 0 to 7 as consecutive
 * constants in a class that cannot be instantiated.
 */
package com.calnelia.lassopro;

public final class LassoSecureOperations {

	public static final int FILE_INSPECT = 0;
	public static final int FILE_CREATE = 1;
	public static final int FILE_DELETE = 2;
	public static final int FILE_COPY = 3;
	public static final int FILE_MOVE = 4;
	public static final int FILE_READ = 5;
	public static final int FILE_WRITE = 6;
	public static final int ACCESS_OUTSIDE_ROOT = 7;

	private LassoSecureOperations() {
	}

}
