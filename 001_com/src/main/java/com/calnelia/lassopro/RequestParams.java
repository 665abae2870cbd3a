/*
 * Collects integer keys for request fields, server details, client data and session settings as
 * constants. The private constructor prevents instances, so the keys are read only as static
 * fields. Each value is a fixed int, so callers can use them in switch cases.
 */
package com.calnelia.lassopro;

public class RequestParams {

	public static final int SearchArgKeyword = 1801875314;
	public static final int UserKeyword = 1970496882;
	public static final int PasswordKeyword = 1885434739;
	public static final int AddressKeyword = 1633969266;
	public static final int PostKeyword = 1886352244;
	public static final int MethodKeyword = 1835365480;
	public static final int ServerName = 1937141357;
	public static final int ServerPort = 1937141876;
	public static final int ScriptName = 1935896173;
	public static final int ContentType = 1668577648;
	public static final int ContentLength = 1129080174;
	public static final int ReferrerKeyword = 1919247986;
	public static final int UserAgentKeyword = 1097297524;
	public static final int ActionKeyword = 1264673652;
	public static final int ClientIPAddress = 1264676980;
	public static final int FullRequestKeyword = 1265005169;
	public static final int CookiesKeyword = 1802464121;
	public static final int IndexFile = 1349089382;
	/**
	 * SessionRootPath has the same value as LassoParams.StartupItemsFolderPath, so a lookup by key
	 * alone cannot tell which of the two was meant.
	 */
	public static final int SessionRootPath = 1397781608;
	public static final int SessionErrorFile = 1348825702;
	public static final int SessionNoAccessFile = 1349411174;
	public static final int SessionLogFile = 1349281638;
	public static final int SessionSiteName = 1399420005;
	public static final int GetUseLocalFiles = 1196191587;

	private RequestParams() {
	}

}
