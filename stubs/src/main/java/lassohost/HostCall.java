/*
 * Stand-in for the Lasso server: the instance natives of com.cytetro.lassopro.LassoCall that the
 * modules call, implemented in Java over the host's values. The host hands a fresh one to every call.
 */
package lassohost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnelia.lassopro.LassoOperators;
import com.cytetro.lassopro.FloatValue;
import com.cytetro.lassopro.IntValue;
import com.cytetro.lassopro.LassoTypeRef;
import com.cytetro.lassopro.LassoValue;

class HostCall extends com.calnelia.lassopro.LassoCall
{
	static final int NOT_FOUND = -1728, BAD_PARAM = -9956;
	private static final Map<Long, Val> values = new HashMap<Long, Val>();
	private static long lastRef = 0;
	private static final Field REF = field(LassoTypeRef.class, "nativeRef"),
			INT = field(IntValue.class, "value"), FLOAT = field(FloatValue.class, "value");

	final List<Val> params;
	final String tagName;
	final Val self;
	final StringBuilder out = new StringBuilder();
	Val returned;
	String message = "";
	int result;
	/** The inline a data source call runs for, or null. */
	DataSources.Inline inline;
	/** Input columns: {name, value, operator}. */
	List<String[]> columns = LassoHost.form;

	HostCall(List<Val> params, String tagName, Val self)
	{
		this.params = params;
		this.tagName = tagName;
		this.self = self;
	}

	private static Field field(Class c, String name)
	{
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Field f, Object target, Object value)
	{
		try {
			f.set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Points the handle at a value. */
	static int put(LassoTypeRef ref, Val v)
	{
		if (ref == null)
			return BAD_PARAM;
		synchronized (values) {
			values.put(++lastRef, v);
			set(REF, ref, lastRef);
		}
		return 0;
	}

	/** The value behind a handle, or null. */
	static Val get(LassoTypeRef ref)
	{
		if (ref == null)
			return null;
		try {
			synchronized (values) {
				return values.get(REF.getLong(ref));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int setInt(IntValue iv, long value)
	{
		if (iv != null)
			set(INT, iv, value);
		return 0;
	}

	private static int setValue(LassoValue lv, String name, String data)
	{
		if (lv != null) {
			lv.setName(name);
			lv.setData(data);
			lv.setType(data == null && name == null ? LassoValue.TYPE_NULL : LassoValue.TYPE_CHAR);
		}
		return 0;
	}

	/** A tag parameter as a name and data: a pair gives its first and second, other values their string form. */
	private static int setParam(LassoValue lv, Val v)
	{
		if (v.type.equals("pair"))
			return setValue(lv, v.items.get(0).string(), v.items.get(1).string());
		return setValue(lv, v.string(), null);
	}

	private Val findParam(String name)
	{
		for (Val v : params) {
			String n = v.type.equals("pair") ? v.items.get(0).string() : v.string();
			if (n.equalsIgnoreCase(name))
				return v;
		}
		return null;
	}

	// Tag parameters, output and result

	public int getTagParamCount(IntValue count) { return setInt(count, params.size()); }

	public int getTagParam(int number, LassoValue value)
	{
		return (number < 0 || number >= params.size()) ? BAD_PARAM : setParam(value, params.get(number));
	}

	public int getTagParam2(int number, LassoTypeRef result)
	{
		return (number < 0 || number >= params.size()) ? BAD_PARAM : put(result, params.get(number));
	}

	public int findTagParam(String name, LassoValue value)
	{
		Val v = findParam(name);
		return (v == null) ? NOT_FOUND : setParam(value, v);
	}

	public int findTagParam2(String name, LassoTypeRef result)
	{
		Val v = findParam(name);
		return (v == null) ? NOT_FOUND : put(result, v.type.equals("pair") ? v.items.get(1) : v);
	}

	public int tagParamIsDefined(String name) { return (findParam(name) == null) ? NOT_FOUND : 0; }

	public int getTagName(LassoValue name) { return setValue(name, tagName, null); }

	public int outputTagData(String data)
	{
		out.append(data);
		return 0;
	}

	public int outputTagData(byte[] data) { return outputTagData(new String(data)); }

	public int setResultMessage(String msg)
	{
		message = msg;
		return 0;
	}

	public int returnTagValue(LassoTypeRef in)
	{
		returned = get(in);
		return (returned == null) ? BAD_PARAM : 0;
	}

	public int getRequestParam(int number, LassoValue value) { return LassoHost.requestParam(number, value); }

	// Input columns

	public int getInputColumnCount(IntValue count) { return setInt(count, columns.size()); }

	public int getInputColumn(int number, LassoValue column)
	{
		if (number < 0 || number >= columns.size())
			return BAD_PARAM;
		String[] c = columns.get(number);
		setValue(column, c[0], c[1]);
		Integer op = (c[2] == null) ? null : DataSources.operators.get(c[2].toLowerCase());
		column.setType((op == null) ? LassoOperators.OP_DEFAULT : op);
		return 0;
	}

	public int findInputColumn(String name, LassoValue value)
	{
		for (String[] c : columns)
			if (c[0].equalsIgnoreCase(name))
				return setValue(value, c[0], c[1]);
		return NOT_FOUND;
	}

	// Allocating values

	public int typeAllocNull(LassoTypeRef result) { return put(result, Val.NULL); }

	public int typeAllocString(LassoTypeRef result, String value) { return put(result, new Val("string", value)); }

	public int typeAllocString(LassoTypeRef result, byte[] value) { return put(result, new Val("bytes", value)); }

	public int typeAllocInteger(LassoTypeRef result, long value) { return put(result, new Val("integer", value)); }

	public int typeAllocDecimal(LassoTypeRef result, double value) { return put(result, new Val("decimal", value)); }

	public int typeAllocBoolean(LassoTypeRef result, boolean value) { return put(result, new Val("boolean", value)); }

	public int typeAllocPair(LassoTypeRef result, LassoTypeRef first, LassoTypeRef second)
	{
		Val a = get(first), b = get(second);
		return (a == null || b == null) ? BAD_PARAM : put(result, Val.pair(a, b));
	}

	public int typeAllocArray(LassoTypeRef result, LassoTypeRef[] elements)
	{
		Val v = new Val("array", null);
		for (int i = 0; elements != null && i < elements.length; i++)
			v.items.add(elements[i] == null ? Val.NULL : get(elements[i]));
		return put(result, v);
	}

	public int typeAllocMap(LassoTypeRef result, LassoTypeRef[] keys, LassoTypeRef[] values)
	{
		Val v = new Val("map", null);
		for (int i = 0; i < keys.length; i++)
			v.items.add(Val.pair(get(keys[i]), values[i] == null ? Val.NULL : get(values[i])));
		return put(result, v);
	}

	public int typeAllocCustom(LassoTypeRef result, String type) { return put(result, new Val(type, null)); }

	public int typeAllocTag(LassoTypeRef result, String namespace, String tagName)
	{
		return put(result, new Val("tag", new String[] {namespace.replace('/', '.'), tagName}));
	}

	public int typeAllocReference(LassoTypeRef result, LassoTypeRef refToIterate)
	{
		Val v = get(refToIterate);
		return (v == null) ? BAD_PARAM : put(result, v);
	}

	public int typeAlloc(String name, LassoTypeRef[] params, LassoTypeRef result)
	{
		List<Val> list = new ArrayList<Val>();
		for (int i = 0; params != null && i < params.length; i++)
			list.add(get(params[i]));
		HostCall call = LassoHost.runTag(name, list);
		if (call == null)
			return NOT_FOUND;
		return (call.returned == null) ? call.result : put(result, call.returned);
	}

	// Custom types

	public int typeAddMember(LassoTypeRef in, String name, LassoTypeRef value)
	{
		Val v = get(in), m = get(value);
		if (v == null || m == null || !v.isCustom())
			return BAD_PARAM;
		v.members.put(name.toLowerCase(), m);
		return 0;
	}

	public int typeGetMember(LassoTypeRef in, String name, LassoTypeRef value)
	{
		Val v = get(in);
		Val m = (v == null || !v.isCustom()) ? null : v.members.get(name.toLowerCase());
		return (m == null) ? NOT_FOUND : put(value, m);
	}

	public int typeSetCustomJavaObject(LassoTypeRef type, Object object)
	{
		Val v = get(type);
		if (v == null)
			return BAD_PARAM;
		v.javaObject = object;
		return 0;
	}

	public Object typeGetCustomJavaObject(LassoTypeRef type)
	{
		Val v = get(type);
		return (v == null) ? null : v.javaObject;
	}

	// Reading values

	public int typeGetName(LassoTypeRef in, LassoValue result)
	{
		Val v = get(in);
		return (v == null) ? BAD_PARAM : setValue(result, v.type, null);
	}

	public int typeGetString(LassoTypeRef in, LassoValue out)
	{
		Val v = get(in);
		return (v == null) ? BAD_PARAM : setValue(out, Val.show(v), null);
	}

	public byte[] typeGetBytes(LassoTypeRef in)
	{
		Val v = get(in);
		return (v == null) ? null : (v.data instanceof byte[]) ? (byte[]) v.data : v.string().getBytes();
	}

	private static double number(Val v)
	{
		if (v.data instanceof Number)
			return ((Number) v.data).doubleValue();
		if (v.data instanceof Boolean)
			return ((Boolean) v.data) ? 1 : 0;
		try {
			return Double.parseDouble(v.string().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int typeGetInteger(LassoTypeRef in, IntValue out)
	{
		Val v = get(in);
		if (v == null)
			return BAD_PARAM;
		return setInt(out, (v.data instanceof Long) ? (Long) v.data : (long) number(v));
	}

	public int typeGetDecimal(LassoTypeRef in, FloatValue outDouble)
	{
		Val v = get(in);
		if (v == null)
			return BAD_PARAM;
		if (outDouble != null)
			set(FLOAT, outDouble, number(v));
		return 0;
	}

	public int typeGetBoolean(LassoTypeRef in, IntValue boolValue)
	{
		Val v = get(in);
		if (v == null)
			return BAD_PARAM;
		boolean b = (v.data instanceof Boolean) ? (Boolean) v.data
				: (v.data instanceof String) ? v.string().equalsIgnoreCase("true") : number(v) != 0;
		return setInt(boolValue, b ? 1 : 0);
	}

	// Arrays, maps and pairs

	private static Val container(LassoTypeRef in, String type)
	{
		Val v = get(in);
		return (v != null && v.type.equals(type)) ? v : null;
	}

	public int arrayGetSize(LassoTypeRef in, IntValue size)
	{
		Val v = container(in, "array");
		return (v == null) ? BAD_PARAM : setInt(size, v.items.size());
	}

	public int arrayGetElement(LassoTypeRef in, int number, LassoTypeRef result)
	{
		Val v = container(in, "array");
		return (v == null || number < 0 || number >= v.items.size()) ? BAD_PARAM : put(result, v.items.get(number));
	}

	public int arraySetElement(LassoTypeRef in, int number, LassoTypeRef elementValue)
	{
		Val v = container(in, "array"), e = get(elementValue);
		if (v == null || e == null || number < 0 || number > v.items.size())
			return BAD_PARAM;
		if (number == v.items.size())
			v.items.add(e);
		else
			v.items.set(number, e);
		return 0;
	}

	public int mapGetSize(LassoTypeRef in, IntValue size)
	{
		Val v = container(in, "map");
		return (v == null) ? BAD_PARAM : setInt(size, v.items.size());
	}

	public int mapGetElement(LassoTypeRef in, int elementNumber, LassoTypeRef result)
	{
		Val v = container(in, "map");
		return (v == null || elementNumber < 0 || elementNumber >= v.items.size()) ? BAD_PARAM
				: put(result, v.items.get(elementNumber));
	}

	public int pairGetFirst(LassoTypeRef in, LassoTypeRef result)
	{
		Val v = container(in, "pair");
		return (v == null) ? BAD_PARAM : put(result, v.items.get(0));
	}

	public int pairGetSecond(LassoTypeRef in, LassoTypeRef result)
	{
		Val v = container(in, "pair");
		return (v == null) ? BAD_PARAM : put(result, v.items.get(1));
	}

	// Data sources: the inline's host, target and search context

	private String key(String name)
	{
		return (inline == null) ? null : inline.get(name);
	}

	private int intKey(IntValue iv, String name)
	{
		String v = key(name);
		return (v == null || v.length() == 0) ? NOT_FOUND : setInt(iv, Long.parseLong(v.trim()));
	}

	private static String orEmpty(String s)
	{
		return (s == null) ? "" : s;
	}

	private int found(String name)
	{
		return (key(name) == null) ? NOT_FOUND : 0;
	}

	public int getDataHost(LassoValue name, LassoValue type)
	{
		setValue(name, key("-host"), key("-hostdata"));
		setValue(type, orEmpty(key("-username")), orEmpty(key("-password")));
		return found("-host");
	}

	public int getDataHost(LassoValue name, LassoValue type, LassoValue address)
	{
		setValue(name, key("-host"), key("-hostdata"));
		setValue(type, key("-hostschema"), null);
		setValue(address, key("-host"), null);
		return found("-host");
	}

	public int getDataHostID(IntValue id)
	{
		return (key("-hostid") == null) ? setInt(id, 1) : intKey(id, "-hostid");
	}

	public int getDataSourceName(LassoValue dsType, IntValue dsId, LassoValue moduleType)
	{
		setValue(dsType, key("-database"), key("-database"));
		setValue(moduleType, key("-datasource"), key("-datasource"));
		return setInt(dsId, 0);
	}

	public int getDataSourceModuleName(LassoValue dsType)
	{
		setValue(dsType, key("-datasource"), null);
		return found("-datasource");
	}

	public int getTableName(LassoValue name)
	{
		setValue(name, key("-table"), key("-table"));
		return found("-table");
	}

	public int getSchemaName(LassoValue name)
	{
		setValue(name, key("-schema"), key("-schema"));
		return found("-schema");
	}

	public int getSkipRows(IntValue numberToSkip) { return intKey(numberToSkip, "-skiprecords"); }

	public int getMaxRows(IntValue numberToReturn) { return intKey(numberToReturn, "-maxrecords"); }

	public int getPrimaryKeyColumn(LassoValue pkColumn)
	{
		setValue(pkColumn, key("-keyfield"), key("-keyvalue"));
		return found("-keyfield");
	}

	public int getLogicalOp(IntValue op)
	{
		return setInt(op, "or".equalsIgnoreCase(key("-oplogical")) ? LassoOperators.OP_OR : LassoOperators.OP_AND);
	}

	public int getSortColumnCount(IntValue numCols) { return setInt(numCols, (inline == null) ? 0 : inline.sorts.size()); }

	public int getSortColumn(int number, LassoValue column)
	{
		if (inline == null || number < 0 || number >= inline.sorts.size())
			return BAD_PARAM;
		String[] s = inline.sorts.get(number);
		setValue(column, s[0], s[0]);
		column.setType(s[1].toLowerCase().startsWith("desc") ? 1 : 0);
		return 0;
	}

	public int getReturnColumnCount(IntValue count) { return setInt(count, (inline == null) ? 0 : inline.returns.size()); }

	public int getReturnColumn(int number, LassoValue column)
	{
		if (inline == null || number < 0 || number >= inline.returns.size())
			return BAD_PARAM;
		return setValue(column, inline.returns.get(number), inline.returns.get(number));
	}

	/** 0 when the inline asks for the statement only. */
	public int getIsStatementOnly() { return (found("-statementonly") == 0) ? 0 : 1; }

	public int setActionStatement(String statement)
	{
		if (inline != null)
			inline.statement = statement;
		return 0;
	}

	public int addColumnInfo(String name, int dbtype, int size, int nullOrNot)
	{
		if (inline != null)
			inline.columns.add(name);
		return 0;
	}

	public int addColumnInfo2(String name, int dbtype, int size, int nullOrNot, String[] options)
	{
		return addColumnInfo(name, dbtype, size, nullOrNot);
	}

	public int addResultRow(String[] args)
	{
		if (inline != null)
			inline.rows.add(String.join(", ", args));
		return 0;
	}

	public int addResultRow(byte[][] args)
	{
		String[] row = new String[args.length];
		for (int i = 0; i < args.length; i++)
			row[i] = (args[i] == null) ? null : new String(args[i]);
		return addResultRow(row);
	}

	public int setNumRowsFound(int numRows)
	{
		if (inline != null)
			inline.found = numRows;
		return 0;
	}

	public int addDataSourceResult(String resultString)
	{
		if (inline != null)
			inline.results.add(resultString);
		return 0;
	}

	public Object getDSConnection() { return DataSources.connections.get(key("-datasource") + "/" + key("-hostid")); }

	public int setDSConnection(Object connection)
	{
		DataSources.connections.put(key("-datasource") + "/" + key("-hostid"), connection);
		return 0;
	}
}
