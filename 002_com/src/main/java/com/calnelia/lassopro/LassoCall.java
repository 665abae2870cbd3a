/*
 * Exposes the inherited call API through return-value wrappers. Each wrapper makes a fresh
 * out-holder (LassoValue, IntValue, FloatValue or LassoTypeRef) and passes it to the inherited
 * overload of the same or a related name, which fills it and returns an int code. When that code
 * equals NOERR, the wrapper returns the holder, its name() text or its number. Otherwise it
 * returns a fixed failure value: null, -1, 0, 0.0 or false. Wrappers share no state beyond NOERR,
 * so each may be called on its own, in any order.
 */
package com.calnelia.lassopro;

/*
	Wraps all the call-specific Lasso API.
*/
public class LassoCall extends com.cytetro.lassopro.LassoCall
{
	private int	nativeRef;
	

	/**
	 * Reports true for any nonzero nativeRef and false only for zero.
	 */
	public boolean isValid() { return nativeRef != 0; }


	/**
	 * Every wrapper compares the inherited call's code against this; any other value counts as
	 * failure.
	 */
	protected int	NOERR = 0;

	protected LassoCall() {
		
		}

	/**
	 * Returned by getVersion and printed by main.
	 */
	static private final String version = "Lasso Java API v8.0, 9/21/2004";

	static public String getVersion() { return version; }


	/*
		Get a parameter passed from the HTML page that contained this tag.
	*/
	public String getRequestParam(int key)
	{
		LassoValue	val = new LassoValue();

		// Any nonzero code gives null; otherwise the caller gets the filled value's name() text,
		// not the LassoValue itself.
		return getRequestParam(key, val) != NOERR ? null : val.name();
	}


	/**
	 * Same shape as getRequestParam but reads through the inherited getLassoParam; null on
	 * failure.
	 */
	public String getLassoParam(int key)
	{
		LassoValue	val = new LassoValue();

		return getLassoParam(key, val) != NOERR ? null : val.name();
	}


	//	Get the name the tag was called as
	public String getTagName() {

		LassoValue outName = new LassoValue();

		return (NOERR == getTagName(outName)) ? outName.name() : null;
		}


	/**
	 * Returns -1 on failure, so a real count of 0 stays distinct from an error.
	 */
	public int getTagParamCount() {

		com.cytetro.lassopro.IntValue outCount = new com.cytetro.lassopro.IntValue();

		return (NOERR == getTagParamCount(outCount)) ? outCount.intValue() : -1;
		}


	/**
	 * Returns the filled LassoValue itself rather than its text, or null if the lookup code is not
	 * NOERR.
	 */
	public LassoValue getTagParam(int paramIndex) {

		LassoValue	outParam = new LassoValue();

		return (NOERR == getTagParam(paramIndex, outParam)) ? outParam : null;
		}


	public LassoValue findTagParam(String paramName) {

		LassoValue	outParam = new LassoValue();

		return (NOERR == findTagParam(paramName, outParam)) ? outParam : null;
		}


	//	Output raw bytes as the result of a tag
	public int outputTagBytes(byte[] data) {
		// Forwards to outputTagData and returns its code unchanged; the caller must compare it
		// with NOERR.
		return outputTagData(data);
		}


	//	Get the name for the tag result value, if any
	public String getResultHeader() {

		LassoValue	header = new LassoValue();

		return (NOERR != getResultHeader(header)) ? null : header.name();
		}


	//	Get a cookie's value
	public String getCookieValue(String named) {

		LassoValue outValue = new LassoValue();

		return (NOERR != getCookieValue(named, outValue)) ? null : outValue.name();
		}


	//	Get the name of the table within a Lasso structured return data
	public String getTableName() {

		LassoValue	outValue = new LassoValue();

		return (NOERR != getTableName(outValue)) ? null : outValue.name();
		}


	public String getSchemaName() {

		LassoValue	outValue = new LassoValue();

		return (NOERR != getSchemaName(outValue)) ? null : outValue.name();
		}


	/**
	 * Failure gives 0, the same as a real skip count of 0, so callers cannot tell the two apart
	 * from the result alone.
	 */
	public int getSkipRows() {

		com.cytetro.lassopro.IntValue	outValue = new com.cytetro.lassopro.IntValue();

		return (NOERR != getSkipRows(outValue)) ? 0 : outValue.intValue();
		}


	/**
	 * Failure gives -1, unlike getSkipRows, which gives 0.
	 */
	public int getMaxRows() {

		com.cytetro.lassopro.IntValue	outValue = new com.cytetro.lassopro.IntValue();

		return (NOERR != getMaxRows(outValue)) ? -1 : outValue.intValue();
		}


	/**
	 * Failure gives 0, indistinguishable from a row ID of 0.
	 */
	public  int getRowID() {

		com.cytetro.lassopro.IntValue	outValue = new com.cytetro.lassopro.IntValue();

		return (NOERR != getRowID(outValue)) ? 0 : outValue.intValue();
		}


	public  LassoValue getPrimaryKeyColumn() {

		LassoValue	outValue = new LassoValue();

		return (NOERR != getPrimaryKeyColumn(outValue)) ? null : outValue;
		}


	/**
	 * The indexed form goes through getPrimaryKeyColumn2; the no-argument form above uses
	 * getPrimaryKeyColumn.
	 */
	public LassoValue getPrimaryKeyColumn(int	index)
	{
		LassoValue	outValue = new LassoValue();

		return (NOERR != getPrimaryKeyColumn2(index, outValue)) ? null : outValue;
	}


	public int getInputColumnCount()
	{
		com.cytetro.lassopro.IntValue	outValue = new com.cytetro.lassopro.IntValue();

		return (NOERR != getInputColumnCount(outValue)) ? -1 : outValue.intValue();
	}


	public int getSortColumnCount()
	{
		com.cytetro.lassopro.IntValue	outValue = new com.cytetro.lassopro.IntValue();

		return (NOERR != getSortColumnCount(outValue)) ? -1 : outValue.intValue();
	}


	public LassoValue getInputColumn(int	index)
	{
		LassoValue	outValue = new LassoValue();

		return (NOERR != getInputColumn(index, outValue)) ? null : outValue;
	}


	public  LassoValue getSortColumn(int index) {

		LassoValue	outValue = new LassoValue();

		return (NOERR != getSortColumn(index, outValue)) ? null : outValue;
	}


	public  LassoValue findInputColumn(String named) {

		LassoValue	outValue = new LassoValue();

		return (NOERR != findInputColumn(named, outValue)) ? null : outValue;
	}


	/**
	 * Failure gives -1; on success the int comes straight from the filled IntValue.
	 */
	public int getLogicalOp()
	{
		com.cytetro.lassopro.IntValue	outValue = new com.cytetro.lassopro.IntValue();

		return (NOERR != getLogicalOp(outValue)) ? -1 : outValue.intValue();
	}


	public int getReturnColumnCount() {

		com.cytetro.lassopro.IntValue	outValue = new com.cytetro.lassopro.IntValue();

		return (NOERR != getReturnColumnCount(outValue)) ? -1 : outValue.intValue();
		}


	public LassoValue getReturnColumn(int index)
	{
		LassoValue	outValue = new LassoValue();

		return (NOERR != getReturnColumn(index, outValue)) ? null : outValue;
	}


	//	Get the name of the data source module that handled this query
	public String getDataSourceModuleName() {

		LassoValue	outValue = new LassoValue();

		return (NOERR != getDataSourceModuleName(outValue)) ? null : outValue.name();
		}


	/**
	 * The params array is passed through as given, and the holder goes last here, while most
	 * typeAlloc* calls below take it first.
	 */
	public  LassoTypeRef typeAlloc(String typeName, LassoTypeRef[] params) {
		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAlloc(typeName, params, outType) != NOERR) ? null : outType;
		}


	public  LassoTypeRef typeAllocCustom(String typeName) {

		LassoTypeRef	outType = new LassoTypeRef();

		// Note the argument order: holder first, then the name, the reverse of typeAlloc above.
		return (typeAllocCustom(outType, typeName) != NOERR) ? null : outType;
		}


	public  LassoTypeRef typeAllocFromProto(LassoTypeRef inProto) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocFromProto(inProto, outType) != NOERR) ? null : outType;
		}


    public  LassoTypeRef typeAllocOneOff(String name, String parentTypeName) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocOneOff(name, parentTypeName, outType) != NOERR) ? null : outType;
		}


	public  LassoTypeRef typeAllocNull() {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocNull(outType) != NOERR) ? null : outType;
		}


    public  LassoTypeRef typeAllocString(String value) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocString(outType, value) != NOERR) ? null : outType;
		}


    public  LassoTypeRef typeAllocInteger(long value) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocInteger(outType, value) != NOERR) ? null : outType;
		}


    public  LassoTypeRef typeAllocDecimal(double value) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocDecimal(outType, value) != NOERR) ? null : outType;
		}


    /**
     * Same as the single-argument form but also forwards precision to the three-argument inherited
     * overload.
     */
    public  LassoTypeRef typeAllocDecimal(double value, int precision) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocDecimal(outType, value, precision) != NOERR) ? null : outType;
		}


	public  LassoTypeRef typeAllocPair(LassoTypeRef inFirst, LassoTypeRef inSecond) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocPair(outType, inFirst, inSecond) != NOERR) ? null : outType;
		}


    public  LassoTypeRef typeAllocReference(LassoTypeRef referenced) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocReference(outType, referenced) != NOERR) ? null : outType;
		}


    public  LassoTypeRef typeAllocTag(String className, String methodName) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocTag(outType, className, methodName) != NOERR) ? null : outType;
		}


    /**
     * Differs from the two-string typeAllocTag by calling typeAllocTagFromSource, so one argument
     * means source text, two mean class and method names.
     */
    public  LassoTypeRef typeAllocTag(String source) {

		LassoTypeRef	outTag = new LassoTypeRef();

		return (typeAllocTagFromSource(outTag, source) != NOERR) ? null : outTag;
		}


	public  LassoTypeRef typeAllocArray(LassoTypeRef[] inElements) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocArray(outType, inElements) != NOERR) ? null : outType;
		}


    public  LassoTypeRef typeAllocMap(LassoTypeRef[] inElements) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocMap(outType, inElements) != NOERR) ? null : outType;
		}


    /**
     * Builds a map from two arrays passed through as given; the single-array form above hands all
     * elements over in one array.
     */
    public  LassoTypeRef typeAllocMap(LassoTypeRef[] inKeys, LassoTypeRef[] inValues) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocMap(outType, inKeys, inValues) != NOERR) ? null : outType;
		}


    public  LassoTypeRef typeAllocBoolean(boolean value) {

		LassoTypeRef	outType = new LassoTypeRef();

		return (typeAllocBoolean(outType, value) != NOERR) ? null : outType;
		}


    /**
     * Reads through a LassoValue holder and returns its name() text, or null on failure.
     */
    public  String typeGetString(LassoTypeRef type) {

		LassoValue	outValue = new LassoValue();

		return (typeGetString(type, outValue) != NOERR) ? null : outValue.name();
		}


	/**
	 * Returns the full long from the IntValue; failure gives 0, the same as a stored 0.
	 */
	public  long typeGetInteger(LassoTypeRef type)
	{
		com.cytetro.lassopro.IntValue	outValue = new com.cytetro.lassopro.IntValue();

		return (typeGetInteger(type, outValue) != NOERR) ? 0 : outValue.longValue();
	}


	/**
	 * Failure gives 0.0, indistinguishable from a stored 0.0.
	 */
	public  double typeGetDecimal(LassoTypeRef type) {

		com.cytetro.lassopro.FloatValue	outValue = new com.cytetro.lassopro.FloatValue();

		return (typeGetDecimal(type, outValue) != NOERR) ? 0.0 : outValue.doubleValue();
		}


	public  boolean typeGetBoolean(LassoTypeRef type) {

		//	Java does not have a BooleanValue class, so use an int.
		com.cytetro.lassopro.IntValue	outValue = new com.cytetro.lassopro.IntValue();

		// Failure gives false, so a false result may mean either a stored false or a failed read.
		return (typeGetBoolean(type, outValue) != NOERR) ? false : outValue.booleanValue();
		}


    /**
     * -1 signals failure; an empty array yields 0 on success.
     */
    public  int arrayGetSize(LassoTypeRef array) {

		com.cytetro.lassopro.IntValue	outLen = new com.cytetro.lassopro.IntValue();

		return arrayGetSize(array, outLen) != NOERR ? -1 : outLen.intValue();
		}


	/**
	 * null on failure, for example when the inherited call rejects the index.
	 */
	public  LassoTypeRef arrayGetElement(LassoTypeRef array, int index) {

		LassoTypeRef	outElement = new LassoTypeRef();

		return (arrayGetElement(array, index, outElement) != NOERR) ?
			null : outElement;
		}


	public  int mapGetSize(LassoTypeRef map) {

		com.cytetro.lassopro.IntValue	outLen = new com.cytetro.lassopro.IntValue();

		// Same -1 failure rule as arrayGetSize.
		return mapGetSize(map, outLen) != NOERR ? -1 : outLen.intValue();
		}


	/**
	 * Looks up by a LassoTypeRef key or element rather than by position; mapGetElement below takes
	 * an int index.
	 */
	public  LassoTypeRef mapFindElement(LassoTypeRef map, LassoTypeRef keyOrElt) {

		LassoTypeRef	outElement = new LassoTypeRef();

		return (mapFindElement(map, keyOrElt, outElement) != NOERR) ? null : outElement;
		}


	public  LassoTypeRef mapGetElement(LassoTypeRef map, int index) {

		LassoTypeRef	outElement = new LassoTypeRef();

		return (mapGetElement(map, index, outElement) != NOERR) ? null : outElement;
		}


	public  LassoTypeRef pairGetFirst(LassoTypeRef pair) {

		LassoTypeRef	outValue = new LassoTypeRef();

		return (pairGetFirst(pair, outValue) != NOERR) ? null : outValue;
		}


	public  LassoTypeRef pairGetSecond(LassoTypeRef pair) {

		LassoTypeRef	outValue = new LassoTypeRef();

		return (pairGetSecond(pair, outValue) != NOERR) ? null : outValue;
		}


	public  LassoTypeRef typeGetParent(LassoTypeRef from) {

		LassoTypeRef	outValue = new LassoTypeRef();

		return (typeGetParent(from, outValue) != NOERR) ? null : outValue;
		}


	public  LassoTypeRef typeGetChild(LassoTypeRef from) {

		LassoTypeRef	outValue = new LassoTypeRef();

		return (typeGetChild(from, outValue) != NOERR) ? null : outValue;
		}


	public  LassoTypeRef typeGetMember(LassoTypeRef from, String named) {

		LassoTypeRef	outMember = new LassoTypeRef();

		return (typeGetMember(from, named, outMember) != NOERR) ? null : outMember;
		}


	/**
	 * Calls the superclass method explicitly and returns its code unchanged; no holder is
	 * involved.
	 */
	public int typeAddMemberTag(String className, String methodName, LassoTypeRef toType, String tagName)
	{
		return super.typeAddMemberTag(className, methodName, toType, tagName);
	}


	public  LassoTypeRef getTagSelf()
	{
		LassoTypeRef	out = new LassoTypeRef();

		// Fills a fresh holder through the inherited getTagSelf; null unless the code is NOERR.
		return (getTagSelf(out) != NOERR) ? null : out;
	}


	public  String typeGetName(LassoTypeRef target)
	{
		LassoValue	outName = new LassoValue();

		return (typeGetName(target, outName) != NOERR) ? null : outName.name();
	}


    public  int returnTagValue(boolean value) {

		// Allocates first, then returns the value; if allocation fails, null is passed to
		// returnTagValue(LassoTypeRef) and that call's code is returned.
		return returnTagValue(typeAllocBoolean(value));
		}


	public int returnTagValue(long value)
	{
		// Same two steps as the boolean form, using typeAllocInteger.
		return returnTagValue(typeAllocInteger(value));
	}


    public  int returnTagValue(String value) {

		return returnTagValue(typeAllocString(value));
		}


    public  int returnTagValue(double value) {

		return returnTagValue(typeAllocDecimal(value));
		}


    /**
     * Unlike the other returnTagValue overloads, this one checks the allocation code itself and
     * returns that error without calling returnTagValue(LassoTypeRef). For example, a failed
     * typeAllocString(out, value) hands back its own code directly.
     */
    public  int returnTagValue(byte[] value) {

		LassoTypeRef	out = new LassoTypeRef();
		int				err = typeAllocString(out, value);

		return (err != NOERR) ? err : returnTagValue(out);
		}


	public  LassoTypeRef getTagReturnValue()
	{
		LassoTypeRef	out = new LassoTypeRef();

		return (getTagReturnValue(out) != NOERR) ? null : out;
	}


	/**
	 * The inherited call takes the result holder fourth, before optionalTarget, which differs from
	 * this wrapper's parameter order.
	 */
	public  LassoTypeRef typeRunTag(LassoTypeRef tagType, String named, LassoTypeRef param, LassoTypeRef optionalTarget) {

		LassoTypeRef	out = new LassoTypeRef();

		return (typeRunTag(tagType, named, param, out, optionalTarget) != NOERR) ? null : out;
		}


	/**
	 * disableOnDemand is forwarded unchanged; null if the tag is not found or the code is
	 * otherwise not NOERR.
	 */
	public  LassoTypeRef findTag(String named, boolean disableOnDemand)
	{
		LassoTypeRef	out = new LassoTypeRef();

		return (findTag(named, out, disableOnDemand) != NOERR) ? null : out;
	}


	/**
	 * Goes through getVariable2 with a LassoTypeRef holder, so the result is a type reference
	 * rather than text.
	 */
	public  LassoTypeRef getVariable(String named)
	{
		LassoTypeRef	outValue = new LassoTypeRef();

		return (getVariable2(named, outValue) != NOERR) ? null : outValue;
	}


    /**
     * Forwards to setVariable2 and returns its code; NOERR means success.
     */
    public  int setVariable(String named, LassoTypeRef value) {

		return setVariable2(named, value);
		}


	/**
	 * Counterpart of getTagParam that returns a LassoTypeRef through getTagParam2 instead of a
	 * LassoValue.
	 */
	public LassoTypeRef getTagParam2(int paramIndex)
	{
		LassoTypeRef	outValue = new	LassoTypeRef();

		return (getTagParam2(paramIndex, outValue) != NOERR) ? null : outValue;
	}


	/**
	 * Counterpart of findTagParam, returning a LassoTypeRef through findTagParam2.
	 */
	public  LassoTypeRef findTagParam2(String paramName)
	{
		LassoTypeRef	outType = new	LassoTypeRef();

		return (findTagParam2(paramName, outType) != NOERR) ? null : outType;
	}


	public  LassoTypeRef childrenRun()
	{
		LassoTypeRef	outType = new LassoTypeRef();

		// Returns the holder filled by childrenRun, or null on failure.
		return (childrenRun(outType) != NOERR) ? null : outType;
	}


	public  String tagGetReturnType(LassoTypeRef tag) {

  		LassoValue	outValue = new LassoValue();

		return (tagGetReturnType(tag, outValue) != NOERR) ? null : outValue.name();
		}


	public  int tagGetExpectedParamCount(LassoTypeRef tag) {

		IntValue	outCount = new IntValue();

		// -1 on failure, so 0 remains a valid expected count.
		return (tagGetExpectedParamCount(tag, outCount) != NOERR) ? -1 : outCount.intValue();
		}


	/**
	 * Prints the version string only.
	 */
	private static void main(String[] params) {
		System.out.println(version);
	}
}
