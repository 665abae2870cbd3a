package lassohost;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExampleTest
{
	@Test
	public void theExampleModuleLoadsFromItsClassFileAndCounts() throws Exception
	{
		String out = new Host().run("001", "example_wordcount: 'to be or not to be'",
				"example_wordcount: 'a,b,a', -separator=',', -total");
		assertTrue(out, out.contains("Loading WordCount.class module..."));
		assertTrue(out, out.contains("=> map(be=2, not=1, or=1, to=2)\n"));
		assertTrue(out, out.contains("> example_wordcount: 'a,b,a', -separator=',', -total\n=> 3\n"));
	}

	@Test
	public void withoutTheTextItGivesItsError() throws Exception
	{
		String out = new Host().run("001", "example_wordcount");
		assertTrue(out, out.contains("error -9956: [example_wordcount] requires the text to count."));
	}
}
