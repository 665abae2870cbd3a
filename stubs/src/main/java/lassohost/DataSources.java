/*
 * Stand-in for the Lasso server: the data sources that JDBC connector modules register, and the
 * inline requests that run their DS_FUNC(LassoCall, int action, LassoValue params).
 */
package lassohost;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnelia.lassopro.LassoOperators;
import com.calnelia.lassopro.LassoValue;

final class DataSources
{
	/** Registered data sources, by name: {module, function}. */
	private static final Map<String, Object[]> sources = new HashMap<String, Object[]>();
	/** The connector's action ids, by request keyword. */
	private static final Map<String, Integer> actions = new HashMap<String, Integer>();
	/** Search operators, by -op keyword. */
	static final Map<String, Integer> operators = new HashMap<String, Integer>();
	/** The connection objects that modules keep through setDSConnection, by data source and host id. */
	static final Map<String, Object> connections = new HashMap<String, Object>();

	static {
		String[] names = {"-init", "-term", "-exists", "-databasenames", "-tablenames", "-search", "-add", "-update",
				"-delete", "-show", "-sql", null, "-schemanames", "-close", "-tickle"};
		for (int i = 0; i < names.length; i++)
			if (names[i] != null)
				actions.put(names[i], i);
		String[] tags = {"-acceptsurl", "-propertyinfo", "-driverinfo", "-metainfo", "-hostinfo", "-driverclasses",
				"-setdriver", "-deletehost"};
		for (int i = 0; i < tags.length; i++)
			actions.put(tags[i], 128 + i);
		operators.put("eq", LassoOperators.OP_EQUALS);
		operators.put("neq", LassoOperators.OP_NOT_EQUALS);
		operators.put("bw", LassoOperators.OP_BEGINS_WITH);
		operators.put("ew", LassoOperators.OP_ENDS_WITH);
		operators.put("cn", LassoOperators.OP_CONTAINS);
		operators.put("lt", LassoOperators.OP_LESS_THAN);
		operators.put("lte", LassoOperators.OP_LESS_THAN_EQUALS);
		operators.put("gt", LassoOperators.OP_GREATER_THAN);
		operators.put("gte", LassoOperators.OP_GREATER_THAN_EQUALS);
	}

	private DataSources()
	{
	}

	static void register(Object module, String name, String function)
	{
		sources.put(name, new Object[] {module, function});
		System.out.println("Registered data source: " + name);
	}

	/** An inline's keywords and search context. */
	static final class Inline
	{
		final Map<String, String> keys = new HashMap<String, String>();
		final List<String[]> sorts = new ArrayList<String[]>();
		final List<String> returns = new ArrayList<String>();
		/** What the connector gives back, printed after the call. */
		final List<String> columns = new ArrayList<String>();
		final List<String> rows = new ArrayList<String>();
		final List<String> results = new ArrayList<String>();
		Integer found;
		String statement;

		String get(String key)
		{
			return keys.get(key);
		}
	}

	/** Runs an inline: the action keyword's DS_FUNC call on the named data source. */
	static HostCall inline(List<Val> params)
	{
		Inline in = new Inline();
		String action = null;
		for (Val p : params) {
			boolean pair = p.type.equals("pair");
			String name = (pair ? p.items.get(0).string() : p.string()).toLowerCase();
			String value = pair ? p.items.get(1).string() : "";
			if (actions.containsKey(name))
				action = name;
			if (name.equals("-sortfield"))
				in.sorts.add(new String[] {value, "ascending"});
			else if (name.equals("-sortorder") && !in.sorts.isEmpty())
				in.sorts.get(in.sorts.size() - 1)[1] = value;
			else if (name.equals("-returnfield"))
				in.returns.add(value);
			else if (name.startsWith("-"))
				in.keys.put(name, value);
		}
		HostCall call = new HostCall(params, "inline", null);
		call.inline = in;
		call.columns = LassoHost.columns(params);
		Object[] source = sources.get(in.get("-datasource"));
		if (source == null || action == null) {
			call.result = HostCall.NOT_FOUND;
			call.message = (source == null) ? "no data source " + in.get("-datasource") : "no action";
			return call;
		}
		LassoValue actionParams = new LassoValue();
		actionParams.setName(in.get(action));
		actionParams.setData(in.keys.containsKey("-statement") ? in.get("-statement") : in.get(action));
		try {
			for (Method m : source[0].getClass().getDeclaredMethods()) {
				if (m.getName().equals(source[1]) && m.getParameterTypes().length == 3) {
					m.setAccessible(true);
					call.result = (Integer) m.invoke(source[0], call, actions.get(action), actionParams);
				}
			}
		} catch (InvocationTargetException e) {
			call.result = -1;
			call.message = e.getCause().toString();
		} catch (IllegalAccessException e) {
			call.result = -1;
			call.message = e.toString();
		}
		if (in.statement != null)
			call.out.append("statement: ").append(in.statement).append('\n');
		if (!in.columns.isEmpty())
			call.out.append("columns: ").append(String.join(", ", in.columns)).append('\n');
		for (String row : in.rows)
			call.out.append("row: ").append(row).append('\n');
		if (in.found != null)
			call.out.append("found: ").append(in.found).append('\n');
		for (String result : in.results)
			call.out.append("result: ").append(result).append('\n');
		if (call.out.length() > 0)
			call.out.setLength(call.out.length() - 1);
		return call;
	}
}
