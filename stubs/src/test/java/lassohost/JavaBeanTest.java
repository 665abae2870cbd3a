package lassohost;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** [java] and [java_bean] of parts 001 and 002, through the stand-in host. */
@RunWith(Parameterized.class)
public class JavaBeanTest
{
	@Parameters(name = "part {0}")
	public static Collection<Object[]> parts()
	{
		return Arrays.asList(new Object[][] {{"001"}, {"002"}});
	}

	private final String part;

	public JavaBeanTest(String part)
	{
		this.part = part;
	}

	private String run(String... requests) throws Exception
	{
		return new Host().run(part, requests);
	}

	@Test
	public void makesTheObjectAndPrintsItsToString() throws Exception
	{
		String out = run("$v = java_bean: 'java.util.Vector'", "$v->add: 'x'", "$v",
				"$a = java: 'java.util.ArrayList', -type='java.util.List'", "$a");
		assertTrue(out, out.contains("> $v\n=> [x]\n"));
		assertTrue(out, out.contains("> $a\n=> []\n"));
	}

	@Test
	public void membersRunJavaMethodsWithConvertedParams() throws Exception
	{
		String out = run("$v = java_bean: 'java.util.Vector'", "$v->add: 'x'", "$v->add: 12", "$v->add: 1.5",
				"$v->add: true", "$v->add: map('k'='v')", "$v->size", "$v->get: 1", "$v",
				"$a = java: 'java.util.Arrays'", "$a->asList: array('a', 2)", "$m = java: 'java.lang.Math'", "$m->max: 3, 7", "$m->max: 2.5, 1.5", "$m->max: -2.5, 1.5",
				"$t = java: 'java.util.TreeSet'", "$t->add: 'b'", "$t->add: 'a'", "$t->get: 1");
		assertTrue(out, out.contains("> $v->size\n=> 5\n"));
		assertTrue(out, out.contains("> $v->get: 1\n=> 12\n"));
		assertTrue(out, out.contains("> $v\n=> [x, 12, 1.5, true, {k=v}]\n"));
		assertTrue(out, out.contains("> $a->asList: array('a', 2)\n=> array(a, 2)\n"));
		assertTrue(out, out.contains("> $m->max: 3, 7\n=> 7\n"));
		assertTrue(out, out.contains("> $m->max: 2.5, 1.5\n=> 2.5\n"));
		assertTrue(out, out.contains("> $m->max: -2.5, 1.5\n=> 1.5\n"));
		assertTrue(out, out.contains("> $t->get: 1\n=> a\n"));
	}

	@Test
	public void aResultWithNoLassoEquivalentComesBackAsANewJavaValue() throws Exception
	{
		String out = run("$t = java: 'java.util.TreeSet'", "$t->add: 'b'", "$t->add: 'a'", "$it = $t->iterator",
				"$it->next", "$it->next", "$it->hasNext");
		assertTrue(out, out.contains("> $it->next\n=> a\n> $it->next\n=> b\n> $it->hasNext\n=> false\n"));
	}

	@Test
	public void setsAndGetsBeanProperties() throws Exception
	{
		String out = run("$d = java_bean: 'java.util.Date'", "$d->setproperty: 'time', '1000'", "$d->getproperty: 'time'",
				"form: 'time'='2000', 'm'='Jan', 'm'='Feb', 't'='4000'", "$d->setproperty: 'time'", "$d->getTime",
				"$f = java_bean: 'java.util.Date'", "$f->setproperty: 'time', -param='t'", "$f->getTime",
				"$e = java_bean: 'java.util.Date'", "$e->setproperty: '*'", "$e->getTime",
				"$s = java_bean: 'java.text.DateFormatSymbols'", "$s->setproperty: 'months', -param='m'",
				"$s->getproperty: 'months'", "$s->beanproperties", "$e->beanmethods");
		assertTrue(out, out.contains("> $d->getproperty: 'time'\n=> 1000\n"));
		assertTrue(out, out.contains("> $d->getTime\n=> 2000\n"));
		assertTrue(out, out.contains("> $e->getTime\n=> 2000\n"));
		assertTrue(out, out.contains("> $f->getTime\n=> 4000\n"));
		assertTrue(out, out.contains("> $s->getproperty: 'months'\n=> array(Jan, Feb)\n"));
		assertTrue(out, out.contains("=> array(amPmStrings, eras, localPatternChars, months, shortMonths, shortWeekdays, weekdays, zoneStrings)"));
		assertTrue(out, out.matches("(?s).*> \\$e->beanmethods\n=> array\\(.*setTime.*\\).*"));
	}

	@Test
	public void aBeanRoundTripsThroughXml() throws Exception
	{
		String out = run("$p = java_bean: 'java.awt.Point'", "$p->move: 3, 4", "$x = $p->onserialize",
				"$q = java_bean: 'java.awt.Point'", "$q->onunserialize: $x", "$q",
				"$d = java_bean: 'java.util.Date'", "$d->setTime: 5000", "$y = $d->onserialize",
				"$e = java_bean: 'java.util.Date'", "$e->onunserialize: $y", "$e->getTime");
		assertTrue(out, out.contains("> $q\n=> java.awt.Point[x=3,y=4]\n"));
		assertTrue(out, out.contains("> $e->getTime\n=> 5000\n"));
	}

	@Test
	public void errorsGiveTheCodeAndMessageJavaBeanSets() throws Exception
	{
		String out = run("java_bean: ''", "java_bean: 'no.such.Class'", "java: 'no.such.Class'", "$v = java_bean: 'java.util.Vector'",
				"$v->nosuch", "$t = java: 'java.util.TreeSet'", "$t->get: 3", "$v->getproperty: 'nosuch'", "$v->setproperty: 'nosuch', '1'");
		assertTrue(out, out.contains("error 1: Java class name cannot be an empty string."));
		assertTrue(out, out.contains("error -9956: Class not found: no.such.Class"));
		assertTrue(out, out.contains("> java: 'no.such.Class'\nerror -1: java.lang.ClassNotFoundException: no.such.Class"));
		assertTrue(out, out.contains("> $v->getproperty: 'nosuch'\nerror -1: lasso.error.beans.noproperty(property:nosuch, bean:java.util.Vector)"));
		assertTrue(out, out.contains("> $v->setproperty: 'nosuch', '1'\nerror -1: can't set property nosuch on class java.util.Vector"));
		assertTrue(out, out.contains("error -9956: No method with the name 'nosuch' was found in the class java.util.Vector"));
		assertTrue(out, out.contains("error -9956: Invalid parameter was passed to array->get. The specified index '3' was greater than the array size"));
	}
}
