package lassohost;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import com.calnelia.lassopro.LassoOperators;

/** com.calnelia.lassopro.LassoCall's convenience methods, over the host's natives. */
public class LassoCallTest
{
	@Test
	public void givesTheSearchsLogicalOpAndAllocatesNullAsALassoNull()
	{
		HostCall call = new HostCall(new ArrayList<Val>(), "inline", null);
		call.inline = new DataSources.Inline();
		call.inline.keys.put("-oplogical", "or");
		assertEquals(LassoOperators.OP_OR, call.getLogicalOp());
		assertEquals("null", HostCall.get(call.typeAlloc((Object) null)).type);
	}
}
