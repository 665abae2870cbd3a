/*
 * Stand-in for the Lasso server: the host program that embeds the modules. It opens the server's
 * internal store, calls the module loader, starts the JDBC connector, then runs requests, one a line,
 * printing what each gives. The natives that live outside LassoCall's instance methods reach it
 * through LassoHost.c.
 */
package lassohost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calnelia.tags.ServletTag;
import com.cytetro.lassopro.LassoJavaModule;
import com.cytetro.lassopro.LassoValue;

public final class LassoHost
{
	/** Registered tags, by lower-case name: {module class, method name, flags}. */
	private static final Map<String, Object[]> tags = new HashMap<String, Object[]>();
	/** Request variables. */
	private static final Map<String, Val> vars = new HashMap<String, Val>();
	/** The input columns that later tag calls see: {name, value, operator}. */
	static List<String[]> form = new ArrayList<String[]>();
	/** Servlet attributes, by scope. */
	private static final Map<String, Map<String, String>> attributes = new HashMap<String, Map<String, String>>();
	private static Connection store;

	private static final String[] STORE_TABLES = {
		"global_prefs(store_key VARCHAR, data VARCHAR)",
		"jdbc_drivers(driver_name VARCHAR, file_name VARCHAR, version_major VARCHAR, version_minor VARCHAR,"
				+ " last_updated VARCHAR, certified VARCHAR, catalogs_supported VARCHAR, schemas_supported VARCHAR,"
				+ " quote_identifier VARCHAR, quote_escape VARCHAR, catalog_separator VARCHAR,"
				+ " statement_terminator VARCHAR, typeconvert_supported VARCHAR)",
		"security_datasources(id INT, name VARCHAR)",
		"security_datasource_hosts(id INT, name VARCHAR, id_datasource INT)"};

	private LassoHost()
	{
	}

	/** LassoHost LOADER [REQUESTS]: starts the modules through LOADER and runs the requests. */
	public static void main(String[] args) throws Exception
	{
		store = DriverManager.getConnection("jdbc:h2:./LassoStore", "sa", "");
		for (String table : STORE_TABLES)
			store.createStatement().execute("CREATE TABLE IF NOT EXISTS " + table);

		Class loader = Class.forName(args[0]);
		call(loader, "loadLibrary", "LassoHost");
		call(loader, "loadLassoModules");
		((LassoJavaModule) Class.forName("com.calnelia.jdbc.JDBCLoader").getDeclaredConstructor().newInstance())
				.registerLassoModule();

		BufferedReader in = new BufferedReader((args.length > 1) ? new FileReader(args[1])
				: new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#"))
				request(line);
		}
		System.out.flush();
		System.exit(0);
	}

	private static void call(Class c, String name, Object... args) throws Exception
	{
		Class[] types = new Class[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = args[i].getClass();
		Method m = c.getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(null, args);
	}

	// Requests

	private static final Pattern ASSIGN = Pattern.compile("\\$(\\w+)\\s*=\\s*(.*)"),
			VAR = Pattern.compile("\\$(\\w+)"),
			MEMBER = Pattern.compile("\\$(\\w+)->(\\w+)\\s*(?::(.*))?"),
			TAG = Pattern.compile("([\\w.]+)\\s*(?::(.*))?");

	private static void request(String line)
	{
		System.out.println("> " + line);
		String var = null;
		Matcher m = ASSIGN.matcher(line);
		if (m.matches()) {
			var = m.group(1);
			line = m.group(2);
		}
		HostCall call;
		if ((m = VAR.matcher(line)).matches()) {
			System.out.println("=> " + Val.show(vars.containsKey(m.group(1)) ? vars.get(m.group(1)) : Val.NULL));
			return;
		}
		try {
			if ((m = MEMBER.matcher(line)).matches()) {
				Val self = vars.get(m.group(1));
				List<Val> params = new Parser(m.group(3), vars).list();
				if (self == null || !self.isCustom()) {
					System.out.println("error " + HostCall.NOT_FOUND + ": no member " + m.group(2) + " in $" + m.group(1));
					return;
				}
				call = runMember(self, m.group(2), params);
			} else if ((m = TAG.matcher(line)).matches()) {
				String name = m.group(1).toLowerCase();
				List<Val> params = new Parser(m.group(2), vars).list();
				if (name.equals("form")) {
					form = columns(params);
					return;
				}
				call = name.equals("inline") ? DataSources.inline(params) : runTag(name, params);
				if (call == null) {
					System.out.println("error " + HostCall.NOT_FOUND + ": no tag " + name);
					return;
				}
			} else {
				System.out.println("error " + HostCall.BAD_PARAM + ": can't read the request");
				return;
			}
		} catch (IllegalArgumentException e) {
			System.out.println("error " + HostCall.BAD_PARAM + ": " + e.getMessage());
			return;
		}
		if (var != null)
			vars.put(var, (call.returned != null) ? call.returned : new Val("string", call.out.toString()));
		if (call.out.length() > 0)
			System.out.println(call.out);
		if (call.returned != null)
			System.out.println("=> " + Val.show(call.returned));
		if (call.result != 0 || call.message.length() > 0)
			System.out.println("error " + call.result + ": " + call.message);
	}

	/** Named params as input columns, each after an optional -op. */
	static List<String[]> columns(List<Val> params)
	{
		List<String[]> cols = new ArrayList<String[]>();
		String op = null;
		for (Val p : params) {
			if (!p.type.equals("pair"))
				continue;
			String name = p.items.get(0).string();
			if (name.equalsIgnoreCase("-op"))
				op = p.items.get(1).string();
			else if (!name.startsWith("-")) {
				cols.add(new String[] {name, p.items.get(1).string(), op});
				op = null;
			}
		}
		return cols;
	}

	/** Runs the registered tag on a new instance of its module; null when there is no such tag. */
	static HostCall runTag(String name, List<Val> params)
	{
		Object[] tag = tags.get(name.toLowerCase());
		if (tag == null)
			return null;
		HostCall call = new HostCall(params, name, null);
		invoke(null, (Class) tag[0], (String) tag[1], (Integer) tag[2], call);
		return call;
	}

	/** Runs a custom value's member, or its _unknowntag member with the tag name answering name. */
	static HostCall runMember(Val self, String name, List<Val> params)
	{
		HostCall call = new HostCall(params, name, self);
		Val member = self.members.get(name.toLowerCase());
		if (member == null)
			member = self.members.get("_unknowntag");
		if (member == null || !member.type.equals("tag")) {
			call.result = HostCall.NOT_FOUND;
			call.message = "no member " + name + " in type " + self.type;
			return call;
		}
		String[] tag = (String[]) member.data;
		try {
			invoke(self.javaObject, Class.forName(tag[0]), tag[1], 0, call);
		} catch (ClassNotFoundException e) {
			call.result = HostCall.NOT_FOUND;
			call.message = "no class " + tag[0];
		}
		return call;
	}

	/** Runs method(LassoCall, int) or method(LassoCall) on target, or on a new instance when target isn't one of c. */
	private static void invoke(Object target, Class c, String method, int flags, HostCall call)
	{
		try {
			for (Method m : c.getMethods()) {
				Class[] types = m.getParameterTypes();
				if (!m.getName().equals(method) || types.length < 1 || types.length > 2
						|| !types[0].isInstance(call))
					continue;
				Object self = c.isInstance(target) ? target : c.getDeclaredConstructor().newInstance();
				Object rc = (types.length == 2) ? m.invoke(self, call, flags) : m.invoke(self, call);
				call.result = (rc instanceof Integer) ? (Integer) rc : 0;
				return;
			}
			call.result = HostCall.NOT_FOUND;
			call.message = "no method " + method + " in " + c.getName();
		} catch (InvocationTargetException e) {
			call.result = -1;
			call.message = e.getCause().toString();
		} catch (Exception e) {
			call.result = -1;
			call.message = e.toString();
		}
	}

	// Upcalls from LassoHost.c

	/** LassoTagModule.registerTagModule: registers prefix_tag (just tag with no prefix) for the module's class. */
	static void registerTagModule(Object module, String moduleName, String prefix, String tag, String method,
			int flags, String description)
	{
		String name = (prefix == null || prefix.length() == 0) ? tag : prefix + "_" + tag;
		tags.put(name.toLowerCase(), new Object[] {module.getClass(), method, flags});
	}

	/** LassoCall.log: prints to standard error. */
	static int log(int level, String message)
	{
		System.err.println("[log " + level + "] " + message);
		return 0;
	}

	/** StoreManExecute: runs the statement on the store; its rows as strings, or null when there are none. */
	static String[][] storeManExecute(String sql)
	{
		try (Statement st = store.createStatement()) {
			if (!st.execute(sql))
				return null;
			ResultSet rs = st.getResultSet();
			int n = rs.getMetaData().getColumnCount();
			List<String[]> rows = new ArrayList<String[]>();
			while (rs.next()) {
				String[] row = new String[n];
				for (int i = 0; i < n; i++)
					row[i] = rs.getString(i + 1);
				rows.add(row);
			}
			return rows.isEmpty() ? null : rows.toArray(new String[0][]);
		} catch (SQLException e) {
			log(1, "[store] " + e.getMessage());
			return null;
		}
	}

	/** JDBCDataSource.registerJDBCModule: registers the data source. */
	static void registerJDBCModule(Object module, String name, String function, int flags)
	{
		DataSources.register(module, name, function);
	}

	// The servlet container's side of ServletTag

	static int requestParam(int key, LassoValue value)
	{
		String name = value.name();
		if (key == ServletTag.ServletServerInclude)
			return include(name, value);
		int semi = (name == null) ? -1 : name.indexOf(';');
		String scope = (semi < 0) ? name : name.substring(0, semi);
		if (scope == null)
			return HostCall.BAD_PARAM;
		Map<String, String> attrs = attributes.get(scope);
		if (attrs == null)
			attributes.put(scope, attrs = new LinkedHashMap<String, String>());
		String attr = name.substring(semi + 1);
		switch (key) {
		case ServletTag.ServletGetAttribute:
			if (semi < 0 || !attrs.containsKey(attr))
				return HostCall.NOT_FOUND;
			value.setData(attrs.get(attr));
			return 0;
		case ServletTag.ServletSetAttribute:
			int eq = attr.indexOf('=');
			if (semi < 0 || eq < 0)
				return HostCall.BAD_PARAM;
			attrs.put(attr.substring(0, eq), attr.substring(eq + 1));
			value.setData(attr.substring(eq + 1));
			return 0;
		case ServletTag.ServletListAttributes:
			value.setData(String.join("\r", attrs.keySet()));
			return 0;
		default:
			return HostCall.NOT_FOUND;
		}
	}

	/** ServerInclude: the content of a file below the site folder. */
	private static int include(String path, LassoValue value)
	{
		try {
			File site = new File(".").getCanonicalFile(), f = new File(site, path).getCanonicalFile();
			if (!f.toPath().startsWith(site.toPath()) || !f.isFile())
				return -9984; // LassoErrors.FileNotFound
			value.setData(new String(Files.readAllBytes(f.toPath())));
			return 0;
		} catch (Exception e) {
			return -9984;
		}
	}
}
