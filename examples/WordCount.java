import com.calnelia.lassopro.LassoCall;
import com.calnelia.lassopro.LassoErrors;
import com.calnelia.lassopro.LassoTagModule;
import com.calnelia.lassopro.LassoValue;

import java.util.Map;
import java.util.TreeMap;

/**
 * An example tag module written against the Lasso Java API.
 * [example_wordcount: 'text', -separator=','] returns a map of each word of the text
 * to the number of times it stands there; with -total, just the number of words.
 */
public class WordCount extends LassoTagModule {

	public void registerLassoModule()
	{
		registerTagModule(getClass().getName(), "example", "wordcount", "count", 0, "Counts the words of a text");
	}

	public int count(LassoCall call, int flags)
	{
		if (call.getTagParamCount() < 1) {
			call.setResultMessage("[example_wordcount] requires the text to count.");
			return LassoErrors.InvalidParameter;
		}
		LassoValue separator = call.findTagParam("-separator");
		// Pattern.quote makes the separator literal, so "." or "|" split as themselves. split
		// drops trailing empty words, so "a,b," gives two words.
		String[] words = call.getTagParam(0).name().split(java.util.regex.Pattern.quote((separator != null) ? separator.data() : " "));
		if (call.findTagParam("-total") != null) {
			// Empty words between doubled separators are counted too.
			return call.returnTagValue((long) words.length);
		}
		// TreeMap returns the words in sorted order.
		Map counts = new TreeMap();
		for (int i = 0; i < words.length; i++) {
			Integer n = (Integer) counts.get(words[i]);
			counts.put(words[i], Integer.valueOf((n == null) ? 1 : n.intValue() + 1));
		}
		return call.returnTagValue(call.typeAlloc(counts));
	}
}
