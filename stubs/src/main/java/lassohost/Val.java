/*
 * Stand-in for the Lasso server: a Lasso value, as the server keeps it behind a LassoTypeRef.
 */
package lassohost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Val
{
	/** "null", "boolean", "integer", "decimal", "string", "bytes", "pair", "array", "map", "tag", or a custom type's name. */
	final String type;
	/** Boolean, Long, Double, String or byte[]; for a tag, {class, method}. */
	Object data;
	/** Array elements; a pair's first and second; a map's pairs. */
	final List<Val> items = new ArrayList<Val>();
	/** A custom type's members, and its attached Java object. */
	final Map<String, Val> members;
	Object javaObject;

	Val(String type, Object data)
	{
		this.type = type;
		this.data = data;
		this.members = isBuiltIn(type) ? null : new LinkedHashMap<String, Val>();
	}

	static final Val NULL = new Val("null", null);

	static Val pair(Val first, Val second)
	{
		Val v = new Val("pair", null);
		v.items.add(first);
		v.items.add(second);
		return v;
	}

	static boolean isBuiltIn(String type)
	{
		return Arrays.asList("null", "boolean", "integer", "decimal", "string", "bytes", "pair", "array", "map", "tag")
				.contains(type);
	}

	boolean isCustom()
	{
		return members != null;
	}

	/** The value's string form, as a tag parameter's name or typeGetString gives it. */
	String string()
	{
		if (data instanceof byte[])
			return new String((byte[]) data);
		if (type.equals("pair") || type.equals("array") || type.equals("map"))
			return show(this);
		if (isCustom())
			return type;
		return (data == null) ? "" : data.toString();
	}

	/** How the host prints a value; custom values print through their onconvert member. */
	static String show(Val v)
	{
		if (v.type.equals("pair"))
			return "pair(" + show(v.items.get(0)) + "=" + show(v.items.get(1)) + ")";
		if (v.type.equals("array") || v.type.equals("map"))
		{
			StringBuilder sb = new StringBuilder(v.type).append('(');
			for (int i = 0; i < v.items.size(); i++)
			{
				Val e = v.items.get(i);
				if (i > 0)
					sb.append(", ");
				sb.append(v.type.equals("map") ? show(e.items.get(0)) + "=" + show(e.items.get(1)) : show(e));
			}
			return sb.append(')').toString();
		}
		if (v.isCustom() && v.members.containsKey("onconvert"))
			return LassoHost.runMember(v, "onconvert", new ArrayList<Val>()).out.toString();
		return v.string();
	}
}
