package lassohost;

import static org.junit.Assert.*;

import org.junit.Test;

public class Part003Test
{
	@Test
	public void theCytetroLoaderStartsTheModulesAndTheyAnswer() throws Exception
	{
		String out = new Host().run("003", "nslookup: 'localhost'", "$v = java_bean: 'java.util.Vector'", "$v->add: 'x'", "$v",
				JDBCTest.H2 + "-sql='SELECT 1 AS one'");
		assertTrue(out, out.contains("Loading com/calnelia/jdbc/JDBCLoader.class module..."));
		assertTrue(out, out.contains("Loading com/calnelia/tags/NSLookup.class module..."));
		assertTrue(out, out.contains("> nslookup: 'localhost'\n127.0.0.1\n"));
		assertTrue(out, out.contains("> $v\n=> [x]\n"));
		assertTrue(out, out.contains("columns: ONE\nrow: 1\nfound: 1\n"));
	}
}
