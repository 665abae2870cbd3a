package lassohost;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

public class ServletTagTest
{
	@Test
	public void setsGetsListsAndIncludesByScope() throws Exception
	{
		Host host = new Host();
		Files.createDirectories(host.site().resolve("inc"));
		Files.write(host.site().resolve("inc/a.txt"), "included text".getBytes());
		String out = host.run("001", "servlet_setattribute: 'a'='1', -session", "servlet_setattribute: 'b'='2', -session",
				"servlet_setattribute: 'c'='3', -request", "servlet_getattribute: 'a', -session",
				"servlet_getattribute: 'c', -request", "servlet_listattributes: -session",
				"servlet_listattributes: -request", "servlet_include: 'inc/a.txt'");
		assertTrue(out, out.contains("> servlet_getattribute: 'a', -session\n=> 1\n"));
		assertTrue(out, out.contains("> servlet_getattribute: 'c', -request\n=> 3\n"));
		assertTrue(out, out.contains("> servlet_listattributes: -session\n=> array(a, b)\n"));
		assertTrue(out, out.contains("> servlet_listattributes: -request\n=> array(c)\n"));
		assertTrue(out, out.contains("> servlet_include: 'inc/a.txt'\n=> included text\n"));
	}

	@Test
	public void anAttributeNeverSetOrAMissingFileGivesAnErrorCode() throws Exception
	{
		String out = new Host().run("001", "servlet_setattribute: 'c'='3', -request", "servlet_getattribute: 'c', -session",
				"servlet_include: 'inc/none.txt'");
		assertTrue(out, out.contains("> servlet_getattribute: 'c', -session\nerror -1728"));
		assertTrue(out, out.contains("> servlet_include: 'inc/none.txt'\nerror -9984"));
	}
}
