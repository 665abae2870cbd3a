package com.cytetro.lassopro;

/** This class is the interface to the Java plugin API. 
 * It provides the methods to call back into the Lasso C API
 * through the Java API.
 */
public class LassoCall
{
	/** This method is for internal use only. Do not call this method from Java */
	protected LassoCall() { }
	/**
	 * Success code that every private wrapper below compares native results against. Any non-zero
	 * result counts as failure, and the wrapper then returns its sentinel instead of the
	 * container.
	 */
	protected int NOERR=0;
	/**
	 * Nothing in this class's Java code assigns this field, so isValid reports true only if the
	 * native side has stored a non-zero value here.
	 */
	private int nativeRef;
	/**
	 * getVersion and main both return or print this constant unchanged.
	 */
	private static final String version = "Lasso Java API v8.0, 9/21/2004";
	/**
	 * Verify validity of Object
	 *
	 * @return <code>true</code> if the native reference is set, <code>false</code> if not
	 */
	public boolean isValid() { return (nativeRef != 0); }
	 
	/**
	 * Get Lasso C Java API Version 
	 *
	 * @return Java API version string
	 */
	public static String getVersion() { return version;	}
	
	/**
	 * Register a Lasso constant
	 * 
     * @param name a string with the name of the Lasso constant to create.
	 * @param value the value of the constant
	 * @return 0 no error. Else, a non-zero error number
	 */
	public static native int registerConstant(String name, LassoTypeRef value);
	/**
	 * Register a Lasso constant with a prefix.
	 * 
	 * @param name The name of the Lasso constant
	 * @param prefix String that is prefixed to the constant name.
	 * @param value the value of the constant
	 * @return 0 no error. Else, a non-zero error number
	 */
	public static native int registerConstant2(String name, String prefix, LassoTypeRef value);
	
	/**
	 * This method returns a parameter of the current request. 
	 * @param number This parameter is the integer index of the parameter.
	 * @param paramValue container for the value.
	 * @return an error code. Zero means no error.
	 */
	public native int getRequestParam (int number, LassoValue paramValue);
	/**
	 * Each call uses a fresh LassoValue, so callers never share a container. A failed native call
	 * gives null, not an empty string.
	 */
	private String getRequestParam(int number)
	{
		LassoValue lv = new LassoValue();
		// name() is read only after a zero result. On failure the partly filled container is
		// discarded.
		return (getRequestParam(number, lv) != NOERR) ? null : lv.name();
	}
	
	/**
	 * This method returns a Lasso parameter by index.
	 * 
	 * @param number This parameter is the integer index of the parameter.
	 * @param value container for the value.
	 * @return an error code. Zero means no error.
	 */
	public native int getLassoParam (int number, LassoValue value);
	/**
	 * Same pattern as getRequestParam(int): a non-zero native result gives null.
	 */
	private String getLassoParam(int number)
	{
		LassoValue lv = new LassoValue();
		return (getLassoParam(number, lv) != NOERR) ? null : lv.name();
	}
	
	/**
	 * Check for a Lasso Lite installation
	 *
	 * @return an integer flag reported by Lasso
	 */
	public native int isLassoLite();

	/**
	 * set an error code
	 * 
	 * @param error This parameter is the integer error code to set.
	 * 
	 * @return 0 no error. Else, a non-zero error number indicating the error was not set
	 */
	public native int setResultCode (int error);
	
	/**
	 * save a string as an error message
	 * 
	 * @param msg This parameter is the message to set.
	 * 
	 * @return 0 no error. Else, a non-zero error number indicating the error was not set
	 */
 	public native int setResultMessage (String msg);

 	/** This method is used to determine what tag was called.
 	 * @param tagName a LassoValue where the tag name is stored
 	 * @return an error code. Zero means no error.
 	 */
	public native int getTagName (LassoValue tagName);
	/**
	 * Null means the native lookup failed. An empty name comes back as whatever name() holds.
	 */
	private String getTagName()
	{
		LassoValue lv = new LassoValue();
		return (NOERR != getTagName(lv)) ? null : lv.name();
	}
	
	/**
 	 * This method determines how many parameters were passed to the tag.
	 * @param paramCount an IntValue where the number of parameters is stored
	 * @return an error code. Zero means no error.
	 */
	public native int getTagParamCount (IntValue paramCount);
	/**
	 * Returns -1 on failure, so a real count of zero stays distinct from an error.
	 */
	private int getTagParamCount()
	{
		IntValue iv = new IntValue();
		return (NOERR != getTagParamCount(iv)) ? -1 : iv.intValue();
	}
	
	/**
	 * This method returns a parameter value that was passed to the tag. 
	 * @param number This parameter is the integer index of the parameter.
	 * @param value the container the value will be returned in.
	 * @return an error code. Zero means no error.
	 */
	public native int getTagParam (int number, LassoValue value);
	/**
	 * Returns the whole LassoValue rather than name(), so the caller gets every field the native
	 * call filled in. Null means failure.
	 */
	private LassoValue getTagParam(int number)
	{
		LassoValue lv = new LassoValue();
		return (NOERR != getTagParam(number, lv)) ? null : lv;
	}
	
	/**
	 * This method tests whether the named tag parameter is defined.
	 * 
	 * @param name This parameter is the name of the tag parameter. 
	 * @return an integer result reported by Lasso
	 */		
	public native int tagParamIsDefined (String name);
	
	/**
	 * This method returns a named parameter value that was passed to the tag. 
	 * @param name This parameter is the name of the parameter.
	 * @param value the container the value will be returned in.
	 * @return an error code. Zero means no error.
	 */
	public native int findTagParam(String name, LassoValue value);
	/**
	 * Lookup by name. Null on any non-zero result, including when the parameter is not found.
	 */
	private LassoValue findTagParam(String name)
	{
		LassoValue lv = new LassoValue();
		return (NOERR != findTagParam(name, lv)) ? null : lv;
	}
	
	/**
	 * This method returns the character encoding of the tag.
	 * 
	 * @param encoding an IntValue where the encoding is stored
	 * @return an error code. Zero means no error.
	 */		
	public native int getTagEncoding (IntValue encoding);
	
	/**
 	 * outputs data into the Lasso tag return stream
 	 * @param data This parameter is the string of data to be returned.
 	 * @return an error code. Zero means no error.
 	 */
	public native int outputTagData (String data);
	/**
	 * outputs data into the Lasso tag return stream
	 * @param data This parameter is the byte data to be returned.
	 * @return an error code. Zero means no error.
	 */
	public native int outputTagData (byte[] data);
	/**
	 * Gives the byte output its own name. outputTagData(null) does not compile because both the
	 * String and byte[] overloads match, while outputTagBytes(null) resolves to a single method.
	 */
	public int outputTagBytes(byte[] data)
  {
    return outputTagData(data);
  }
	
	/**
	 * This method returns the current result header.
	 * @param resultHeader This parameter is a Lasso value where the result header is stored
  	 * @return an error code. Zero means no error.
	 */
	public native int getResultHeader (LassoValue resultHeader);
	
	/**
	 * Null on failure. The header text is taken from name().
	 */
	private String getResultHeader()
	{
		LassoValue lv = new LassoValue();
		return (NOERR != getResultHeader(lv)) ? null : lv.name();
	}
	
	/**
	 * This method sets the result header.
	 * @param resultHeader This parameter is the string value of the header to be set
  	 * @return an error code. Zero means no error.
	 */	
	
	public native int setResultHeader (String resultHeader);

	/**
	 * This method adds a header to the result header.
	 * @param resultHeader This parameter is the string value of the header to be added
  	 * @return an error code. Zero means no error.
	 */	
	public native int addResultHeader (String resultHeader);

	/**
	 * This method returns the value of a cookie from the current request. 
	 * @param name This parameter is the name of the cookie
	 * @param value the cookie value is returned in this parameter
  	 * @return an error code. Zero means no error.
	 */	
	public native int getCookieValue (String name, LassoValue value);
	/**
	 * This is the only single-argument convenience wrapper that is public. Null means the cookie
	 * lookup returned a non-zero code.
	 */
	public String getCookieValue(String name)
	{
		LassoValue lv = new LassoValue();
		return(NOERR!=getCookieValue(name, lv)) ? null : lv.name();
	}
	
	/**
	 * This method returns the number of values of a variable
	 * @param name This parameter is the string name of the variable
	 * @param count IntValue where the number of values is returned
  	 * @return an error code. Zero means no error.
	 */	
	public native int getVariableCount (String name, IntValue count);

	/**
	 * This method returns an indexed variable value as a string.
	 * @param name This parameter is the string name of the variable
	 * @param number The index of the variable value to be returned
	 * @param value The found value is stored in this parameter
	 * @return an error code. Zero means no error.
	 */	
	public native int getVariable (String name, int number, LassoValue value);

	/**
	 * This method is used to save a value into a variable.
	 * @param name This parameter is the string name of the variable
	 * @param value The string value to be saved
	 * @param numberValue The index of the value to save.
  	 * @return an error code. Zero means no error.
	 */	
	
	public native int setVariable (String name, String value, int numberValue);

	/**
	 * This method is used to remove a single value from a variable.
	 * @param name This parameter is the string name of the variable
	 * @param valueNumber The index of the value to remove
  	 * @return an error code. Zero means no error.
	 */	
	public native int removeVariable (String name, int valueNumber);

	/** adds a result to the data source response.
	 * @param resultString The result data.
  	 * @return an error code. Zero means no error.
	 */	
	public native int addDataSourceResult (String resultString);

	/**
	 * This method is used to return the data source name, id and module type.
	 * @param dsType The data source name is returned in this value.
	 * @param dsId The data source id is returned in this value.
	 * @param moduleType The module type is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getDataSourceName(LassoValue dsType, IntValue dsId, LassoValue moduleType);

	/**  This method is used to return the table name of the current action.
	 * @param name the table name is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getTableName(LassoValue name);
	/**
	 * Null on failure. Otherwise the table name from name().
	 */
	private String getTableName()
	{
		LassoValue lv = new LassoValue();
		return (NOERR!=getTableName(lv)) ? null : lv.name();
	}
	/**  This method is used to return the schema name of the current action.
	 * @param schemaName the schema name is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getSchemaName(LassoValue schemaName);
	/**
	 * Null on failure. Otherwise the schema name from name().
	 */
	private String getSchemaName()
	{
		LassoValue lv = new LassoValue();
		return (NOERR!=getSchemaName(lv)) ? null : lv.name();
	}



	/** Get data host information
	 * @param name the host name is returned in this value.
	 * @param type the host type is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getDataHost(LassoValue name, LassoValue type);

	/** Get detailed data host information
	 * @param name the host name is returned in this value.
	 * @param type the host type is returned in this value.
	 * @param address the host address is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getDataHost(LassoValue name, LassoValue type, LassoValue address);

	/**  Get the data host id
	 * @param id the data host id is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getDataHostID(IntValue id);

	/** Get the number of rows to skip
	 * @param numberToSkip the number of rows to skip is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getSkipRows(IntValue numberToSkip);
	/**
	 * Failure returns 0, which is also a valid skip count. From this wrapper a caller cannot tell
	 * "skip none" apart from an error.
	 */
	private int getSkipRows()
	{
		IntValue iv = new IntValue();
		// For example, a native result of 0 with the container holding 20 returns 20. Any non-zero
		// result returns 0.
		return (NOERR!=getSkipRows(iv)) ? 0 : iv.intValue();
	}
	

	/**  Get the maximum number of rows to return
	 * @param numberToReturn the maximum number of rows is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getMaxRows(IntValue numberToReturn);
	/**
	 * Failure returns -1, unlike getSkipRows, so any non-negative result is a real row limit.
	 */
	private int getMaxRows()
	{
		IntValue iv = new IntValue();
		return (NOERR!=getMaxRows(iv)) ? -1 : iv.intValue();
	}
	


	/**  get the row identifier.
	 * @param rowId the row id is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getRowID(IntValue rowId);
	/**
	 * Failure returns 0, so a row id of 0 cannot be told apart from an error through this wrapper.
	 */
	private int getRowID()
	{
		IntValue iv = new IntValue();
		return (NOERR!=getRowID(iv)) ? 0 : iv.intValue();
	}
	


	/** Set the row identifier
	 * @param rowID the row identifier to set. 
  	 * @return an error code. Zero means no error.
	 */	
	public native int setRowID(int rowID);



	/** Returns the primary key column 
	 * @param pkColumn the primary key column is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getPrimaryKeyColumn(LassoValue pkColumn);
	/**
	 * Returns the filled LassoValue, or null when the native call fails.
	 */
	private LassoValue getPrimaryKeyColumn()
	{
		LassoValue lv = new LassoValue();
		return (NOERR!=getPrimaryKeyColumn(lv)) ? null : lv;
	}
	
	/** Returns the primary key column at the given index
	 * @param pkRecord the index of the primary key column
	 * @param pkColumn the primary key column is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getPrimaryKeyColumn2(int pkRecord, LassoValue pkColumn);
	/**
	 * Indexed form; it delegates to the native getPrimaryKeyColumn2, not to getPrimaryKeyColumn.
	 */
	private LassoValue getPrimaryKeyColumn(int pkRecord)
	{
		LassoValue lv = new LassoValue();
		return (NOERR!=getPrimaryKeyColumn2(pkRecord, lv)) ? null : lv;
	}
	

	/** Returns the number of input columns
	 * @param numCols the number of input columns is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getInputColumnCount(IntValue numCols);
	/**
	 * -1 signals failure; 0 means there are no input columns.
	 */
	private int getInputColumnCount()
	{
		IntValue iv = new IntValue();
		return (NOERR!=getInputColumnCount(iv)) ? -1 : iv.intValue();
	}
	
	/** Returns the number of sort columns
	 * @param numCols the number of sort columns is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getSortColumnCount(IntValue numCols);
	/**
	 * -1 signals failure; 0 means there are no sort columns.
	 */
	private int getSortColumnCount()
	{
		IntValue iv = new IntValue();
		return (NOERR!=getSortColumnCount(iv)) ? -1 : iv.intValue();
	}

	/** Returns a sort column
	 * @param number The index of the column to return.
	 * @param lt_column the sort column is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getSortColumn(int number, LassoValue lt_column);
	/**
	 * Null on failure, which includes an index the native side rejects.
	 */
	private LassoValue getSortColumn(int number)
	{
		LassoValue lv = new LassoValue();
		return (NOERR!=getSortColumn(number, lv)) ? null : lv;
	}
	
	
	/** Returns a return column
	 * @param number The index of the column to return.
	 * @param lt_returnColumnName the return column is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getReturnColumn(int number, LassoValue lt_returnColumnName);
	/**
	 * Null on failure, which includes an index the native side rejects.
	 */
	private LassoValue getReturnColumn(int number)
	{
		LassoValue lv = new LassoValue();
		return (NOERR!=getReturnColumn(number, lv)) ? null : lv;
	}
	
	
	/**
	 * Returns an input column
	 * @param number The index of the column to return.
	 * @param lv_columnName the input column is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	

	public native int getInputColumn(int number, LassoValue lv_columnName);
	/**
	 * Null on failure, which includes an index the native side rejects.
	 */
	private LassoValue getInputColumn(int number)
	{
		LassoValue lv = new LassoValue();
		return (NOERR!=getInputColumn(number, lv)) ? null : lv;
	}
	
	
	/**  Finds an input column by name.
	 * @param tableColumn The name of the column to find.
	 * @param value the input column is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int findInputColumn(String tableColumn, LassoValue value);
	/**
	 * Null when the native lookup returns non-zero, for example when no column has that name.
	 */
	private LassoValue findInputColumn(String tableColumn)
	{
		LassoValue lv = new LassoValue();
		return (NOERR!=findInputColumn(tableColumn, lv)) ? null : lv;
	}
	


	/** Returns the logical operator of the current action.
	 * @param logicalOp the logical operator is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getLogicalOp(IntValue logicalOp);
	/**
	 * -1 signals failure. Any other value is what Lasso reported for the operator.
	 */
	private int getLogicalOp()
	{
		IntValue iv = new IntValue();
		return (NOERR!=getLogicalOp(iv)) ? -1 : iv.intValue();
	}
	
	
	/**  Returns the number of return columns.
	 * @param returnColumnCount the number of return columns is returned in this value.
  	 * @return an error code. Zero means no error.
	 */	
	public native int getReturnColumnCount(IntValue returnColumnCount);
	/**
	 * -1 signals failure; 0 means there are no return columns.
	 */
	private int getReturnColumnCount()
	{
		IntValue iv = new IntValue();
		return (NOERR!=getReturnColumnCount(iv)) ? -1 : iv.intValue();
	}
	
	/** adds column information to the result.
	 * @param name The name of the column.
	 * @param dbtype The column type.
	 * @param size The column size.
	 * @param nullOrNot The column's null flag.
  	 * @return an error code. Zero means no error.
	 */	
	public native int addColumnInfo(String name, int dbtype, int size, int nullOrNot);

	/** adds column information with options to the result.
	 * @param name The name of the column.
	 * @param dbtype The column type.
	 * @param size The column size.
	 * @param nullOrNot The column's null flag.
	 * @param options The column options.
  	 * @return an error code. Zero means no error.
	 */	
	public native int addColumnInfo2(String name, int dbtype, int size, int nullOrNot, String [] options);



	/** Add a result row
	 * @param args the values of the row.
  	 * @return an error code. Zero means no error.
	 */	
	public native int addResultRow(String[] args);

	/**  Add a result row of byte data
	 * @param args the values of the row.
  	 * @return an error code. Zero means no error.
	 */	
	public native int addResultRow(byte[][] args);

	
	/** Set the number of rows found.
	 * @param numRows The number of rows found.
  	 * @return an error code. Zero means no error.
	 */	
	public native int setNumRowsFound(int numRows);

   
	/** This method is used to return the name of the data source module.
	 * @param dsType the module name is returned in this value.
 	 * @return an error code. Zero means no error.
	 */	
	public native int getDataSourceModuleName (LassoValue dsType);
	/**
	 * Null on failure. Otherwise the module name from name().
	 */
	private String getDataSourceModuleName()
	{
		LassoValue lv = new LassoValue();
		return (NOERR!=getDataSourceModuleName(lv)) ? null : lv.name();
	}
	

	/**  This method is used to return the data source connection object.
 	 * @return the connection object
	 */	
	public native Object getDSConnection();

	/**  This method is used to set the data source connection object.
	 * @param classObject the connection object
 	 * @return an error code. Zero means no error.
	 */	
	public native int setDSConnection(Object classObject);


   
	/**
	 * Sets the action statement
	 * @param actionStatement the action statement to set.
	 * @return an error code. Zero means no error.
	 */	
	public native int setActionStatement(String actionStatement);



	/**
	 * Returns whether the action is statement only.
 	 * @return an integer result reported by Lasso
	 */	
	public native int getIsStatementOnly();

	/**
	 * Acquires the named semaphore.
	 * @param semName the name of the semaphore
	 * @return an error code. Zero means no error.
	 */	
	public native int acquireSem(String semName);

	/**
	 * Creates the named semaphore.
	 * @param semName the name of the semaphore
	 * @return an error code. Zero means no error.
	 */	
	public native int createSem(String semName);

	/**
	 * Destroys the named semaphore.
	 * @param semName the name of the semaphore
	 * @return an error code. Zero means no error.
	 */	
	public native int destroySem(String semName);

	/**
	 * Releases the named semaphore.
	 * @param semName the name of the semaphore
	 * @return an error code. Zero means no error.
	 */	
	public native int releaseSem(String semName);

	/**
	 * Formats a buffer.
	 * @param format the text to format
	 * @param result the result is returned in this value
 	 * @return an error code. Zero means no error.
	 */	
	public native int formatBuffer(String format, LassoValue result);

	/**
	 * Includes a file raw.
	 * @param key the path of the file
	 * @param result the result is returned in this value
	 * @return an error code. Zero means no error.
	 */	
	public native int includeRaw(String key, LassoValue result) ;


	/**
	 * Tests whether the store has data for the given key.
	 * @param key the store key
	 * @param result the result is returned in this value
	 * @return an error code. Zero means no error.
	 */	
	public native int storeHasData(String key,IntValue result);

	/**
	 * Saves string data in the store.
	 * @param key the store key
	 * @param dataStringToSave the data to save
	 * @return an error code. Zero means no error.
	 */	
	public native int storePutData(String key,String dataStringToSave);

	/**
	 * Saves byte data in the store.
	 * @param key the store key
	 * @param bufToSave the data to save
	 * @return an error code. Zero means no error.
	 */	
	public native int storePutData(String key, byte[] bufToSave);

	/**
	 * Returns data from the store.
	 * @param key the store key
	 * @param data the data is returned in this value
	 * @return an error code. Zero means no error.
	 */	
	public native int storeGetData(String key, LassoValue data);

    /**
	 * This method tests if the user is an administrator.
	 * @return an integer result reported by Lasso
	 */
	public native int isAdministrator();

	/**
	 * This method tests if the user is anonymous.
	 * @return an integer result reported by Lasso
	 */	
	public native int isAnonymous();

	/**
	 * This method switches to the given user.
	 * @param userName the user name
	 * @param userPassword the user password
 	 * @return an error code. Zero means no error.
	 */	
	public native int switchToUser(String userName, String userPassword);

	/**
	 * Checks whether an operation on a resource is allowed.
	 * @param operationAccess the operation
	 * @param resourceName the resource name
	 * @return an integer result reported by Lasso
	 */	
	public native int operationAllowed(int operationAccess, String resourceName);
	
	/**
	 * Get the platform specific path.
	 * @param internalPathString the string with the internal path
	 * @return the platform specific path 
	 */	
	public static native String getPlatformSpecificPath(String internalPathString);
	
	/**
	 * Get the internal path for a platform specific path.
	 * @param plePath the string with the platform path
	 * @return the internal form of the path
	 */	
	public static native String getInternalPath(String plePath);
	
	/**
	 * This method resolves a path into a fully qualified path.
	 * @param path the file path to be resolved
	 * @return the resolved file path.
	 */	
    public native String fullyQualifyPath(String path);
	
	/**
	 * This method resolves a path.
	 * @param path the file path to be resolved
	 * @return the resolved file path.
	 */	
    public native String resolvePath(String path);

	/**
	 * This method resolves an include path.
	 * @param path the file path to be resolved
	 * @return the resolved file path.
	 */	
    public native String resolveIncludePath(String path);

    /**
	 * Converts an internal path into a full platform path.
	 * @param plePath the file path to be converted
	 * @return the converted file path.
	 */	
    public native String internalToFullPlatformPath(String plePath);

	/**
	 * Tests whether a path is a full internal path.
	 * @param path the path to test
	 * @return a boolean
	 */	
    public native boolean isFullInternalPath(String path);
    
    /**
     * Enable or disable auto path resolution.
     * @param autoResolve the new setting
     * @return status
     */
    public native int setAutoResolveFullPaths(boolean autoResolve);
    
    /**
     * Returns whether auto path resolution is enabled.
     * @return a boolean
     */
    public native boolean getAutoResolveFullPaths();
    
    
	/**
	 * This method allocates a new type with the given name and parameters
	 * @param name the name of the type to alloc
	 * @param params the array of params to the type.
	 * @param result the new type is returned in this value
	 * @return an error code. Zero means no error.
	 */	
    public native int typeAlloc(String name, LassoTypeRef[] params, LassoTypeRef result);
    /**
     * Allocates into a fresh LassoTypeRef. Null means the allocation failed.
     */
    private LassoTypeRef typeAlloc(String name, LassoTypeRef[] params)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=typeAlloc(name, params, ltr)) ? null : ltr;    	
    }
    
  	/**
	 * This method allocates a new custom type value.
	 * @param result the new value is returned in this value
	 * @param type the name of the type
	 * @return an error code. Zero means no error.
	 */	
    public native int typeAllocCustom( LassoTypeRef result, String type );
    /**
     * Argument order differs from typeAllocOneOff: here the result comes first in the native call.
     */
    private LassoTypeRef typeAllocCustom( String type )
    { 
        LassoTypeRef ltr = new LassoTypeRef();
        return (NOERR!=typeAllocCustom( ltr, type )) ? null : ltr;
    }
    
  	/**
	 * This method allocates a new type value from a prototype.
	 * @param result the new value is returned in this value
	 * @param proto the prototype
	 * @return an error code. Zero means no error.
	 */	
    public native int typeAllocFromProto( LassoTypeRef result, LassoTypeRef proto );
    /**
     * Null on failure. Otherwise the new value allocated from proto.
     */
    private LassoTypeRef typeAllocFromProto( LassoTypeRef proto  ) 
    { 
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=typeAllocFromProto( ltr, proto )) ? null : ltr;
	}
    
    /**
     * Result is the last argument here, unlike most typeAlloc natives, which take it first.
     */
    public native int typeAllocOneOff( String typeName, String typeValue, LassoTypeRef result ); 
    /**
     * Null on failure. Otherwise a fresh LassoTypeRef.
     */
    private LassoTypeRef typeAllocOneOff( String typeName, String typeValue )
      {
        LassoTypeRef ltr = new LassoTypeRef();
        return (NOERR!=typeAllocOneOff(typeName, typeValue, ltr)) ? null : ltr;
      }
    
    /**
	 * This method creates another reference to an existing value.
 	 * @param ref the value to reference
	 * @return an error code. Zero means no error.
	 */	
    public native int typeRefer(LassoTypeRef ref);

  	/**
	 * This method frees a value.
 	 * @param ref the value to free
	 * @return an error code. Zero means no error.
	 */	
    public native int typeFree(LassoTypeRef ref);

   /**
	 * This method collects a value.
 	 * @param ref the value to collect
	 * @return an error code. Zero means no error.
	 */	
    public native int typeCollect(LassoTypeRef ref);

     /**
	 * This method allocates a null value.
	 * @param result the new value is returned in this value
  	 * @return an error code. Zero means no error.
	 */	
   public native int typeAllocNull(LassoTypeRef result);
   /**
    * Null on failure. A successful result is a Lasso null value, which is different from a Java
    * null.
    */
   private LassoTypeRef typeAllocNull()
   { 
       LassoTypeRef ltr = new LassoTypeRef();
       return (NOERR!=typeAllocNull( ltr)) ? null : ltr;
   }
   
  	/**
	 * This method allocates a string value.
	 * @param result the new value is returned in this value
	 * @param value the string
  	 * @return an error code. Zero means no error.
	 */	
    public native int typeAllocString(LassoTypeRef result, String value);
    /**
     * Null on failure. The byte[] and encoding overloads of typeAllocString have no convenience
     * wrapper.
     */
    private LassoTypeRef typeAllocString(String value )
    { 
        LassoTypeRef ltr = new LassoTypeRef();
        return (NOERR!=typeAllocString(ltr,value )) ? null : ltr;
    }
    /**
     * Byte form of typeAllocString. returnTagValue(byte[]) uses it directly so that it can return
     * the error code itself.
     */
    public native int typeAllocString(LassoTypeRef result, byte[] value);
    public native int typeAllocStringConv(LassoTypeRef result, String value, String encoding);
    
   /**
	 * This method allocates an integer value.
	 * @param result the new value is returned in this value
	 * @param value the integer
  	 * @return an error code. Zero means no error.
	 */	
    public native int typeAllocInteger(LassoTypeRef result, long value);
    /**
     * Takes a long. Int arguments widen to it automatically.
     */
    private LassoTypeRef typeAllocInteger( long value )
    { 
        LassoTypeRef ltr = new LassoTypeRef();
        return (NOERR!=typeAllocInteger(ltr,value )) ? null : ltr;
      }
    
  	/**
	 * This method allocates a decimal value.
	 * @param result the new value is returned in this value
	 * @param value the decimal
  	 * @return an error code. Zero means no error.
	 */	
    public native int typeAllocDecimal(LassoTypeRef result, double value);
    /**
     * Null on failure. Otherwise a decimal with the native side's default digits.
     */
    private LassoTypeRef typeAllocDecimal(double value )
    { 
        LassoTypeRef ltr = new LassoTypeRef();
        return (NOERR!=typeAllocDecimal(ltr, value )) ? null : ltr;
        
    }
    public native int typeAllocDecimal(LassoTypeRef result, double value, int digits);
    /**
     * Same as typeAllocDecimal(double), but also passes digits through to the native call.
     */
    private LassoTypeRef typeAllocDecimal(double value, int digits )
      { 
          LassoTypeRef ltr = new LassoTypeRef();
          return (NOERR!=typeAllocDecimal(ltr, value, digits )) ? null : ltr;
          
      }
    
   	/**
	 * This method allocates a pair value.
	 * @param result the new value is returned in this value
 	 * @param first the first value
 	 * @param second the second value
     * @return an error code. Zero means no error.
	 */	
    public native int typeAllocPair(LassoTypeRef result, LassoTypeRef first, LassoTypeRef second);
    /**
     * Null on failure. Otherwise a pair of first and second.
     */
    private LassoTypeRef typeAllocPair(LassoTypeRef first, LassoTypeRef second )
    { 
      LassoTypeRef ltr = new LassoTypeRef();
      return (NOERR!=typeAllocPair(ltr, first, second )) ? null : ltr;
    }

      	/**
	 * This method allocates a reference to a value.
	 * @param result the new value is returned in this value
 	 * @param refToIterate the referenced value
	 * @return an error code. Zero means no error.
	 */	
    public native int typeAllocReference(LassoTypeRef result, LassoTypeRef refToIterate);
    /**
     * Null on failure. Otherwise a reference to refToIterate.
     */
    private LassoTypeRef typeAllocReference(LassoTypeRef refToIterate)
    { 
       LassoTypeRef ltr = new LassoTypeRef();
       return (NOERR!=typeAllocReference(ltr, refToIterate)) ? null : ltr;
    }
	
  	/**
	 * This method allocates a tag value.
	 * @param result the new value is returned in this value
	 * @param namespace the first tag argument
	 * @param tagName the second tag argument
	 * @return an error code. Zero means no error.
	 */	
	public native int typeAllocTag( LassoTypeRef result, String namespace, String tagName);
    /**
     * Two-argument form: namespace and tag name are passed separately.
     */
    private LassoTypeRef typeAllocTag(String namespace, String tagName)
    { 
	    LassoTypeRef ltr = new LassoTypeRef();
	    return (NOERR!=typeAllocTag(ltr,namespace, tagName)) ? null : ltr;
	}

	
	/**
	 * This method allocates a tag value from source.
	 * @param result the new value is returned in this value
	 * @param ns_tagName the tag source
	 * @return an error code. Zero means no error.
	 */	
	public native int typeAllocTagFromSource(LassoTypeRef result, String ns_tagName);
    /**
     * The one-argument overload of typeAllocTag routes to typeAllocTagFromSource, not to the
     * native typeAllocTag.
     */
    private LassoTypeRef typeAllocTag(String ns_tagName)
    { 
	    LassoTypeRef ltr = new LassoTypeRef();
	    return (NOERR!=typeAllocTagFromSource(ltr, ns_tagName)) ? null : ltr;
	}
 

  	/**
	 * This method allocates an array value.
	 * @param result the new value is returned in this value
	 * @param elements the array elements
 	 * @return an error code. Zero means no error.
	 */	
    public native int typeAllocArray( LassoTypeRef result, LassoTypeRef[] elements );
    /**
     * Null on failure. Otherwise an array built from elements.
     */
    private LassoTypeRef typeAllocArray( LassoTypeRef[] elements )
    {
        LassoTypeRef ltr = new LassoTypeRef();
        return (NOERR!=typeAllocArray(ltr, elements)) ? null : ltr;
    }
    
  	/**
	 * This method allocates a map value.
	 * @param result the new value is returned in this value
	 * @param keyValuePairs the map elements
 	 * @return an error code. Zero means no error.
	 */	

    public native int typeAllocMap( LassoTypeRef result, LassoTypeRef[] keyValuePairs );
    /**
     * Single-array form: keyValuePairs is passed as one array.
     */
    private LassoTypeRef typeAllocMap(LassoTypeRef[] keyValuePairs)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=typeAllocMap(ltr, keyValuePairs)) ? null : ltr;
    }
    public native int typeAllocMap( LassoTypeRef result, LassoTypeRef[] keys, LassoTypeRef[] values );
    /**
     * Parallel-array form: keys and values are passed as two separate arrays.
     */
    private LassoTypeRef typeAllocMap(LassoTypeRef[] keys, LassoTypeRef[] values)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=typeAllocMap(ltr, keys, values)) ? null : ltr;
    }

	/**
	 * This method allocates a boolean value.
	 * @param result the new value is returned in this value
	 * @param value the boolean
 	 * @return an error code. Zero means no error.
	 */	
    public native int typeAllocBoolean( LassoTypeRef result, boolean value );
    /**
     * Null on failure. A Java null here is not a Lasso false.
     */
    private LassoTypeRef typeAllocBoolean(boolean value)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=typeAllocBoolean(ltr, value)) ? null : ltr;
    }
    
    /**
	 * This method moves the value of source into dest.
 	 * @return status
	 */	
    public native int typeStealValue(LassoTypeRef dest, LassoTypeRef source);
    
    /**
     * This method converts a value to a byte array using the given encoding
     * @return byte array
     */
    public native byte[] handleExternalConversion(LassoTypeRef value, String encoding);
    
    /**
     * Result is the last argument, the reverse of typeAllocString(result, value).
     */
    public native int handleInternalConversion(byte[] value, String encoding, int encType, LassoTypeRef result);
    
  	/**
	 * This method extracts the string of a value
 	 * @param in the value
 	 * @param out the string is returned in this value
	 * @return an error code. Zero means no error.
	 */	
    public native int typeGetString(LassoTypeRef in, LassoValue out );
    /**
     * Null on failure. Otherwise the string from name().
     */
    private String typeGetString(LassoTypeRef in)
    {
    	LassoValue lv = new LassoValue();
    	return (NOERR!= typeGetString(in, lv)) ? null : lv.name();
    }
    
  	/**
	 * This method extracts the bytes of a value
 	 * @param in the value
 	 * @return the bytes of the value
	 */	
    public native byte[] typeGetBytes( LassoTypeRef in); 
    
  	/**
	 * This method extracts the integer of a value
 	 * @param in the value
 	 * @param out the integer is returned in this value
	 * @return an error code. Zero means no error.
	 */	
    public native int typeGetInteger(LassoTypeRef in, IntValue out );
    /**
     * Failure returns 0, which is also a valid integer value. Reads longValue to match the long
     * taken by typeAllocInteger.
     */
    private long typeGetInteger(LassoTypeRef in)
    {
    	IntValue iv = new IntValue();
    	return (NOERR!=typeGetInteger(in, iv)) ? 0 : iv.longValue();
    }
    
  	/**
	 * This method extracts the decimal of a value
 	 * @param in the value
 	 * @param outDouble the decimal is returned in this value
	 * @return an error code. Zero means no error.
	 */	
    public native int typeGetDecimal(LassoTypeRef in, FloatValue outDouble );
    /**
     * Failure returns 0.0, which is also a valid decimal value.
     */
    private double typeGetDecimal(LassoTypeRef in)
    {
    	FloatValue fv = new FloatValue();
    	return (NOERR!=typeGetDecimal(in, fv)) ? 0.0 : fv.doubleValue();
    }

    public native int typeGetBoolean(LassoTypeRef in, IntValue boolValue );
    /**
     * Failure returns false, so through this wrapper a failed read looks the same as a stored
     * false.
     */
    private boolean typeGetBoolean(LassoTypeRef in)
    {
    	IntValue iv = new IntValue();
        return (NOERR!=typeGetBoolean(in, iv)) ? false : iv.booleanValue();
    }    
    
    public native int typeSetString( LassoTypeRef in, String value );
    public native int typeSetBytes( LassoTypeRef in, byte[] value );
    public native int typeSetStringConv(LassoTypeRef in, byte[] value, String encoding);
    public native int typeAppendString( LassoTypeRef result,  String value);
    public native int typeSetInteger( LassoTypeRef in, long value );
    public native int typeSetDecimal( LassoTypeRef in, double value );
    public native int typeSetDecimal( LassoTypeRef in, double value, int digits);
    public native int typeSetBoolean( LassoTypeRef in, boolean value );  
    
    public native int arrayGetSize(LassoTypeRef in, IntValue size);
    /**
     * -1 signals failure; 0 means an empty array.
     */
    private int arrayGetSize(LassoTypeRef in)
    {
    	IntValue iv = new IntValue();
    	return (NOERR!=arrayGetSize(in,iv)) ? -1 : iv.intValue();
    }
    
    public native int arrayGetElement( LassoTypeRef in, int number,LassoTypeRef result);
    /**
     * Null on failure, which includes an index the native side rejects.
     */
    private LassoTypeRef arrayGetElement( LassoTypeRef in, int number)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=arrayGetElement(in, number, ltr)) ? null : ltr;
    }
    
    public native int arraySetElement(LassoTypeRef in, int number, LassoTypeRef elementValue);    
    public native int arrayRemoveElement(LassoTypeRef in, int number);
    
    public native int mapGetSize(LassoTypeRef in, IntValue size);
    /**
     * -1 signals failure; 0 means an empty map.
     */
    private int mapGetSize(LassoTypeRef in)
    {
    	IntValue iv = new IntValue();
    	return (NOERR!=mapGetSize(in, iv)) ? -1 : iv.intValue();
    }
    public native int mapFindElement(LassoTypeRef in, LassoTypeRef keyValue, LassoTypeRef result);
    /**
     * Lookup by key. Null when the native call returns non-zero, which includes a missing key.
     */
    private LassoTypeRef mapFindElement(LassoTypeRef in, LassoTypeRef keyValue)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=mapFindElement(in, keyValue, ltr)) ? null : ltr;
    }
    public native int mapGetElement( LassoTypeRef in, int elementNumber, LassoTypeRef result);
    /**
     * Lookup by position rather than by key. Null on failure.
     */
    private LassoTypeRef mapGetElement( LassoTypeRef in, int elementNumber)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=mapGetElement(in, elementNumber, ltr)) ? null : ltr;
    }
    
    public native int mapSetElement( LassoTypeRef in, LassoTypeRef keyValue, LassoTypeRef value);    
    public native int mapRemoveElement(LassoTypeRef in, LassoTypeRef keyValue);

    public native int pairGetFirst(LassoTypeRef in, LassoTypeRef result);    
    /**
     * Null on failure. Otherwise the first element of the pair.
     */
    private LassoTypeRef pairGetFirst(LassoTypeRef in)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=pairGetFirst(in, ltr)) ? null : ltr;    	
    }
    
    public native int pairGetSecond(LassoTypeRef in, LassoTypeRef result);
    /**
     * Null on failure. Otherwise the second element of the pair.
     */
    private LassoTypeRef pairGetSecond(LassoTypeRef in)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=pairGetSecond(in, ltr)) ? null : ltr;    	
    }
        
    public native int pairSetFirst(LassoTypeRef in,LassoTypeRef elementValue);
    public native int pairSetSecond(LassoTypeRef in, LassoTypeRef elementValue);
    
    
    public native int typeGetProperties(LassoTypeRef in, LassoTypeRef out);
    
    public native int typeInheritFrom(LassoTypeRef instance, LassoTypeRef parent);
    public native int typeGetParent(LassoTypeRef in, LassoTypeRef parent);
    /**
     * Null on failure. Otherwise the parent of in.
     */
    private LassoTypeRef typeGetParent(LassoTypeRef in)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=typeGetParent(in, ltr)) ? null : ltr;    	
    }    
    
    public native int typeGetChild(LassoTypeRef in, LassoTypeRef child);
    /**
     * Null on failure. Otherwise the child of in.
     */
    private LassoTypeRef typeGetChild(LassoTypeRef in)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=typeGetChild(in, ltr)) ? null : ltr;    	
    }    
    
    public native int typeAddMember(LassoTypeRef in, String name, LassoTypeRef value);
    public native int typeGetMember(LassoTypeRef in, String name, LassoTypeRef value);
    /**
     * Null on failure, which includes a member name the native side does not find.
     */
    private LassoTypeRef typeGetMember(LassoTypeRef in, String name)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=typeGetMember(in, name, ltr)) ? null : ltr;    	
    }    
    
    public native int typeAddMemberTag(String typeName, String memberName, LassoTypeRef tag, String memberType );
    public native int typeSetFlag(LassoTypeRef in, int flag);
    public native int typeHasFlag(LassoTypeRef in, int flag);
    public native int typeClearFlag(LassoTypeRef in, int flag);
    public native int typename(LassoTypeRef in, LassoValue result);
    /**
     * The single argument is filled in as output despite its name.
     */
    public native int getTagSelf(LassoTypeRef in);
    /**
     * Null on failure. Otherwise the value filled in by getTagSelf.
     */
    private LassoTypeRef getTagSelf()
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=getTagSelf(ltr)) ? null : ltr;
    }
    
    public native int typeGetName(LassoTypeRef in, LassoValue result);
    /**
     * Null on failure. Otherwise the type name from name().
     */
    private String typeGetName(LassoTypeRef in)
    {
    	LassoValue lv = new LassoValue();
    	return (NOERR!=typeGetName(in, lv)) ? null : lv.name();
    }
    
    public native int typeIsA(LassoTypeRef in, String typeName);
    public native int typeIsA(LassoTypeRef in, LassoTypeRef typeRef);
    public native int returnTagValue(LassoTypeRef in);
    /**
     * typeAllocBoolean yields null when allocation fails, and that null is what reaches the native
     * returnTagValue. Only the native result is returned.
     */
    public int returnTagValue(boolean b)
    {
    	return returnTagValue(typeAllocBoolean(b));
    }
    /**
     * This overload also receives int arguments: int widens to long in preference to double. A
     * null from typeAllocInteger is passed on as for boolean.
     */
    public int returnTagValue(long l)
    {
    	return returnTagValue(typeAllocInteger(l));
    }
    /**
     * returnTagValue(null) does not compile because the String, byte[] and LassoTypeRef overloads
     * all match. A null from typeAllocString is passed on as for boolean.
     */
    public int returnTagValue(String l)
    {
    	return returnTagValue(typeAllocString(l));
    }
    /**
     * A null from typeAllocDecimal is passed on as for boolean.
     */
    public int returnTagValue(double d)
    {
    	return returnTagValue(typeAllocDecimal(d));
    }
    /**
     * Unlike the other overloads, this one checks the allocation result first and returns its
     * error code without calling returnTagValue.
     */
    public int returnTagValue(byte[] l)
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	int err = typeAllocString(ltr, l);
    	// For example, if the allocation returns a non-zero code, that code is returned and
    	// nothing is set as the tag result.
    	return (err != NOERR) ? err : returnTagValue(ltr);
    }
    public native int getTagReturnValue(LassoTypeRef out);
    /**
     * Null on failure. Otherwise the tag's current return value.
     */
    private LassoTypeRef getTagReturnValue()
    {
    	LassoTypeRef ltr = new LassoTypeRef();
    	return (NOERR!=getTagReturnValue(ltr)) ? null : ltr;
    }

    /**
     * Runs a tag by name with the given parameters.
     * @param tag the tag
     * @param name the tag name
     * @param args the parameters
     * @param errorString the fourth value passed to Lasso
     * @param result the fifth value passed to Lasso
     * @return an error code. Zero means no error.
     */
   public native int typeRunTag( LassoTypeRef tag, String name, LassoTypeRef[] args, LassoTypeRef errorString, LassoTypeRef result); 
   /**
    * Overload that passes the arguments as a single LassoTypeRef rather than an array. The private
    * wrapper below uses this form.
    */
   public native int typeRunTag( LassoTypeRef tag, String name, LassoTypeRef args, LassoTypeRef errorString, LassoTypeRef result); 
   /**
    * Null on failure. The native result goes into a fresh LassoTypeRef.
    */
   private LassoTypeRef typeRunTag( 
             LassoTypeRef tag, String name, LassoTypeRef args, LassoTypeRef errorString)
   {
	   LassoTypeRef ltr = new LassoTypeRef();
	   return (NOERR!=typeRunTag(tag, name, args, errorString, ltr)) ? null : ltr;    	
   }
   
   public native int findTag(String name, LassoTypeRef tag, boolean constant);
   /**
    * Null when the native lookup returns non-zero, for example when no tag has that name.
    */
   private LassoTypeRef findTag(String name, boolean constant)
   {
	   LassoTypeRef ltr = new LassoTypeRef();
	   return (NOERR!=findTag(name, ltr, constant)) ? null : ltr;    	
				 
   }
   
   public native int getVariable2( String name, LassoTypeRef result);
   /**
    * Typed counterpart of getVariable(String, int, LassoValue). It delegates to getVariable2 and
    * returns null on failure.
    */
   private LassoTypeRef getVariable( String name)
   {
	   LassoTypeRef ltr = new LassoTypeRef();
	   return (NOERR!=getVariable2(name, ltr)) ? null : ltr;    		
   }
   
   public native int setVariable2(String name, LassoTypeRef value);
   /**
    * Passes the native result code straight through, unlike the reference-returning wrappers.
    */
   private int setVariable(String name, LassoTypeRef value)
   {
	   return setVariable2(name, value);
   }

   public native int getTagParam2( int number, LassoTypeRef result);
   /**
    * Typed counterpart of getTagParam(int). Null on failure.
    */
   private LassoTypeRef getTagParam2(int number)
   {
	   LassoTypeRef ltr = new LassoTypeRef();
	   return (NOERR!=getTagParam2(number, ltr)) ? null : ltr;
   }
   
   
   public native int findTagParam2( String name, LassoTypeRef result);
   /**
    * Typed counterpart of findTagParam(String). Null on failure.
    */
   private LassoTypeRef findTagParam2(String name)
   {
	   LassoTypeRef ltr = new LassoTypeRef();
	   return (NOERR!=findTagParam2(name, ltr)) ? null : ltr;
   }

   public native int childrenRun(LassoTypeRef result);
   /**
    * Null on failure. Otherwise the value filled in by childrenRun.
    */
   private LassoTypeRef childrenRun()
   {
	   LassoTypeRef ltr = new LassoTypeRef();
	   return (NOERR!=childrenRun(ltr)) ? null : ltr;
   }

   public native int tagGetReturnType(LassoTypeRef tag, LassoValue return_type_string);
   /**
    * Null on failure. Otherwise the return type string from name().
    */
   private String tagGetReturnType(LassoTypeRef tag)
   {
	   LassoValue lv = new LassoValue();
	   return (NOERR!=tagGetReturnType(tag, lv)) ? null : lv.name();
   }
   
   public native int tagSetReturnType(LassoTypeRef tag, String return_type_string);

   public native int tagGetExpectedParamCount(LassoTypeRef tag, IntValue count);
   /**
    * -1 signals failure; 0 means the tag expects no parameters.
    */
   private int tagGetExpectedParamCount(LassoTypeRef tag)
   {
	   IntValue iv = new IntValue();
	   return (NOERR!=tagGetExpectedParamCount(tag, iv)) ? -1 : iv.intValue();
   }

   public native int tagGetExpectedParam( LassoTypeRef tag, int number, LassoValue name, IntValue vp_size);
   
   public native int typeSetCustomJavaObject(LassoTypeRef type, java.lang.Object object);
   
   public  native Object typeGetCustomJavaObject(LassoTypeRef type);
   
   public native int typeFreeCustomJavaObject(LassoTypeRef object);
   
   /**
    * Source comes first here, the reverse of typeStealValue(dest, source). Swapping the arguments
    * reverses the direction of the copy.
    */
   public native int typeAssign(LassoTypeRef source, LassoTypeRef dest);
   
   public native int typeDetach(LassoTypeRef tag);
   
   /**
    * Static, so it can be called without an instance.
    */
   public static native int runRequest(String requestTarget,String whereDirectory,int whereDirLocation
		   				,int processRequest);
   

   /**
    Get the current site ID
    @return the site ID
    */
   public native int getSiteID();
 
    /**
	 * Get the current site name
	 * @return the site name
	 */	
    public native String getSiteName();
    
    /**
     * Static, so it can be called without an instance.
     */
    public static native int log(int logLevel, String logMessage);
    
    /**
     * Prints the version constant and nothing else.
     */
    private static void main(String[] args)
    {
    	System.out.println(version);
    }
}
