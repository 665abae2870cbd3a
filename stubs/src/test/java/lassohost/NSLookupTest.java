package lassohost;

import static org.junit.Assert.*;

import org.junit.Test;

public class NSLookupTest
{
	@Test
	public void startLoadsTheModulesAndNslookupAnswersBothWays() throws Exception
	{
		String out = new Host().run("001", "nslookup: 'localhost'", "nslookup: '127.0.0.1'");
		assertTrue(out, out.contains("Loading com/calnelia/tags/NSLookup.class module..."));
		assertTrue(out, out.contains("Loading com/calnelia/tags/JavaBean.class module..."));
		assertTrue(out, out.contains("> nslookup: 'localhost'\n127.0.0.1\n"));
		assertTrue(out, out.contains("> nslookup: '127.0.0.1'\nlocalhost\n"));
	}

	@Test
	public void anUnresolvableNameGivesNSLookupsError() throws Exception
	{
		String out = new Host().run("001", "nslookup: 'no-such-host.invalid'");
		assertTrue(out, out.contains("error -1: java.net.UnknownHostException: no-such-host.invalid"));
	}
}
