package com.calnelia.tags;

import com.calnelia.lassopro.IntValue;
import com.calnelia.lassopro.LassoCall;
import com.calnelia.lassopro.LassoTagModule;
import com.calnelia.lassopro.LassoValue;

import java.io.IOException;
import java.net.InetAddress;

/*!
 This tag uses InetAddress.getByName to resolve host names or IP addresses.
 \tag nslookup
 \param[in] domainname The domain name of the a host machine (IP or name).
 \return The host address or name of the parameter. If the parameter is a
 domain name, then the return value is its IP address. If the parameter is
 an IP address, then the return value is the host name (if it can be found).
 */
public class NSLookup extends LassoTagModule {
	
	
	/**
	 * Output is written only for exactly one parameter; any other count returns 0 with nothing
	 * written. A lookup failure sets the result message and returns -1.
	 */
	public int format(LassoCall call, int flags)
	{
		int retval = 0;
		try {
			IntValue paramCount = new IntValue();
			call.getTagParamCount(paramCount);
			if (paramCount.intValue() == 1)
			{
				LassoValue paramVal = new LassoValue();
				call.getTagParam(0, paramVal);
				String domain = paramVal.name();
				retval = call.outputTagData(getAddressOrName(domain));
			}
		} catch (IOException e) {
			call.setResultMessage(e.toString());
			retval = -1;
		}
		return retval;
	}

	/*!
	 * Returns the host address or name based on the host name or address. 
	 * @param domain Either a host name or IP address.
	 * @return The inverse IP address or host name if the param is a domain name
	 * or an IP address respectively.
	 * @throws IOException If an error occurs attempting to resolve the address.
	 */
	private static String getAddressOrName(String domain) throws IOException
	{
		// The lookup runs before the format check, so a name that can't be resolved throws before
		// either branch is chosen.
		InetAddress address = InetAddress.getByName(domain);
	    boolean isAddress = true;
	    for (int i = 0; i < domain.length(); i++)
	    {
	    	char c = domain.charAt(i);
	    	if (!Character.isDigit(c) && c != '.')
	    	{
	    		isAddress = false;
	    		break;
	    	}
	    }
	    return (isAddress) ? address.getHostName() : address.getHostAddress();
	}
		
	public void registerLassoModule()
	{
		// The method is named by a string, so renaming format means changing it here too.
		registerTagModule(getClass().getName(), "", "nslookup", "format", FLAG_SUBSTITUTION, "Look up the domain");
	}
}
