package com.calnelia.lassopro;

import com.cytetro.lassopro.FloatValue;

/**<p>LassoCall provides an interface to the Lasso engine.</p>

<p>LassoCall contains the following input parameters:</p>
<ul>
 <li><code>getRequestParam()</code> - returns a request parameter in the form 'parameter=value'.
	 Use the parameter number (numbers 1..n starting with 1) to retrieve the parameter.
 <li><code>getLassoParam()</code> - returns a Lasso parameter in the form 'parameter=value',
	 generally used with LDML (Lasso Definition Markup Language).
</ul>

<p>LassoCall contains the following output parameters:</p>
<ul>
 <li><code>outputTagBytes()</code> - outputs a stream of data to the Lasso engine.
 <li><code>getCookieValue()</code> - returns the value of a cookie.
 <li><code>getResultHeader()</code> - returns the current result header.
</ul>

<p>LassoCall contains the following tag parameters:</p>
<ul>
 <li><code>getTagParamCount()</code> - returns the number of tag parameters.
 <li><code>getTagParam()</code> - returns the number-th tag parameter.
 <li><code>findTagParam()</code> - returns the named tag parameter.
</ul>

<p>LassoCall contains the following search parameters:</p>
<ul>
 <li><code>getTableName()</code> - returns the table name parameter.
 <li><code>getSchemaName()</code> - returns the schema name parameter.
 <li><code>getMaxRows()</code> - the maximum number of rows.
 <li><code>getRowID()</code> - the identifier of the current record.
 <li><code>getInputColumnCount()</code> - the number of input columns.
 <li><code>getInputColumn()</code> - returns one of the input columns.
 <li><code>findInputColumn()</code> - returns value of the named input column.
 <li><code>getPrimaryKeyColumn()</code> - returns the primary key column.
 <li><code>getSortColumn()</code> - returns one of the sort columns.
 <li><code>getLogicalOp()</code> - returns the logical operation
</ul>

<p>LassoCall contains the following tag parameters:</p>
<ul>
 <li><code>getTagName()</code> - returns the name of the tag being run.
 <li><code>findTag()</code> - find the tag (or assert) with the given name.
 <li><code>findTagParam()</code> - returns the named tag parameter.
</ul>

<p>LassoCall contains the tag return value:</p>
<ul>
 <li><code>returnTagValue()</code> - sets the return value of the tag.
</ul>

<p>LassoCall contains parameters passed from the tag:</p>
<ul>
 <li><code>getTagSelf()</code> - returns the object implementing the tag.
 <li><code>findTagParam()</code> - finds parameters by name.
</ul>

<p>LassoCall has the following type manipulation functions:</p>
<ul>
 <li><code>typeGetMember()</code> - finds object member by name.
 <li><code>typeRunTag()</code> - runs a tag.
 <li><code>typeGet<i>Type</i>()</code> - returns value for given types.
</ul>

**/
public class LassoCall extends com.cytetro.lassopro.LassoCall {
	/**
	 * Every wrapper below compares the native status with this code. Any other value counts as
	 * failure and is mapped to the method's sentinel: null, -1, 0, 0.0 or false.
	 */
	protected int NOERR = LassoErrors.NO_ERR;

	/* ====================== Version number */  
	private static final String version = "Lasso Java API v8.0, 9/21/2004";

	// This is the pointer to where the real Lasso call is located.
	private int nativeRef;

	////////////////////////////////////////////////////
	// General support
	////////////////////////////////////////////////////

	/**
	  * Is the LassoCall valid?
	**/
	public boolean isValid() {
		// A zero native reference means this object is not tied to an engine call.
		return (nativeRef != 0);
	}

	//////
	// Create a LassoCall object.
	protected LassoCall() { }

	//////
	// Return a version string for this JNI API.
	//
	public static String getVersion() {
		return version;
	}

	////////////////////////////////////////////////////
	// Request/Lasso parameters
	////////////////////////////////////////////////////

	/**
	  * returns a request parameter in the form 'parameter=value'. Use the parameter number (numbers 1..n starting with 1) to retrieve the parameter.
	  * @param index the number of the parameter to return.
	  * @return the GET or POST parameter or <code>null</code> if not found.
	**/
	public String getRequestParam(int index) {
		// The index is 1-based. The returned text is the whole 'parameter=value' string, not the
		// value alone.
		LassoValue val = new LassoValue();
		if(NOERR != getRequestParam(index, val)) {
			return null;
		}
		return val.name();
	}

	/**
	  * returns a Lasso parameter in the form 'parameter=value', generally used with LDML (Lasso Definition Markup Language).
	  * @param index the number of the parameter to return.
	  * @return the a Lasso parameter or <code>null</code> if not found.
	**/
	public String getLassoParam(int index) {
		LassoValue val = new LassoValue();
		if(NOERR != getLassoParam(index, val))
			return null;
		return val.name();
	}

	////////////////////////////////////////////////////
	// Extension
	////////////////////////////////////////////////////

	public String getTagName() {
		LassoValue tagName = new LassoValue();
		if (NOERR != getTagName(tagName)) {
			return null;
		}
		return tagName.name();
	}

	/*
	** Tag parameters
	*/

	public int getTagParamCount() {
		// The result is -1 on failure, so that a failure can be told apart from a tag with no
		// parameters.
		com.cytetro.lassopro.IntValue result = new com.cytetro.lassopro.IntValue();
		if (NOERR != getTagParamCount(result)) {
			return -1;
		}
		return result.intValue();
	}


	/** the number-th tag parameter. */
	public LassoValue getTagParam(int number) {
		LassoValue param = new LassoValue();
		if (NOERR != getTagParam(number, param)) {
			return null;
		}
		return param;
	}


	/** the named tag parameter. */
	public LassoValue findTagParam(String named) {
		LassoValue param = new LassoValue();
		if (NOERR != findTagParam(named, param)) {
			return null;
		}
		return param;
	}

	/**
	  * the data to the Lasso server.
	  * @param output what is to be sent to the Web page/wireless device.
	  * @return NO_ERR on success, otherwise an error occured.
	**/
	public int outputTagBytes(byte[] output) {
		// The result is the raw status code, not a sentinel. NO_ERR means the bytes were passed to
		// the engine.
		return outputTagData(output);
	}

	//////
	// Return the current result header.

	public String getResultHeader() {
		LassoValue resultHeader = new LassoValue();
		if (NOERR != getResultHeader(resultHeader)) {
			return null;
		}
		return resultHeader.name();
	}

	//////
	// Return the value of a cookie.

	public String getCookieValue(String cookieName) {
		LassoValue value = new LassoValue();
		if (NOERR != getCookieValue(cookieName, value)) {
			return null;
		}
		return value.name();
	}

	/*
	** Search parameters
	*/

	public String getTableName() {
		LassoValue tableName = new LassoValue();
		if (NOERR != getTableName(tableName)) {
			return null;
		}
		return tableName.name();
	}

	public String getSchemaName() {
		LassoValue schemaName = new LassoValue();
		if (NOERR != getSchemaName(schemaName)) {
			return null;
		}
		return schemaName.name();
	}

	/**
	 * The result is 0 on failure, the same as skipping no rows. getMaxRows, by contrast, reports
	 * failure as -1.
	 */
	public int getSkipRows() {
		com.cytetro.lassopro.IntValue skip = new com.cytetro.lassopro.IntValue();
		if (NOERR != getSkipRows(skip)) {
			return 0;
		}
		return skip.intValue();
	}

	public int getMaxRows() {
		com.cytetro.lassopro.IntValue maxRows = new com.cytetro.lassopro.IntValue();
		if (NOERR != getMaxRows(maxRows)) {
			return -1;
		}
		return maxRows.intValue();
	}

	/**
	 * The result is 0 on failure, so a row ID of 0 cannot be told apart from a failed lookup.
	 */
	public int getRowID() {
		com.cytetro.lassopro.IntValue rowID = new com.cytetro.lassopro.IntValue();
		if (NOERR != getRowID(rowID)) {
			return 0;
		}
		return rowID.intValue();
	}

	/** The primary key column value. */
	public LassoValue getPrimaryKeyColumn() {
		LassoValue primaryKeyColumn = new LassoValue();
		if (NOERR != getPrimaryKeyColumn(primaryKeyColumn)) {
			return null;
		}
		return primaryKeyColumn;
	}

	/**
	 * This overload uses the numbered native call getPrimaryKeyColumn2 to select one key column.
	 */
	public LassoValue getPrimaryKeyColumn(int which) {
		LassoValue key = new LassoValue();
		if (NOERR != getPrimaryKeyColumn2(which, key)) {
			return null;
		}
		return key;
	}

	/**
	 * The column and row counts below all use -1 for failure and 0 for an empty list.
	 */
	public int getInputColumnCount() {
		com.cytetro.lassopro.IntValue count = new com.cytetro.lassopro.IntValue();
		if (NOERR != getInputColumnCount(count)) {
			return -1;
		}
		return count.intValue();
	}

	public int getSortColumnCount() {
		com.cytetro.lassopro.IntValue count = new com.cytetro.lassopro.IntValue();
		if (NOERR != getSortColumnCount(count)) {
			return -1;
		}
		return count.intValue();
	}

	/**
	  * the specified input column from the search. Use the column number
	  * (numbers 1..n starting with 1) to retrieve the input column.
	**/
	public LassoValue getInputColumn(int which) {
		LassoValue column = new LassoValue();
		if (NOERR != getInputColumn(which, column)) {
			return null;
		}
		return column;
	}

	/**
	  * the specified sort column value from the search. Use the column
	  * number (numbers 1..n starting with 1) to retrieve the sort column.
	**/
	public LassoValue getSortColumn(int which) {
		LassoValue column = new LassoValue();
		if (NOERR != getSortColumn(which, column)) {
			return null;
		}
		return column;
	}

	/** the value of the specified named input column from the search. */
	public LassoValue findInputColumn(String columnName) {
		LassoValue column = new LassoValue();
		if (NOERR != findInputColumn(columnName, column)) {
			return null;
		}
		return column;
	}


	////
	// Return the logical op used by the search string.

	public int getLogicalOp() {
		com.cytetro.lassopro.IntValue op = new com.cytetro.lassopro.IntValue();
		if (NOERR != getLogicalOp(op)) {
			return -1;
		}
		return op.intValue();
	}


	public int getReturnColumnCount() {
		com.cytetro.lassopro.IntValue count = new com.cytetro.lassopro.IntValue();
		if (NOERR != getReturnColumnCount(count)) {
			return -1;
		}
		return count.intValue();
	}


	/**
	  * the specified return column from the search. Use the column number
	  * (numbers 1..n starting with 1) to retrieve the return column.
	**/
	public LassoValue getReturnColumn(int which) {
		LassoValue column = new LassoValue();
		if (NOERR != getReturnColumn(which, column)) {
			return null;
		}
		return column;
	}

	/**
	  * the name of the module handling the data source for this call.
	**/
	public String getDataSourceModuleName() {
		LassoValue module = new LassoValue();
		if (NOERR != getDataSourceModuleName(module)) {
			return null;
		}
		return module.name();
	}

	/*
	** Type manipulation
	*/

	// Allocate a new type of the given name with the given data members.

	public LassoTypeRef typeAlloc(String typeName, LassoTypeRef[] dataMembers) {
		LassoTypeRef newTypeRef = new LassoTypeRef();
		if (NOERR != typeAlloc(typeName, dataMembers, newTypeRef)) {
			return null;
		}
		return newTypeRef;
	}

	// Allocate a new custom type of the given name

	public LassoTypeRef typeAllocCustom(String typeName) {
		LassoTypeRef newTypeRef = new LassoTypeRef();
		if (NOERR != typeAllocCustom(newTypeRef, typeName)) {
			return null;
		}
		return newTypeRef;
	}

	// Allocate a new type based on the prototype given.

	public LassoTypeRef typeAllocFromProto(LassoTypeRef prototype) {
		LassoTypeRef newTypeRef = new LassoTypeRef();
		if (NOERR != typeAllocFromProto(prototype, newTypeRef)) {
			return null;
		}
		return newTypeRef;
	}

	public LassoTypeRef typeAllocOneOff(String typeName, String name) {
		LassoTypeRef newTypeRef = new LassoTypeRef();
		if (NOERR != typeAllocOneOff(typeName, name, newTypeRef)) {
			return null;
		}
		return newTypeRef;
	}

	// Allocate a new null type.

	public LassoTypeRef typeAllocNull() {
		LassoTypeRef newTypeRef = new LassoTypeRef();
		if (NOERR != typeAllocNull(newTypeRef)) {
			return null;
		}

		return newTypeRef;
	}


	// Allocate a new string with the value given.

	public LassoTypeRef typeAllocString(String aString) {
		LassoTypeRef newTypeRef = new LassoTypeRef();
		if (NOERR != typeAllocString(newTypeRef, aString)) {
			return null;
		}
		return newTypeRef;
	}

	/**
	 * The bytes are stored as an engine string through the byte overload of typeAllocString, not
	 * as an array of integers.
	 */
	public LassoTypeRef typeAllocBytes(byte[] aString) {
		LassoTypeRef newTypeRef = new LassoTypeRef();
		if (NOERR != typeAllocString(newTypeRef, aString)) {
			return null;
		}
		return newTypeRef;
	}

	public LassoTypeRef typeAllocInteger(long aNumber) {
		LassoTypeRef newTypeRef = new LassoTypeRef();
		if (NOERR != typeAllocInteger(newTypeRef, aNumber)) {
			return null;
		}
		return newTypeRef;
	}

	// Allocate a new decimal number with the value given.

	public LassoTypeRef typeAllocDecimal(double aNumber) {
		LassoTypeRef newTypeRef = new LassoTypeRef();
		if (NOERR != typeAllocDecimal(newTypeRef, aNumber)) {
			return null;
		}
		return newTypeRef;
	}

	// Allocate a new decimal number with the value given.

	public LassoTypeRef typeAllocDecimal(double aNumber, int decimalPlaces) {
		// decimalPlaces is passed to the engine unchanged along with the value.
		LassoTypeRef newTypeRef = new LassoTypeRef();
		if (NOERR != typeAllocDecimal(newTypeRef, aNumber, decimalPlaces)) {
			return null;
		}
		return newTypeRef;
	}

	public LassoTypeRef typeAllocPair(LassoTypeRef first, LassoTypeRef second) {
		LassoTypeRef pairRef = new LassoTypeRef();
		if (NOERR != typeAllocPair(pairRef, first, second)) {
			return null;
		}
		return pairRef;
	}

	// overload: allocates the first and second objects and forms a pair of them
	public LassoTypeRef typeAllocPair(Object first, Object second) {
		LassoTypeRef pairRef = new LassoTypeRef();
		// Each side is converted with typeAlloc(Object) before the pair is formed. The pair then
		// holds engine values, not the Java objects.
		if (NOERR != typeAllocPair(pairRef, typeAlloc(first), typeAlloc(second))) {
			return null;
		}
		return pairRef;
	}

	// Allocate a reference to the given object.
	public LassoTypeRef typeAllocReference(LassoTypeRef object) {
		LassoTypeRef refRef = new LassoTypeRef();
		if (NOERR != typeAllocReference(refRef, object)) {
			return null;
		}
		return refRef;
	}

	// Allocate a new tag with the given name and source
	public LassoTypeRef typeAllocTag(String name, String source) {
		LassoTypeRef tagRef = new LassoTypeRef();
		if (NOERR != typeAllocTag(tagRef, name, source)) {
			return null;
		}
		return tagRef;
	}

	public LassoTypeRef typeAllocTag(String source) {
		LassoTypeRef tagRef = new LassoTypeRef();
		if (NOERR != typeAllocTagFromSource(tagRef, source)) {
			return null;
		}
		return tagRef;
	}

	// Allocate a new array with the given elements.
	public LassoTypeRef typeAllocArray(LassoTypeRef[] elements) {
		LassoTypeRef arrayRef = new LassoTypeRef();
		if (NOERR != typeAllocArray(arrayRef, elements)) {
			return null;
		}
		return arrayRef;
	}

	// Allocate a new array with the elements from the collection
	public LassoTypeRef typeAllocArray(java.util.Collection elements) {
		// A null collection gives an empty engine array, not null. The array-typed typeAlloc
		// overloads instead return null for a null array.
		int size = (elements == null ? 0 : elements.size());
		LassoTypeRef[] refs = new LassoTypeRef[size];

		if(size > 0) {
			java.util.Iterator i = elements.iterator();
			// Exactly size() elements are taken from the iterator. Each one goes through
			// typeAlloc(Object), so nested collections become nested arrays. For example, [1, "a",
			// null] gives integer 1, string "a" and the null type.
			for(int index = 0; index < size; index++) {
				refs[index] = typeAlloc(i.next());
			}
		}
		
		return typeAllocArray(refs);
	}

	// Allocate a new map with the given key-value list
	public LassoTypeRef typeAllocMap(LassoTypeRef[] keyValueList) {
		LassoTypeRef mapRef = new LassoTypeRef();
		if (NOERR != typeAllocMap(mapRef, keyValueList)) {
			return null;
		}

		return mapRef;
	}

	// Allocate a new map with the given set of keys and values
	public LassoTypeRef typeAllocMap(LassoTypeRef[] keys, LassoTypeRef[] values) {
		LassoTypeRef mapRef = new LassoTypeRef();
		if (NOERR != typeAllocMap(mapRef, keys, values)) {
			return null;
		}

		return mapRef;
	}

	public LassoTypeRef typeAllocMap(java.util.Map elements) {
		// A null map gives an empty engine map. Keys and values go into two parallel arrays, so
		// the key at index i belongs to the value at index i. For example, {"x"=2} puts string "x"
		// in keyRefs[0] and integer 2 in valueRefs[0].
		int size = (elements == null ? 0 : elements.size());
		LassoTypeRef[] keyRefs = new LassoTypeRef[size];
		LassoTypeRef[] valueRefs = new LassoTypeRef[size];

		if(size > 0) {
			java.util.Iterator i = elements.entrySet().iterator();
			for(int index = 0; index < size; index++) {
				// Key and value are read from the same entry, so both arrays keep the map's
				// iteration order together.
				java.util.Map.Entry e = (java.util.Map.Entry)i.next();
				keyRefs[index] = typeAlloc(e.getKey());
				valueRefs[index] = typeAlloc(e.getValue());
			}
		}
		
		return typeAllocMap(keyRefs, valueRefs);
	}

	public LassoTypeRef typeAllocBoolean(boolean value) {
		LassoTypeRef boolRef = new LassoTypeRef();
		if (NOERR != typeAllocBoolean(boolRef, value)) {
			return null;
		}
		return boolRef;
	}

	// Return the value stored in the string.

	public String typeGetString(LassoTypeRef dataType) {
		LassoValue value = new LassoValue();
		if (NOERR != typeGetString(dataType, value)) {
			return null;
		}
		return value.name();
	}

	// Return the value stored in the number.

	public long typeGetInteger(LassoTypeRef dataType) {
		// The result is 0 on failure, the same as a stored zero. The value is read as a long, so
		// engine integers wider than int are kept.
		com.cytetro.lassopro.IntValue result = new com.cytetro.lassopro.IntValue();
		if (NOERR != typeGetInteger(dataType, result)) {
			return 0;
		}
		return result.longValue();
	}

	public double typeGetDecimal(LassoTypeRef dataType) {
		FloatValue result = new FloatValue();
		if (NOERR != typeGetDecimal(dataType, result)) {
			return 0.0;
		}
		return result.doubleValue();
	}

	// Return the value stored in the boolean.

	public boolean typeGetBoolean(LassoTypeRef dataType) {
		// The result is false on failure, the same as a stored false.
		com.cytetro.lassopro.IntValue result = new com.cytetro.lassopro.IntValue();
		if (NOERR != typeGetBoolean(dataType, result)) {
			return false;
		}
		return result.booleanValue();
	}

	// Return the size of the array.

	public int arrayGetSize(LassoTypeRef array) {
		// The result is -1 on failure, which keeps it apart from an empty array of size 0.
		com.cytetro.lassopro.IntValue size = new com.cytetro.lassopro.IntValue();
		if (NOERR != arrayGetSize(array, size)) {
			return -1;
		}
		return size.intValue();
	}

	// Return the element at index th index of the array

	public LassoTypeRef arrayGetElement(LassoTypeRef array, int index) {
		LassoTypeRef element = new LassoTypeRef();
		if (NOERR != arrayGetElement(array, index, element)) {
			return null;
		}
		return element;
	}


	// Return the size of the map.

	public int mapGetSize(LassoTypeRef map) {
		// The result is -1 on failure, which keeps it apart from an empty map of size 0.
		com.cytetro.lassopro.IntValue size = new com.cytetro.lassopro.IntValue();
		if (NOERR != mapGetSize(map, size)) {
			return -1;
		}
		return size.intValue();
	}

	public LassoTypeRef mapFindElement(LassoTypeRef map, LassoTypeRef name) {
		LassoTypeRef element = new LassoTypeRef();
		if (NOERR != mapFindElement(map, name, element)) {
			return null;
		}
		return element;
	}

	public LassoTypeRef mapGetElement(LassoTypeRef map, int index) {
		LassoTypeRef element = new LassoTypeRef();
		if (NOERR != mapGetElement(map, index, element)) {
			return null;
		}
		return element;
	}


	public LassoTypeRef pairGetFirst(LassoTypeRef pair) {
		LassoTypeRef first = new LassoTypeRef();
		if (NOERR != pairGetFirst(pair, first))
			return null;
		return first;
	}

	public LassoTypeRef pairGetSecond(LassoTypeRef pair) {
		LassoTypeRef second = new LassoTypeRef();
		if (NOERR != pairGetSecond(pair, second))
			return null;
		return second;
	}

	public LassoTypeRef typeGetParent(LassoTypeRef object) {
		LassoTypeRef parent = new LassoTypeRef();
		if (NOERR != typeGetParent(object, parent))
			return null;
		return parent;
	}

	public LassoTypeRef typeGetChild(LassoTypeRef node) {
		LassoTypeRef child = new LassoTypeRef();
		if (NOERR != typeGetChild(node, child))
			return null;
		return child;
	}

	public LassoTypeRef typeGetMember(LassoTypeRef parent, String memberName) {
		LassoTypeRef member = new LassoTypeRef();
		if (NOERR != typeGetMember(parent, memberName, member))
			return null;
		return member;
	}

	/** Add a member to the given type */
	public int typeAddMemberTag(
			String dataType,
			String name,
			LassoTypeRef returnType,
			String nativeSym) {

		return super.typeAddMemberTag(dataType, name, returnType, nativeSym);
	}

	/*
	** Type code
	*/

	public LassoTypeRef getTagSelf() {
		LassoTypeRef self = new LassoTypeRef();
		if (NOERR != getTagSelf(self)) {
			return null;
		}
		return self;
	}

	public String typeGetName(LassoTypeRef typeRef) {
		LassoValue typeName = new LassoValue();
		if (NOERR != typeGetName(typeRef, typeName)) {
			return null;
		}
		return typeName.name();
	}

	//////
	// Return a variety of object types. These make coersion easier.

	public int returnTagValue(boolean val) {
		return returnTagValue(typeAllocBoolean(val));
	}

	public int returnTagValue(long val) {
		return returnTagValue(typeAllocInteger(val));
	}

	public int returnTagValue(String val) {
		return returnTagValue(typeAllocString(val));
	}

	public int returnTagValue(double val) {
		return returnTagValue(typeAllocDecimal(val));
	}

	/**
	 * Unlike the other overloads, this one returns the allocation status code itself when the byte
	 * string cannot be allocated. It does not hand a null reference on to returnTagValue.
	 */
	public int returnTagValue(byte[] val) {
		LassoTypeRef vref = new LassoTypeRef();
		int error;

		if (NOERR != (error = typeAllocString(vref, val))) {
			return error;
		}
		return returnTagValue(vref);
	}

	public LassoTypeRef getTagReturnValue() {
		LassoTypeRef returnValue = new LassoTypeRef();

		if (NOERR != getTagReturnValue(returnValue)) {
			return null;
		}
		return returnValue;
	}

	/** Run a tag with the given parameter list. */
	public LassoTypeRef typeRunTag(LassoTypeRef object, String name, LassoTypeRef paramList, LassoTypeRef tp) {
		LassoTypeRef returnValue = new LassoTypeRef();

		// The call result comes back through returnValue, and null stands for any failure status.
		if (NOERR != typeRunTag(object, name, paramList, returnValue, tp)) {
			return null;
		}
		return returnValue;
	}


	public LassoTypeRef findTag(String tagName, boolean isMember) {
		LassoTypeRef tag = new LassoTypeRef();
		if (NOERR != findTag(tagName, tag, isMember)) {
			return null;
		}
		return tag;
	}

	/**
	 * This method reads through the native getVariable2 call. A missing variable and a failed call
	 * both give null.
	 */
	public LassoTypeRef getVariable(String name) {
		LassoTypeRef variable = new LassoTypeRef();
		if (NOERR != getVariable2(name, variable)) {
			return null;
		}
		return variable;
	}

	/**
	 * The result is the native status code, not a reference.
	 */
	public int setVariable(String name, LassoTypeRef value) {
		return setVariable2(name, value);
	}

	public LassoTypeRef getTagParam2(int index) {
		LassoTypeRef param = new LassoTypeRef();
		if (NOERR != getTagParam2(index, param)) {
			return null;
		}
		return param;
	}

	public LassoTypeRef findTagParam2(String name) {
		LassoTypeRef param = new LassoTypeRef();
		if (NOERR != findTagParam2(name, param)) {
			return null;
		}
		return param;
	}

	public LassoTypeRef childrenRun() {
		LassoTypeRef result = new LassoTypeRef();
		if (NOERR != childrenRun(result)) {
			return null;
		}
		return result;
	}

	public String tagGetReturnType(LassoTypeRef tag) {
		LassoValue result = new LassoValue();
		if (NOERR != tagGetReturnType(tag, result)) {
			return null;
		}
		return result.name();
	}

	/**
	 * The result is -1 on failure, which keeps it apart from a tag that expects no parameters.
	 */
	public int tagGetExpectedParamCount(LassoTypeRef tag) {
		IntValue result = new IntValue();
		if (NOERR != tagGetExpectedParamCount(tag, result)) {
			return -1;
		}
		return result.intValue();
	}

	/////////////////////////////////////////////////
	//
	// Utility methods
	//
	/////////////////////////////////////////////////

	public LassoTypeRef typeAlloc(boolean datum) {
		return typeAllocBoolean(datum);
	}


	/**
	 * A null array gives null, not an empty engine array. Each element is allocated separately, so
	 * the result has the same length and order as the input.
	 */
	public LassoTypeRef typeAlloc(boolean[] collection) {
		LassoTypeRef r = null;
		if (collection != null) {
			LassoTypeRef[] refs = new LassoTypeRef[collection.length];
			for (int i = 0; i < collection.length; i++) {
				refs[i] = typeAllocBoolean(collection[i]);
			}
			r = typeAllocArray(refs);
		}
		return r;
	}


	public LassoTypeRef typeAlloc(short datum) {
		return typeAllocInteger(datum);
	}


	public LassoTypeRef typeAlloc(short[] collection) {
		LassoTypeRef r = null;
		if (collection != null) {
			LassoTypeRef[] refs = new LassoTypeRef[collection.length];
			for (int i = 0; i < collection.length; i++) {
				refs[i] = typeAllocInteger(collection[i]);
			}
			r = typeAllocArray(refs);
		}
		return r;
	}


	public LassoTypeRef typeAlloc(int datum) {
		return typeAllocInteger(datum);
	}


	public LassoTypeRef typeAlloc(int[] collection) {
		LassoTypeRef r = null;
		if (collection != null) {
			LassoTypeRef[] refs = new LassoTypeRef[collection.length];
			for (int i = 0; i < collection.length; i++) {
				refs[i] = typeAllocInteger(collection[i]);
			}
			r = typeAllocArray(refs);
		}
		return r;
	}


	public LassoTypeRef typeAlloc(long datum) {
		return typeAllocInteger(datum);
	}


	public LassoTypeRef typeAlloc(long[] collection) {
		LassoTypeRef r = null;
		if (collection != null) {
			LassoTypeRef[] refs = new LassoTypeRef[collection.length];
			for (int i = 0; i < collection.length; i++) {
				refs[i] = typeAllocInteger(collection[i]);
			}
			r = typeAllocArray(refs);
		}
		return r;
	}


	/**
	 * The float widens to double before allocation, so 0.1f is stored as 0.10000000149011612.
	 */
	public LassoTypeRef typeAlloc(float datum) {
		return typeAllocDecimal(datum);
	}


	public LassoTypeRef typeAlloc(float[] collection) {
		LassoTypeRef r = null;
		if (collection != null) {
			LassoTypeRef[] refs = new LassoTypeRef[collection.length];
			for (int i = 0; i < collection.length; i++) {
				refs[i] = typeAllocDecimal(collection[i]);
			}
			r = typeAllocArray(refs);
		}
		return r;
	}


	public LassoTypeRef typeAlloc(double datum) {
		return typeAllocDecimal(datum);
	}


	public LassoTypeRef typeAlloc(double[] collection) {
		LassoTypeRef r = null;
		if (collection != null) {
			LassoTypeRef[] refs = new LassoTypeRef[collection.length];
			for (int i = 0; i < collection.length; i++) {
				refs[i] = typeAllocDecimal(collection[i]);
			}
			r = typeAllocArray(refs);
		}
		return r;
	}


	public LassoTypeRef typeAlloc(byte datum) {
		return typeAllocInteger(datum);
	}


	/**
	 * A byte array becomes one engine string, while a single byte becomes an integer.
	 */
	public LassoTypeRef typeAlloc(byte[] collection) {
		return typeAllocBytes(collection);
	}


	public LassoTypeRef typeAlloc(char datum) {
		return typeAllocString(new Character(datum).toString());
	}


	/**
	 * A char array becomes one string, while a single char becomes a one-character string.
	 */
	public LassoTypeRef typeAlloc(char[] collection) {
		return typeAllocString(new String(collection));
	}


	/**
	 * Converts a Java object into an engine value, recursing through maps, collections and map
	 * entries. A null object gives the engine null type, not a null reference.
	 */
	public LassoTypeRef typeAlloc(Object object) {
		Class clazz;
		if (object == null) {
			return typeAllocNull();
		} else {
			clazz = object.getClass();
		}

		if (object == null || clazz.equals(Void.class)) {
			return typeAllocNull();
		}

		if (clazz.equals(Boolean.class)) {
			return typeAllocBoolean(((Boolean)object).booleanValue());
		}

		// The match is on the exact class, not on instanceof Number, so only these four wrappers
		// become integers, widened to long (a Short of 300 becomes 300L). Any other Number, such
		// as a BigInteger of 10^20, falls through to the string case and becomes
		// "100000000000000000000".
		if (clazz.equals(Byte.class) || clazz.equals(Short.class) || clazz.equals(Integer.class) || clazz.equals(Long.class)) {
			return typeAllocInteger(((java.lang.Number)object).longValue());
		}

		// Float and Double become decimals through doubleValue(). A Float widens to the nearest
		// double, so 0.1f arrives as 0.10000000149011612.
		if (clazz.equals(Float.class) || clazz.equals(Double.class)) {
			return typeAllocDecimal(((java.lang.Number)object).doubleValue());
		}

		// Map is tested before Collection, so an object that is both becomes a map. Map.Entry is
		// tested after both, so an entry is only turned into a pair when it is neither a map nor a
		// collection.
		if(object instanceof java.util.Map) {
			return typeAllocMap((java.util.Map)object);
		}

		if(object instanceof java.util.Collection) {
			return typeAllocArray((java.util.Collection)object);
		}

		if(object instanceof java.util.Map.Entry) {
			java.util.Map.Entry entry = (java.util.Map.Entry)object;
			// Key and value are converted on their own before the pair is built, so an entry whose
			// value is a list becomes a pair whose second element is an array.
			return typeAllocPair(typeAlloc(entry.getKey()), typeAlloc(entry.getValue()));
		}

		// Anything not matched above, including Character and arrays, is stored as its toString()
		// text.
		return typeAllocString(object.toString());
	}


	/**
	  * Prints out the version number.
	**/
	private static void main(String[] args) {
		System.out.println(version);
	}
}
