/*
 * Stand-in for the Lasso server: the data sources that JDBC connector modules register, and the
 * inline requests that run their DS_FUNC.
 */
package lassohost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DataSources
{
	/** Registered data sources, by name: {module, function}. */
	private static final Map<String, Object[]> sources = new HashMap<String, Object[]>();

	private DataSources()
	{
	}

	static void register(Object module, String name, String function)
	{
		sources.put(name, new Object[] {module, function});
		System.out.println("Registered data source: " + name);
	}

	static HostCall inline(List<Val> params)
	{
		return null;
	}
}
