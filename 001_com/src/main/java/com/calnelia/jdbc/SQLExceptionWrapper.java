/*
 * Holds one SQLException, exposing it and its message through getters.
 */
package com.calnelia.jdbc;

import java.sql.SQLException;

public class SQLExceptionWrapper
{
	private SQLException _ex;
	
	/**
	 * Package-private, so only classes in this package can create wrappers.
	 */
	SQLExceptionWrapper(SQLException ex) {
		_ex = ex;
	}
	public SQLException getException() { return _ex; }
	public String getMessage() { return _ex.getMessage(); }
}
