/*
 * Stand-in for the Lasso server: reads a request's parameters into Lasso values.
 * 'x' string, 12 integer, 1.5 decimal, true boolean, $v a variable's value, -k a keyword,
 * array(...) and map(...), and a=b a pair.
 */
package lassohost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Parser
{
	private final String s;
	private int i;
	private final Map<String, Val> vars;

	Parser(String s, Map<String, Val> vars)
	{
		this.s = (s == null) ? "" : s;
		this.vars = vars;
	}

	/** The comma-separated parameters up to the end. */
	List<Val> list()
	{
		List<Val> l = items(')');
		if (i < s.length())
			throw new IllegalArgumentException("unexpected '" + s.substring(i) + "'");
		return l;
	}

	private void skip()
	{
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private boolean at(char c)
	{
		skip();
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private List<Val> items(char close)
	{
		List<Val> l = new ArrayList<Val>();
		skip();
		if (i >= s.length() || s.charAt(i) == close)
			return l;
		do {
			Val v = value();
			l.add(at('=') ? Val.pair(v, value()) : v);
		} while (at(','));
		return l;
	}

	private Val value()
	{
		skip();
		if (i >= s.length())
			throw new IllegalArgumentException("missing value");
		char c = s.charAt(i);
		if (c == '\'' || c == '"') {
			StringBuilder sb = new StringBuilder();
			for (i++; i < s.length() && s.charAt(i) != c; i++)
				sb.append(s.charAt(i) == '\\' && i + 1 < s.length() ? s.charAt(++i) : s.charAt(i));
			if (i++ >= s.length())
				throw new IllegalArgumentException("unclosed string");
			return new Val("string", sb.toString());
		}
		int start = i;
		if (c == '$' || c == '-')
			i++;
		while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_.".indexOf(s.charAt(i)) >= 0))
			i++;
		String word = s.substring(start, i);
		if (word.length() == 0)
			throw new IllegalArgumentException("unexpected '" + s.substring(i) + "'");
		if (c == '$')
			return vars.containsKey(word.substring(1)) ? vars.get(word.substring(1)) : Val.NULL;
		if (word.matches("-?\\d+"))
			return new Val("integer", Long.valueOf(word));
		if (word.matches("-?\\d*\\.\\d+"))
			return new Val("decimal", Double.valueOf(word));
		if (word.equals("true") || word.equals("false"))
			return new Val("boolean", Boolean.valueOf(word));
		if ((word.equals("array") || word.equals("map")) && at('(')) {
			Val v = new Val(word, null);
			v.items.addAll(items(')'));
			if (!at(')'))
				throw new IllegalArgumentException("missing ')'");
			return v;
		}
		return new Val("string", word);
	}
}
