/*
 * Each tag handler passes its request to the host through LassoCall.getRequestParam, keyed by one
 * of the request code constants, and returns the host's reply data as the tag value. Attribute
 * names are prefixed with a scope keyword picked by getScopeKwd. registerLassoModule binds each
 * tag to its handler by method name as a string, so renaming a handler also means changing its
 * registration.
 */
package com.calnelia.tags;

import com.calnelia.lassopro.LassoCall;
import com.calnelia.lassopro.LassoTagModule;
import com.calnelia.lassopro.LassoTypeRef;
import com.calnelia.lassopro.LassoValue;

/**
 * This class implements a servlet API tag module.
 */
public class ServletTag extends LassoTagModule {
	public static final int ServletGetAttribute = 0x47417472; 
	public static final int ServletSetAttribute = 0x53417472; 
	public static final int ServletListAttributes = 0x4C417472; 
	public static final int ServletServerInclude = 0x5353495F; 
	public static final String SESSION_PARAM = "-session";
	public static final String REQUEST_PARAM = "-request";
	
	public int tagInclude(LassoCall call, int flags)
	{
		// One value holds both the request and the reply: the first tag parameter is read into it,
		// then the host fills its data with the included output. A nonzero status from either call
		// is returned as is.
		LassoValue urlValue = new LassoValue();
		int err = call.getTagParam(0, urlValue);
		if (err != 0) return err;
		err = call.getRequestParam(ServletServerInclude, urlValue);
		if (err == 0 && urlValue.data() != null) {
			err = call.returnTagValue(urlValue.data());
		}
		return err;
	}
	
	public int tagListAttributes(LassoCall call, int flags)
	{
		LassoValue scopeValue = new LassoValue();
		// The list request carries only the scope keyword, so an empty keyword is sent when
		// neither scope parameter is given.
		scopeValue.setName(getScopeKwd(call));
		int err = call.getRequestParam(ServletListAttributes, scopeValue);
		if (err == 0) {
			LassoTypeRef arrayRef = new LassoTypeRef();
			LassoTypeRef nameRef = new LassoTypeRef();
			call.typeAllocArray(arrayRef, null);
			String names = scopeValue.data();
			int i, oldi, j;
			i = oldi = 0;
			j = 0;
			// Names are separated by carriage returns.
			while (oldi < names.length()) {
				i = names.indexOf('\r', oldi);
				if (i == -1) i = names.length();
				call.typeAllocString(nameRef, names.substring(oldi, i));
				call.arraySetElement(arrayRef, j, nameRef);
				j++;
				oldi = i + 1;
			}
			err = call.returnTagValue(arrayRef);
		}
		return err;
	}
	
	public int tagGetAttribute(LassoCall call, int flags)
	{
		LassoValue scopeValue = new LassoValue();
		if (call.getTagParam(0, scopeValue) == 0) {
			// The request name has the form scope;name, for example "sess;user" with -session, or
			// ";user" with no scope keyword.
			scopeValue.setName(getScopeKwd(call) + ';' + scopeValue.name());
		}
		int err = call.getRequestParam(ServletGetAttribute, scopeValue);
		if (err == 0) {
			call.returnTagValue(scopeValue.data());
		}
		return err;
	}
	
	public int tagSetAttribute(LassoCall call, int flags)
	{
		LassoValue scopeValue = new LassoValue();
		LassoValue tempValue = new LassoValue();
		if (call.getTagParam(0, scopeValue) == 0) {
			// The request name has the form scope;name=value, for example "reqt;count=3" with
			// -request.
			tempValue.setName(getScopeKwd(call) + ';' + scopeValue.name() + '=' + scopeValue.data());
		}
		int err = call.getRequestParam(ServletSetAttribute, tempValue);
		if (err == 0) {
			call.returnTagValue(tempValue.data());
		}	
		return err;
	}

	private String getScopeKwd(LassoCall call)
	{
		// A status of 0 counts as defined. "-session" is checked first, so it wins when both are
		// given.
		String domain = (call.tagParamIsDefined(SESSION_PARAM) == 0) ? "sess" : ((call.tagParamIsDefined(REQUEST_PARAM) == 0) ? "reqt" : "");
		return domain;
	}
	
	public void registerLassoModule()
	{
		String modname = this.getClass().getName();
		registerTagModule(modname, "servlet", "getattribute", "tagGetAttribute", 0, "Gets a servlet attribute");
		registerTagModule(modname, "servlet", "setattribute", "tagSetAttribute", 0, "Sets a servlet attribute");
		registerTagModule(modname, "servlet", "listattributes", "tagListAttributes", 0, "Lists the servlet attributes");
		registerTagModule(modname, "servlet", "include", "tagInclude", 0, "Includes a servlet resource");
	}
}
