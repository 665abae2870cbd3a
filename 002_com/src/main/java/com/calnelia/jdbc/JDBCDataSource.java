/*
 * Connects Lasso data source actions to JDBC. DS_FUNC takes a numeric action, borrows a pooled
 * connection when the action needs one, dispatches to a do* or format* handler and closes the
 * connection afterwards. Search, add, update and delete build parameterized SQL through addTarget
 * and the add* helpers, then run it in doSQL, which streams rows to Lasso and counts the total
 * found. Each host id maps to a Host that wraps a DBCP SharedPoolDataSource around a Driver
 * adapter or a vendor ConnectionPoolDataSource. Quoting, catalog and schema settings come once
 * from DatabaseMetaData in initialize, then from the jdbc_drivers row read through the native
 * StoreManExecute.
 */
package com.calnelia.jdbc;

import com.cytetro.lassopro.FloatValue;
import com.calnelia.lassopro.IntValue;
import com.calnelia.lassopro.LassoCall;
import com.calnelia.lassopro.LassoDSModule;
import com.calnelia.lassopro.LassoOperators;
import com.calnelia.lassopro.LassoTypeRef;
import com.calnelia.lassopro.LassoValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.NamingManager;
import javax.naming.spi.ObjectFactory;
import javax.sql.ConnectionPoolDataSource;

import org.apache.commons.dbcp.cpdsadapter.DriverAdapterCPDS;
import org.apache.commons.dbcp.datasources.SharedPoolDataSource;

/**
 * An instance serves one driver module: the constructor files it in the static datasources table
 * under moduleName, and its hosts table and capability fields are shared by every action that
 * reaches it through DS_FUNC.
 */
final class JDBCDataSource extends LassoDSModule {
    private static final String version = "JDBC Connector for Lasso Professional 8, v3.03b1 (1/28/2005)";


    /**
     * Nonzero result codes handed back to Lasso through DS_FUNC; the handlers use 0 for success.
     */
    private final static int ERR_READ_PROPS = -10950;
    private final static int ERR_BAD_COMMAND = -10948;
    private final static int ERR_BAD_URL = -10949;
    private final static int ERR_BAD_CONN = -609;
    private final static int ERR_NOT_FOUND = -1728;
    private final static int ERR_BAD_PARAM = -9956;
    private final static int ERR_DELETE = -9957;
    private final static int ERR_UPDATE = -9958;
    private final static int ERR_ADD = -9959;
    private final static int ERR_OTHER = -3000;

    /**
     * Action ids of the tag calls. DS_FUNC logs them through DEBUG_TAG_NAMES at index actionID
     * minus ACTION_ACCEPTS_URL, so these ids must stay consecutive and in the same order as that
     * array.
     */
    private final static int ACTION_ACCEPTS_URL = 128;
    private final static int ACTION_PROPERTY_INFO = 129;
    private final static int ACTION_DRIVER_INFO = 130;
    private final static int ACTION_META_INFO = 131;
    private final static int ACTION_HOST_INFO = 132;
    private final static int ACTION_DRIVER_CLASSES = 133;
    private final static int ACTION_SET_DRIVER = 134;
    private final static int ACTION_DELETE_HOST = 135;
    
	// Constants related to configuration settings.
	public static final String POOL_MAX_ACTIVE = "max-active";
	public static final String POOL_MAX_IDLE = "max-idle";
	/**
	 * Value is in milliseconds; setPoolAttributes falls back to 10000 when a host's non-empty
	 * property string leaves it out.
	 */
	public static final String POOL_MAX_WAIT = "max-wait-time";
	public static final String POOL_SWEEP_PERIOD = "sweep-run-time";
	public static final String TEST_VALIDATE_QUERY = "test-query";
	public static final String TEST_WHILE_IDLE = "test-while-idle";
	public static final String TEST_ON_RETURN = "test-on-return";
	public static final String TEST_ON_BORROW = "test-on-borrow";
	public static final String POOL_MAX_TIME = "max-pool-time";
	public static final String LOGIN_MAX_WAIT = "login-timeout";

    /**
     * Native hook that registers moduleName with Lasso and names DS_FUNC as the function to call
     * for it; registerLassoModule passes 0 for propFlags.
     */
    private native void registerJDBCModule(String moduleName, String functionName, int propFlags);

    /**
     * Executes a statement through StoreMan.
     * @param sSQL
     * @return String[][]
     */
    private static native String[][] StoreManExecute(String sSQL);

    /**
     * Uses moduleName as the constructor left it, so a module with a non-empty friends vector
     * registers under the package of its first DriverClassInfo.
     */
    public void registerLassoModule() {
        registerJDBCModule(moduleName, "DS_FUNC", 0);
    }

	private static final String[] ENV_NAME_KEYS = {
        "serverName",
        "portNumber",
		"user",
		"password",
		"databaseName"};

	/**
	 * Keys of each map that formatPropertyInfo returns; values[0] to values[4] are filled in this
	 * same order.
	 */
	private static final String[] PROPERTY_INFO_KEYS = {
		"name",
		"value",
		"required",
		"description",
		"choices"};

    /**
     * Indexed by actionID 0 to 14 for logging, matching the DS_FUNC switch cases (10 is
     * ACTION_SQL, handled by doSQL). Index 11 has no case there, so that action returns
     * ERR_BAD_COMMAND.
     */
    private static final String[] DEBUG_ACTION_NAMES = {
        "ACTION_INIT",
        "ACTION_TERM",
        "ACTION_EXISTS",
        "ACTION_DB_NAMES",
        "ACTION_TABLE_NAMES",
        "ACTION_SEARCH",
        "ACTION_ADD",
        "ACTION_UPDATE",
        "ACTION_DELETE",
        "ACTION_INFO",
        "ACTION_SQL",
        "[ACTION_RANDOM]",
        "ACTION_SCHEMA_NAMES",
        "ACTION_CLOSE",
        "ACTION_TICKLE"
        };

    /**
     * Indexed by actionID minus ACTION_ACCEPTS_URL; for example action 130 logs TAG_DRIVER_INFO.
     */
    private static final String[] DEBUG_TAG_NAMES = {
        "TAG_ACCEPTS_URL",
        "TAG_PROPERTY_INFO",
        "TAG_DRIVER_INFO",
        "TAG_META_INFO",
        "TAG_HOST_INFO",
        "TAG_DRIVER_CLASSES",
        "TAG_DRIVER_SET",
        "TAG_HOST_REMOVE"
        };

    /**
     * The statement ends at "driver_name = " so initialize appends the quoted class name. ifnull
     * turns SQL NULL into the text NULL, which initialize reads as "keep the value the driver
     * reported".
     */
    private static final String QRY_SELECT_INFO =
        "SELECT "
        + "ifnull(catalogs_supported, 'NULL'), "
        + "ifnull(schemas_supported, 'NULL'), "
        + "ifnull(quote_identifier, 'NULL'), "
        + "ifnull(quote_escape, 'NULL'), "
        + "ifnull(catalog_separator, 'NULL'), "
        + "ifnull(statement_terminator, 'NULL'), "
        + "ifnull(typeconvert_supported, 'NULL') "
        + "FROM jdbc_drivers WHERE driver_name = ";

    /**
     * Shared by all instances: moduleName to JDBCDataSource. A later instance with the same
     * moduleName replaces the earlier entry.
     */
    private static Hashtable datasources = new Hashtable();

    /**
     * Per instance: String.valueOf(host id) to Host. getPooledConnection fills it,
     * formatDeleteHost removes single entries, and formatSetDriver clears it.
     */
    private Hashtable hosts = new Hashtable();
    /**
     * Used as the file_name key of this module's row in jdbc_drivers by formatSetDriver and
     * addNewDriverInfo.
     */
    private String fileName=null;

    /**
     * DriverClassInfo candidates found for the module. The first names the module,
     * formatDriverClasses lists them all and formatSetDriver picks from them by class name.
     */
    private Vector friends = null;

    private String moduleName="unknown";
    /**
     * Id of this module in security_datasources, 0 until getPooledConnection or initialize looks
     * it up.
     */
    private int datasourceID=0;

    /**
     * The active driver or data source class. Host and the format* handlers branch on type: 3 uses
     * a java.sql.Driver, 1 and 2 a ConnectionPoolDataSource, and 4 is refused.
     */
    private Class source = null;
	private int type=0;
	/**
	 * Cache of default reference properties for non-Driver sources, built on the first
	 * formatPropertyInfo call and reused afterwards.
	 */
	private Hashtable defaults = null;

    /**
     * Capability settings filled by initialize. Until it runs, the defaults here apply: no
     * quoting, no schemas or catalogs, "." as the separator.
     */
    private boolean _Inited=false;
    private String _QuoteCharacter="";
    private boolean _SupportsSchemas=false;
    private boolean _SupportsCatalogs=false;
    private boolean _SupportsConvert=true;
    private String _SchemaName="";
    private String _CatalogSeparator=".";
    private String _StatementTerminator="";
    private String _EscapeCharacter="'";
    /**
     * Closing identifier quote, appended after names while _QuoteCharacter opens them. initialize
     * sets both from the driver's quote string.
     */
    private String _RQ=_QuoteCharacter;
    private Timer timer;
    /**
     * Set to true in the constructor as well, so the extra property dumps in initialize and doInit
     * are written.
     */
    private boolean _debugging = true;
    private boolean _useXConn = false;
    private long ticks;
    /**
     * Only set for type 3, either in the constructor or by formatSetDriver.
     */
    private Driver driver=null;
    private boolean isNew=false;
    /**
     * Shared timestamp format used by dprintln.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss");


    /**
     * source is the driver or data source class, type its kind, fileName the jdbc_drivers key, and
     * v the candidate class list, which may be null or empty. Instantiating a type 3 class can
     * throw, and then no instance is registered.
     */
    public JDBCDataSource(Class source,int type,String fileName,Vector v) throws Exception {
        // Type 4 is refused before any field is set, so nothing lands in datasources.
        if(type == 4)
    	    throw new Exception("\"Plain\" JDBC DataSources not supported.");
    	// formatAcceptsURL, formatDriverInfo, formatPropertyInfo and addNewDriverInfo use this
    	// instance when type is 3.
    	if(type == 3)
    	    driver = (Driver) source.newInstance();
        if(fileName != null)
            this.fileName = fileName;
        this.source = source;
        moduleName = source.getPackage().getName();
        this.friends = v;
        this.type = type;
        // Example: with friends holding a class in package a.b, moduleName becomes "a.b" even if
        // source lives in another package. With no friends it stays source's package.
        if(v == null || v.size() == 0) {
	        moduleName = source.getPackage().getName();
        }
        else {
            DriverClassInfo info = (DriverClassInfo) v.get(0);
            moduleName = info.getDriver().getPackage().getName();
        }
	    _debugging = true;
        datasources.put(moduleName,this);
    }

    /**
     * Entry point for every Lasso call. Logs the action, borrows a pooled connection for actions
     * that need one, runs the handler and returns its code. An unknown actionID falls through the
     * switch and returns ERR_BAD_COMMAND.
     */
    int DS_FUNC(LassoCall lasso, int actionID, LassoValue params) {
        int err = ERR_BAD_COMMAND;
        long ticks = System.currentTimeMillis();
        Connection conn = null;

		// Example: actionID 5 logs "Executing ACTION_SEARCH with params: ..."; actionID 133 logs
		// "Executing tag TAG_DRIVER_CLASSES:".
		if(actionID < DEBUG_ACTION_NAMES.length)
			_log("Executing " + DEBUG_ACTION_NAMES[actionID] + (params != null ? (" with params: " + params) : ":"));
	    else if((actionID >= ACTION_ACCEPTS_URL) && (actionID < ACTION_ACCEPTS_URL + DEBUG_TAG_NAMES.length)) {
			_log("Executing tag " + DEBUG_TAG_NAMES[actionID - ACTION_ACCEPTS_URL] + ':');
        }
		else
        	_log("Executing action " + actionID + " with params: " + params);

        try {
            // Actions after ACTION_TERM, ACTION_TICKLE and the meta info tag need a connection.
            if(((actionID > 1)
                && (actionID < ACTION_ACCEPTS_URL))
                || actionID == 14
                || actionID == ACTION_META_INFO) {
                // A null connection means the host info was missing or the Host could not be
                // built. The handler is skipped and ERR_BAD_CONN goes back with a result message.
                if((conn = getPooledConnection(lasso)) == null) {
                    String msg = "JDBC Connector could not establish datasource connection";
                    lasso.setResultMessage(msg);
                    _log(msg);
                    return ERR_BAD_CONN;
                }
            }
            // Action ids below 128 are indexes into DEBUG_ACTION_NAMES.
            switch(actionID) {
                // ACTION_INIT and ACTION_TERM get no connection from the step above; doInit
                // borrows its own through getPooledConnection.
                case 0:     err = doInit(lasso); break;
                case 1:     err = doTerm(lasso); break;
                case 14:    err = doTickle(lasso, conn); break;
                case 2:     err = doExists(lasso,params.data(),conn); break;
                case 3:     err = doDBNames(lasso,conn); break;
                case 4:     err = doTableNames(lasso,params.data(),conn); break;
                case 9:     err = doInfo(lasso,params.data(),conn); break;
                case 5:     err = doSearch(lasso,params.data(),conn); break;
                case 10:    err = doSQL(lasso,params.data(),conn,true,null); break;
                case 6:     err = doAdd(lasso,params.data(),conn); break;
                case 7:     err = doUpdate(lasso,params.data(),conn); break;
                case 8:     err = doDelete(lasso,params.data(),conn); break;
    			case 13:    err = doClose(lasso); break;
                case 12:    err=doSchemaNames(lasso,conn);break;

                // Tag actions get a null conn, except ACTION_META_INFO, which receives the
                // borrowed one.
                case ACTION_ACCEPTS_URL: err = formatAcceptsURL(lasso,params.data()); break;
                case ACTION_PROPERTY_INFO: err = formatPropertyInfo(lasso,params); break;
                case ACTION_DRIVER_INFO: err = formatDriverInfo(lasso); break;
                case ACTION_META_INFO:  err = formatMetaInfo(lasso,conn); break;
                case ACTION_HOST_INFO:  err = formatHostInfo(lasso,conn); break;
                case ACTION_DRIVER_CLASSES: err = formatDriverClasses(lasso); break;
    			case ACTION_SET_DRIVER: err = formatSetDriver(lasso, params); break;
    			case ACTION_DELETE_HOST: err = formatDeleteHost(lasso, params); break;
            }
        }

        catch(SQLException ex) {
            // Only SQLException is caught here; it becomes a result message and a code through
            // updateResultStatus. Other exceptions leave DS_FUNC.
            _log(ex.getMessage(),ex);
            err = updateResultStatus(lasso,ex);
        }
        finally {
            // Closing hands the borrowed connection back to its host's pool. A replacement that
            // doSQL borrows on a retry is closed by doSQL, not here.
            try {
                if(conn != null)
                    conn.close();
            }
            catch(SQLException ex) {}
        }

        _log("Action exec time: " + (System.currentTimeMillis() - ticks) + " msec");

        return err;
    }

    /**
     * Closes every host pool and unbinds its JNDI name but leaves the entries in hosts.
     * formatSetDriver clears the table afterwards; doTerm does not.
     */
    void closeAll() {
        Enumeration e = hosts.elements();
        while(e.hasMoreElements())
            ((Host)e.nextElement()).close();
    }

    private void configure(LassoCall lasso) {

    }

    /**
     * Finds or creates the Host for the request's host id and borrows a connection with the
     * request's credentials. A host whose settings changed is rebuilt. Returns null when host info
     * is missing or the Host cannot be created.
     */
    private Connection getPooledConnection(LassoCall lasso) throws SQLException {
        LassoValue host = new LassoValue();
        LassoValue auth = new LassoValue();
        LassoValue stmt = new LassoValue();
        // A host name that is empty or only whitespace counts as missing.
        if((lasso.getDataHost(host,auth) != 0)
            || host.name() == null
            || host.name().trim().length() == 0) {
            _log("Missing host info: " + host + ", auth: " + auth);
            return null;
        }
        Host h = null;

        // Looked up once and then kept for the instance's life.
        if(datasourceID == 0)
            datasourceID = JDBCDataSource.getDataSourceID(moduleName);

        IntValue hostID = new IntValue();
        lasso.getDataHostID(hostID);
        int hid = hostID.intValue();
        // With id 0, h stays null, so the URL search below decides. A newly created host is then
        // stored under "0".
        if(hid == 0)
            _log("Invalid host id (0)");
        else
            h = (Host) hosts.get(String.valueOf(hid));

        // A cached host whose URL, user or password differs from the request is closed and
        // dropped, so the request gets a new pool with the new settings.
        if((h != null) && (!host.name().equals(h.url)
            || !auth.name().equals(h.user)
            || !auth.data().equals(h.password))) {
            _log("Host settings have changed. Resetting host connections...");
            h.close();
            hosts.remove(String.valueOf(hid));
            h=null;
        }

        // With no host under this id, a host with the same URL (ignoring case) is reused even
        // though it is stored under another id. It is not re-keyed, and its stored user and
        // password are not compared.
        if(h == null) {
            int x = 0;
            Enumeration e = hosts.elements();
            while(e.hasMoreElements()) {
                Host tmp = (Host) e.nextElement();
                if(tmp.getURL().equalsIgnoreCase(host.name())) {
                    h = tmp;
                    break;
                }
            }
            if(h == null) {
                try {
                    _log("Adding new host [id=" + hid + ", server=" + host.name() + ", user=" + auth.name()+']');
                    h = new Host(hid,host,auth);
                }
                catch(Throwable ex) {
                    _log("Could not create new Host: ",ex);
                    return null;
                }
                // Keyed as String.valueOf(hid), the same form used by the lookup above and by
                // formatDeleteHost.
                hosts.put(String.valueOf(hid),h);
            }
        }
        // Credentials go along with every borrow, so the shared pool hands out connections for
        // this user name and password.
        Connection conn = h.getConnection(auth.name(),auth.data());
        if(conn == null)
            _log("Host returned null connection.");
        return conn;
    }

    /**
     * Returns the request's schema name, then the name of the second value filled by the
     * three-argument getDataHost, then _SchemaName. With host true the first source is skipped; an
     * empty value at either step moves on to the next.
     */
    private String getSchema(LassoCall lasso, boolean host) {
        LassoValue schema = new LassoValue();
        int err = 0;
        if(!host) {
            err = lasso.getSchemaName(schema);
            if(schema.data() == null || schema.data().length() == 0)
                err = ERR_OTHER;
        }
        if(host || (err != 0)) {
            err = lasso.getDataHost(null,schema,null);
            if(schema.name() == null || schema.name().length() == 0)
                err = ERR_OTHER;
            else
                schema.setData(schema.name());
        }
        if(err != 0)
            return _SchemaName;
        else
            return schema.data();
    }

	/**
	 * Turns a host's URL-style property string into Properties. A null or empty props is replaced
	 * by a new object, so callers must use the returned value.
	 */
	private Properties parsePropsURL(Properties props, String data) {
	    if(props == null || props.size() == 0)
	        props = new Properties();
	    if(data == null || data.length() == 0)
	        return props;

		_log("Parsing JDBC properties: " + data);
		// Example: "max-active=5&test-query=SELECT%201" gives max-active=5 and test-query="SELECT
		// 1". The & are replaced before decoding, so an encoded %26 stays inside a value instead
		// of splitting it, and '+' decodes to a space.
		String str = URLDecoder.decode(data.replace('&','\n'));
		ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes());
		try {
	        // When props already has entries, the parsed ones are merged in and replace any
	        // existing values under the same keys.
	        if(props.size() == 0) {
			    props.load(stream);
		    }
	        else {
	            Properties temp = new Properties();
			    temp.load(stream);
			    if(temp.size() > 0)
	    	        props.putAll(temp);
			}
	    }
	    catch(java.io.IOException e) {}
		return props;
	}

    /**
     * Decodes a URL-encoded string: '+' becomes a space and
     * %XX escapes are converted to characters. Decoding stops
     * at the first malformed escape.
     *
     * @param	str 	the string to be decoded
     * @return the decoded string
     */
    private static String decode(String str) {
        // Example: "a%41+b" decodes to "aA b", since '4' and '1' give 4*16+1 = 65. Decoding stops
        // at the first '%' whose next character is not a hex digit, returning the text so far.
        int len = str.length() - 1;
        StringBuffer buf = new StringBuffer(len);
        for(int i = 0; i <= len; i++) {
            char ch = str.charAt(i);
            if (ch == '+') {
                buf.append(' ');
            } else if (ch == '%' && i < len) {
                i++;
                ch = str.charAt(i);
                if ((ch >= 'a') && (ch <= 'f')) {
                    ch = (char) (ch - 'a' + 10);
                } else if ((ch >= 'A') && (ch <= 'F')) {
                    ch = (char) (ch - 'A' + 10);
                } else if ((ch >= '0') && (ch <= '9')) {
                    ch = (char) (ch - '0');
                } else {
                    return buf.toString();
                }

                if (i < len) {
                    i++;
                    char ch2 = str.charAt(i);

                    if ((ch2 >= 'a') && (ch2 <= 'f')) {
                        ch2 = (char) (ch2 - 'a' + 10);
                    } else if ((ch2 >= 'A') && (ch2 <= 'F')) {
                        ch2 = (char) (ch2 - 'A' + 10);
                    } else if ((ch2 >= '0') && (ch2 <= '9')) {
                        ch2 = (char) (ch2 - '0');
                    } else {
                        ch=(char)0xffff;
                    }

                    if(ch != (char)0xffff)
                        ch = (char) (ch * 16 + ch2);
                }
                buf.append(ch);
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Records the current Driver's class, file, version numbers, time stamp and the certified flag
     * as a new jdbc_drivers row through StoreManExecute. It needs driver to be set, so it is for
     * type 3 only.
     */
    private void addNewDriverInfo(char certified) {
        StringBuffer sql = new StringBuffer("INSERT INTO jdbc_drivers ("
            + "driver_name,file_name,version_major,version_minor,last_updated,certified"
            + ") VALUES ('");
        sql.append(driver.getClass().getName()).append("','");
        sql.append(fileName).append("','");
        sql.append(driver.getMajorVersion()).append("','");
        sql.append(driver.getMinorVersion()).append("','");
        sql.append(FormatAsSQLDate(new java.util.Date())).append("','");
        sql.append(certified).append("')");
        StoreManExecute(sql.toString());
    }

    /**
     * Returns the first column of the first row as an int, or 0 when the query returns nothing. A
     * non-numeric value throws NumberFormatException.
     */
    private static int getDataSourceID(String dsName) {
        String sql = "SELECT id FROM security_datasources WHERE name='"+dsName+"'";
        String[][] result = StoreManExecute(sql);
        if(result != null && result.length > 0 && result[0].length > 0)
            return Integer.parseInt(result[0][0]);
        return 0;
    }

    /**
     * Same lookup as getDataSourceID, keyed by both host name and data source id.
     */
    private static int getDataHostID(String urlName, int dsID) {
        String sql = "SELECT id FROM security_datasource_hosts WHERE name='"+urlName+"' and id_datasource = " + dsID;
        String[][] result = StoreManExecute(sql);
        if(result != null && result.length > 0 && result[0].length > 0)
            return Integer.parseInt(result[0][0]);
        return 0;
    }

    /**
     * Fills the capability fields from the driver's metadata, each probe guarded so an unsupported
     * call only logs. Values stored in jdbc_drivers then replace what was detected. Handlers call
     * it lazily through the _Inited check.
     */
    private void initialize(DatabaseMetaData meta) throws SQLException {
        LassoCall.log(2,"Connected to " + meta.getDatabaseProductName()
            + ", " + meta.getDatabaseProductVersion());

        if(datasourceID == 0)
            datasourceID = getDataSourceID(moduleName);

        try {
            // On failure _QuoteCharacter keeps its previous value, "" before the first run.
            _QuoteCharacter = meta.getIdentifierQuoteString();
        }
        catch(SQLException e) {
            _log("Quoted identifiers not supported");
        }

        try {
            _SupportsSchemas = meta.supportsSchemasInDataManipulation();
            // A driver that reports a maximum schema name length below 1 is treated as having no
            // schemas, even if it claims schema support.
            if(meta.getMaxSchemaNameLength() < 1) {
                _SupportsSchemas = false;
            }
        }
        catch(SQLException e) {
            _SupportsSchemas = false;
            _log("Schemas not supported");
        }

        if(_SupportsSchemas) {
            try {
                String schema = null;
                String user = meta.getUserName();
                // Picks the first schema named "dbo" or equal to the connection user, ignoring
                // case. With no match, _SchemaName keeps its previous value.
                ResultSet rs = meta.getSchemas();
                if(rs != null) {
                    // Use "dbo" or the connection user's schema as the default schema.
                    while(rs.next()) {
                        schema = rs.getString(1);
                        if(schema.equalsIgnoreCase("dbo")
                            || schema.equalsIgnoreCase(user)) {
                            _SchemaName = schema;
                            break;
                        }
                    }
                    rs.close();
                    rs = null;
                }
                else
                    _log("Error retrieving schemas");
            }
            catch(SQLException e) {
                _log("Could not guess default schema");
            }
        }

        // If this probe throws, _SupportsCatalogs keeps its previous value; the probes below can
        // still change it.
        try {
            _SupportsCatalogs = meta.supportsCatalogsInDataManipulation();
        }
        catch(SQLException e) {
            _log("Catalog names not supported");
        }

        try {
            // A null or empty separator turns catalog support off.
            _CatalogSeparator = meta.getCatalogSeparator();
            if(_CatalogSeparator == null || _CatalogSeparator.length() < 1) {
                _SupportsCatalogs = false;
            }
        }
        catch(SQLException e) {
            _SupportsCatalogs = false;
            _log("Catalog separators not supported");
        }

        // A positive maximum catalog name length turns support back on after the separator check.
        // A failure here or in isCatalogAtStart turns it off.
        try {
            if(meta.getMaxCatalogNameLength() > 0) {
                _SupportsCatalogs = true;
            }
            meta.isCatalogAtStart();
        }
        catch(SQLException e) {
            _SupportsCatalogs = false;
            _log("Max catalog name length not reported");
        }

        // Example: a null separator and a maximum length of 0 leave catalogs unsupported and the
        // separator null, so it becomes ".".
        if((!_SupportsCatalogs)
            && (_CatalogSeparator == null
                || _CatalogSeparator.length() == 0))
            _CatalogSeparator = ".";	// last ditch effort, this may not work

        // Conversion counts as supported only if all five checks pass: the general one plus
        // INTEGER and DECIMAL to and from VARCHAR.
        try {
            if(!meta.supportsConvert()
                || !meta.supportsConvert(Types.INTEGER,Types.VARCHAR)
                || !meta.supportsConvert(Types.VARCHAR,Types.INTEGER)
                || !meta.supportsConvert(Types.DECIMAL,Types.VARCHAR)
                || !meta.supportsConvert(Types.VARCHAR,Types.DECIMAL))
                _SupportsConvert = false;
        }
        catch(SQLException e) {
            _SupportsConvert = false;
            _log("Implicit type conversion not supported");
        }

        // JDBC reports a single space when identifier quoting is not supported; that becomes no
        // quoting.
        if(_QuoteCharacter.equals(" "))
            _QuoteCharacter="";
        // _RQ is copied before the jdbc_drivers override below, so a quote_identifier from that
        // table changes _QuoteCharacter while _RQ keeps the driver's value.
        _RQ = _QuoteCharacter;

        // Set before the table lookup, so a failure past this point still counts as initialized.
        _Inited=true;

		// Settings stored in jdbc_drivers override what the driver reports.
		String sql = QRY_SELECT_INFO+"'"+source.getName()+"'";
		String[][] result = StoreManExecute(sql);
		// Used only when the row has exactly seven columns. A column holding NULL keeps the
		// detected value; otherwise "Y" (any case) turns a flag on, any other text turns it off,
		// and text columns are taken as they are.
		if((result != null) && (result.length > 0) && (result[0].length == 7)) {
			String ch = null;
    	    if((ch = result[0][0]) != null && !ch.equalsIgnoreCase("NULL"))
    	        _SupportsCatalogs = ch.equalsIgnoreCase("Y");
    	    if((ch = result[0][1]) != null && !ch.equalsIgnoreCase("NULL"))
    	        _SupportsSchemas = ch.equalsIgnoreCase("Y");
    	    if((ch = result[0][2]) != null && !ch.equalsIgnoreCase("NULL"))
    	        _QuoteCharacter = ch;
    	    if((ch = result[0][3]) != null && !ch.equalsIgnoreCase("NULL"))
    	        _EscapeCharacter = ch;
    	    if((ch = result[0][4]) != null && !ch.equalsIgnoreCase("NULL"))
    	        _CatalogSeparator = ch;
    	    if((ch = result[0][5]) != null && !ch.equalsIgnoreCase("NULL"))
    	        _StatementTerminator = ch;
    	    if((ch = result[0][6]) != null && !ch.equalsIgnoreCase("NULL"))
    	        _SupportsConvert = ch.equalsIgnoreCase("Y");
		}

        if(_debugging) {
            _log(source.getName() + " properties:"
                + "\n  separator=" + _CatalogSeparator
                + "\n  quote_char=" + _QuoteCharacter
                + "\n  terminator=" + _StatementTerminator
                + "\n  use_schema=" + _SupportsSchemas
                + "\n  use_catalogs=" + _SupportsCatalogs
                + "\n  can_convert=" + _SupportsConvert);
        }
    }

    /**
     * Runs initialize once with a connection borrowed just for this. A missing connection returns
     * ERR_OTHER; the connection is closed even if initialize throws.
     */
    private int doInit(LassoCall lasso) throws SQLException {
        if(_Inited)
            return 0;
        if(_debugging)
            LassoCall.log(2,"Initializing datasource " + moduleName);

		Connection conn = getPooledConnection(lasso);
		if(conn == null) {
		    LassoCall.log(0,"JDBC Connnector init failed: could not connect to datasource " + moduleName);
		    return ERR_OTHER;
		}

        try {
            initialize(conn.getMetaData());
        }
        finally {
            conn.close();
        }

        if(!_Inited)
            return -1;
        return 0;
    }

    /**
     * Closes every host pool; entries stay in hosts, so a later action finds the closed Host under
     * its id.
     */
    private int doTerm(LassoCall lasso) throws SQLException {
        closeAll();
        return 0;
    }

    /**
     * Closes the connection Lasso keeps for the request, if any. DS_FUNC also borrows and closes
     * its own pooled connection for this action.
     */
    private int doClose(LassoCall lasso) throws SQLException {
        Connection conn = (Connection) lasso.getDSConnection();
        if(conn != null)
            conn.close();
        return 0;
    }

    /**
     * Runs a trivial query to exercise the connection. Failures are only logged and the action
     * still returns 0.
     */
    private int doTickle(LassoCall lasso, Connection conn) throws SQLException {
        try {
            Statement stmt = conn.createStatement();
            stmt.execute("SELECT 1 AS COL");
            stmt.close();
        }
        catch(SQLException e) {
            _log("Exception in doTickle: ",e);
        }
        return 0;
    }

    /**
     * Returns 0 if dbName matches a catalog, else a schema when catalogs are unsupported, else the
     * connection's catalog when neither is supported; matching ignores case. Otherwise returns
     * ERR_OTHER.
     */
    private int doExists(LassoCall lasso, String dbName, Connection conn) throws SQLException {

        if(!_Inited)
            initialize(conn.getMetaData());
        
        int err = ERR_OTHER;
        ResultSet rs = null;
        if(_SupportsCatalogs)
            rs = conn.getMetaData().getCatalogs();
        else if(_SupportsSchemas)
            rs = conn.getMetaData().getSchemas();
        else {
            // Neither catalogs nor schemas: compare against the connection's catalog.
            try {
                if(dbName.equalsIgnoreCase(conn.getCatalog()))
                    err = 0;
            }
            catch(SQLException e) {}
            // Some drivers do not implement getCatalog(); ignore the exception.
            return err;
        }

        // Column 1 of getCatalogs and getSchemas holds the catalog or schema name.
        while(rs.next()) {
            if(dbName.equalsIgnoreCase(rs.getString(1))) {
                err=0;
                break;
            }
        }
        rs.close();
        return err;
    }

    /**
     * Reports database names to Lasso: every catalog when catalogs are supported, otherwise a
     * single name.
     */
    private int doDBNames(LassoCall lasso, Connection conn) throws SQLException {
        ResultSet rs;
        int err=0;

        if(!_Inited)
            initialize(conn.getMetaData());

        if(_SupportsCatalogs) {
            rs = conn.getMetaData().getCatalogs();
            _log("Catalogs: ");
            
            // Stops at the first nonzero code from addDataSourceResult and returns it.
            while(rs.next() && (err==0)) {
                err=lasso.addDataSourceResult(rs.getString(1));
                if(!_debugging)
                    System.out.print(".");
                _log("  " + rs.getString(1));
            }
            _log("");
            rs.close();
        }
        else {
            // Without catalog support, report the schema, the connection's
            // catalog, or a dummy name, in that order.
            if(_SupportsSchemas) {
                // Without catalogs, the falling order is the request's schema, the connection's
                // catalog, then the fixed name "DATABASE".
                String schema = getSchema(lasso,false);
                err=lasso.addDataSourceResult(schema);
                _log("Catalogs (not supported, using schema):  " + schema);
            }
            else if(conn.getCatalog() != null) {
                err=lasso.addDataSourceResult(conn.getCatalog());
                _log("Catalogs:  " + conn.getCatalog());
            }
            else {
                err=lasso.addDataSourceResult("DATABASE");
                _log("Catalog (dummy):  DATABASE");
            }
        }
        return err;
    }

    /**
     * Lists every schema whether or not _SupportsSchemas is set. A SQLException is logged and
     * returned as -1 instead of reaching DS_FUNC's handler.
     */
    private int doSchemaNames(LassoCall lasso, Connection conn) throws SQLException {

        if(!_Inited)
            initialize(conn.getMetaData());

        ResultSet rs;
        int err=0;

        try {
            rs = conn.getMetaData().getSchemas();
            _log("Schemas: ");
            while(rs.next() && (err==0)) {
                System.out.print(".");
                _log("  " + rs.getString(1));
                err = lasso.addDataSourceResult(rs.getString(1));
            }
            _log("");
            rs.close();
        }
        catch(SQLException e) {
            err=-1;
            _log(e.getMessage(),e);
        }
        return err;

    }

    /**
     * Lists table names for dbName. dbName is the catalog only when catalogs are supported; the
     * schema comes from the host settings or _SchemaName.
     */
    private int doTableNames(LassoCall lasso, String dbName, Connection conn) throws SQLException {
        DatabaseMetaData meta = conn.getMetaData();

        if(!_Inited)
            initialize(meta);

        int err = 0;
        String schema=null;
        // Without catalog support, getTables receives a null catalog, which JDBC treats as "do not
        // narrow by catalog".
        if(!_SupportsCatalogs) {
            if(_SupportsSchemas) {
                schema = dbName;
            }
            dbName=null;
        }

        // When schemas are supported, this replaces the schema taken from dbName above. It uses
        // the second value of the three-argument getDataHost, or _SchemaName when that is empty.
        if(_SupportsSchemas) {
            LassoValue sname = new LassoValue();
            LassoValue dummy1 = new LassoValue();
            LassoValue dummy2 = new LassoValue();
            if((lasso.getDataHost(dummy1,sname,dummy2) == 0) && (sname.name() != null) && (sname.name().length() > 0))
                schema = sname.name();
            else
                schema = _SchemaName;
        }

        // "%" matches every table name and null accepts every table type; column 3 of the result
        // is TABLE_NAME.
        ResultSet rs = meta.getTables(dbName,schema,"%",null);
        _log("Tables: ");

        while(rs.next() && (err==0)) {
            System.out.print(".");
            _log("  " + rs.getString(3));
            err=lasso.addDataSourceResult(rs.getString(3));
        }
        _log("");
        rs.close();
        return err;
    }

    /**
     * Reports column names and types of a table, or of the caller's query. Without a query it runs
     * a SELECT that returns no rows, so only the metadata is read.
     */
    private int doInfo(LassoCall lasso, String query, Connection conn) throws SQLException {

        if(!_Inited)
            initialize(conn.getMetaData());

        if(query==null || query.length()==0) {
            StringBuffer sql = new StringBuffer("SELECT * FROM ");

            // A missing table or database name ends the action with ERR_BAD_PARAM before any SQL
            // runs.
            if(!addTarget(lasso,sql)) {
                return ERR_BAD_PARAM;
            }

            // An always-false condition returns the columns without any rows.
            sql.append("WHERE 0=1").append(_StatementTerminator);
            query = sql.toString();
        }
        // A query from the caller runs as given; only the column metadata of its result is
        // reported, and its rows are not read.
        Statement stmt = conn.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(query);
            addColumnInfo(lasso,rs.getMetaData());
            rs.close();
        }
        finally {
            stmt.close();
        }
        return 0;
    }

    /** Runs the SQL; for a statement that the connector built, args holds the values of its ? markers, in order. */
    private int doSQL(LassoCall lasso, String sql, Connection conn, boolean getResults, Vector args) throws SQLException {
        // Empty SQL fails before Lasso is given any statement.
        if((sql == null) || (sql.length() == 0)) {
            _log("Error executing SQL: empty statement");
            return ERR_BAD_PARAM;
        }
        IntValue iv = new IntValue();
        // Lasso is always told the statement. When getIsStatementOnly returns 0 the method stops
        // here and runs nothing.
        lasso.setActionStatement(sql);
        if(lasso.getIsStatementOnly() == 0)
            return 0;

        int err=0;
        // max limits the rows sent to Lasso and defaults to 50 when Lasso gives no maximum; skip
        // is the number of leading rows passed over.
        int rows=0, cols=0, rowNum=0, skip=0, max = 50;
        StringBuffer rowCountSQL = null;
        if(lasso.getSkipRows(iv) == 0)
            skip = iv.intValue();
        if(lasso.getMaxRows(iv) == 0)
            max = iv.intValue();

        if(!_Inited)
            initialize(conn.getMetaData());

    	Statement statement = null;
    	Connection first = conn;	// a retry replaces conn: the caller closes only the first
    	// Only a non-empty args turns on PreparedStatement; hand-written SQL arrives with args
    	// null and runs as a plain Statement.
    	boolean prepared = (args != null) && !args.isEmpty();
    	_log("SQL: " + sql);

        try {
    		boolean b = true;
    		ResultSet rs = null;
            // Two passes at most. The first retryable failure leaves attempts at 1, so the loop
            // runs again on a new connection; a second failure finds attempts at 0 and rethrows.
            for(int attempts = 2;attempts-- > 0;) {
				try {
        			// Every argument is bound with setString, so values reach the database as
        			// text, matched to the ? markers by position.
        			statement = prepared ? conn.prepareStatement(sql) : conn.createStatement();
        			for(int a = 0; prepared && a < args.size(); a++)
        				((PreparedStatement) statement).setString(a + 1, (String) args.elementAt(a));
                        
                    // Updates report the affected row count through setNumRowsFound and return its
                    // code without reading any result set.
                    if(!getResults) {
						err=lasso.setNumRowsFound(prepared ? ((PreparedStatement) statement).executeUpdate() : statement.executeUpdate(sql));
        				statement.close();
        				statement = null;
        				return err;
					}

	    			b = prepared ? ((PreparedStatement) statement).execute() : statement.execute(sql);
	    			break;
				}
				catch(SQLException ex) {
					// Communication failure or missing table: reconnect and retry once.
					if(ex.getSQLState() != null && (ex.getSQLState().equalsIgnoreCase("08S01") || ex.getSQLState().equalsIgnoreCase("S0002"))) {
						// SQLSTATE 08S01 and S0002 are the only states retried. Statement and
						// connection are closed and a new connection is borrowed from
						// getPooledConnection.
						_log("[JDBC] SQLException SQLSTATE=" + ex.getSQLState() + ". Retrying...");
						if(rs != null) {
						    rs.close();
						    rs = null;
						}
        				if(statement != null)
        					statement.close();
        				statement = null;
		                conn.close();
		                conn = null;
		                conn = getPooledConnection(lasso);
						if(attempts < 1)
							throw ex;
					}
					else
						throw ex;
	    		}

			}
			// b is true when the statement produced a result set, false for an update count.
			if(b) {
                if(rs == null)
					rs = statement.getResultSet();
                if(rs == null) {
                    statement.close();
                    statement = null;
                    lasso.setResultMessage("Could not retrieve resultset.");
                    return -1;
                }
				// Column info is reported before any row, so Lasso knows the layout of the row
				// arrays that follow.
				ResultSetMetaData meta = rs.getMetaData();
                cols=meta.getColumnCount();
				addColumnInfo(lasso,meta);
				int c;
                String[] columns=new String[cols];
                // Example: with skip 10, max 5 and 30 matching rows, rows 1 to 10 are passed over,
                // 11 to 15 are sent, and the second loop counts the last 15, so the found count is
                // 30.
                while((max != 0) && rs.next()) {
					if((rows++) < skip)
						continue;
                    for(c=0;c<cols;c++)
                        columns[c]=rs.getString(c+1);
                    if((err=lasso.addResultRow(columns)) != 0) {
                        lasso.setResultMessage("Couldn't add result row");
                        break;
                    }
                    --max;
                }
				// here we make sure we loop through
	    		// all rows that matched our search if we need a found count
				while(rs.next())
					++rows;
				// The found count is every row the query returned, including rows skipped or not
				// sent.
				lasso.setNumRowsFound(rows);
                rs.close();
			}
			else {	// no result set
    			// No result set: the update count becomes the found count.
    			err=lasso.setNumRowsFound(statement.getUpdateCount());
			}
        	statement.close();
        	statement = null;
        }
        catch(SQLException e) {
            // Errors from this method, including a rethrown retry failure, become a result message
            // and code here instead of reaching DS_FUNC.
            _log(e.getMessage(),e);
            err = updateResultStatus(lasso,e);
        }
		finally {
        	if(statement != null) {
				statement.close();
				_log("[JDBC] Closing statement " + statement.toString());
			}
			// Only a connection borrowed during a retry is closed here; the one passed in belongs
			// to DS_FUNC.
			if(conn != first && conn != null)
				conn.close();
        }
        return err;
    }

    /**
     * Runs the caller's SQL as given, or builds a parameterized SELECT from the request: optional
     * DISTINCT, return columns or *, the target table, a key match or input column conditions, and
     * the sort order.
     */
    private int doSearch(LassoCall lasso, String query, Connection conn) throws SQLException {
        if((query != null) && query.length() > 0)
		    return doSQL(lasso,query,conn,true,null);

        // else build query from Java args
        StringBuffer sql = new StringBuffer("SELECT ");
        Vector args = new Vector();

        LassoValue out = new LassoValue();
        IntValue iv = new IntValue();

        // The presence of a -distinct input column is enough; its value is not read.
        if(lasso.findInputColumn("-distinct",out) == 0)
            sql.append("DISTINCT ");

        lasso.getReturnColumnCount(iv);

        int count=iv.intValue();
        if(count == 0) {
            sql.append("*");
        }
        else {
            // Return column names are appended as Lasso gives them, without quoting.
            for(int i=0;i<count;i++) {
                lasso.getReturnColumn(i,out);
                if(i>0)
                    sql.append(",");
                sql.append(out.data());
            }
        }

        sql.append(" FROM ");

        if(!addTarget(lasso,sql))
            return ERR_BAD_PARAM;

        // A primary key with both name and value replaces all input column conditions with a
        // single equality.
        lasso.getPrimaryKeyColumn(out);
        if(out.name() != null && out.name().length() > 0
            && out.data() != null && out.data().length() > 0) {
            sql.append(" WHERE ").append(out.name()).append(" = ?");
            args.addElement(out.data());
        }
        else {
            lasso.getInputColumnCount(iv);
            count=iv.intValue();
            lasso.getLogicalOp(iv);
            // The request's logical operator joins the conditions; anything other than OP_OR joins
            // with AND.
            String lop=(iv.intValue() == LassoOperators.OP_OR ? " OR " : " AND ");
            if(count > 0) {
                sql.append(" WHERE ");
                for(int i=0;i<count;i++) {
                    if(lasso.getInputColumn(i,out) != 0 || out.name() == null || out.name().length() < 1)
                        continue;
                    else if(i>0)
                        sql.append(lop);

                    sql.append(out.name());
                    // Example: column name with OP_CONTAINS and value ann appends "name LIKE ?"
                    // and adds "%ann%" to args.
                    addSearchField(sql,args,out,out.type());
                }
            }
        }
        // ORDER BY goes last, after the WHERE clause.
        addSortOrder(lasso,sql);
        return doSQL(lasso,sql.toString(),conn,true,args);
    }

    /**
     * Runs the caller's SQL as an update, or builds UPDATE target SET col = ?, ... WHERE key = ?.
     * The SET values come first in args and the key value last, matching the marker order.
     */
    private int doUpdate(LassoCall lasso, String query, Connection conn) throws SQLException {
		if((query != null) && query.length() > 0)
   			return doSQL(lasso,query,conn,false,null);
        // else build from Java args
        StringBuffer sql = new StringBuffer("UPDATE ");
        Vector args = new Vector();
        if(!addTarget(lasso,sql))
            return ERR_BAD_PARAM;
        sql.append(" SET ");
        LassoValue val = new LassoValue();
        IntValue v = new IntValue();
        int cols = (lasso.getInputColumnCount(v) == 0) ? v.intValue() : 0;
        // The loop stops at the first input column Lasso cannot supply; the columns read so far
        // stay in the statement.
        for(int i=0;i<cols && lasso.getInputColumn(i,val) == 0;i++) {
            if(i>0)
                sql.append(",");
            sql.append(val.name()).append(" = ?");
            args.addElement(val.data());
        }
        // Without a primary key name and value, nothing runs and ERR_UPDATE is returned, so a
        // built UPDATE always has a key match.
        if(!addPrimaryKeySearch(lasso,sql,args))
            return ERR_UPDATE;
        return doSQL(lasso,sql.toString(),conn,false,args);
    }

    /**
     * Runs the caller's SQL, or builds DELETE FROM target WHERE key = ? with the key value as the
     * only argument.
     */
    private int doDelete(LassoCall lasso, String query, Connection conn) throws SQLException {
        if((query != null) && query.length() > 0)
   			return doSQL(lasso,query,conn,false,null);
        StringBuffer sql = new StringBuffer("DELETE FROM ");
        Vector args = new Vector();
        if(!addTarget(lasso,sql))
            return ERR_BAD_PARAM;
        // Without a primary key name and value, nothing runs and ERR_DELETE is returned, so a
        // built DELETE always has a key match.
        if(!addPrimaryKeySearch(lasso,sql,args))
            return ERR_DELETE;
        return doSQL(lasso,sql.toString(),conn,false,args);
    }

    /**
     * Runs the caller's SQL, or builds an INSERT with one ? per input column, then runs it through
     * doSQL as an update.
     */
    private int doAdd(LassoCall lasso, String query, Connection conn) throws SQLException {
        Vector args = new Vector();
        if((query == null) || (query.length() == 0)) {
            StringBuffer sql = new StringBuffer("INSERT INTO ");
            StringBuffer vals = new StringBuffer("");

            if(!addTarget(lasso,sql))
                return ERR_BAD_PARAM;

            sql.append(" (");

            LassoValue val = new LassoValue();
            IntValue v = new IntValue();
            int cols=0;

            if(lasso.getInputColumnCount(v) == 0)
                cols=v.intValue();

            // Stops at the first input column Lasso cannot supply, so columns and markers stay
            // paired.
            for(int i=0;i<cols;i++) {
                if(lasso.getInputColumn(i,val) != 0)
                    break;
                if(i>0) {
                    sql.append(",");
                    vals.append(",");
                }
                sql.append(val.name());
                vals.append("?");
                args.addElement(val.data());
            }
            // Example: input columns a and b give INSERT INTO target (a,b) VALUES (?,?) with the
            // two values in args in the same order.
            sql.append(") VALUES (").append(vals).append(")");
            query=sql.toString();
        }

        // With a query from the caller, args stays empty, so doSQL runs it as a plain statement.
        return doSQL(lasso,query,conn,false,args);
    }

    /**
     * For type 3 the Driver decides whether it accepts url. Other types answer true for any
     * nonzero type without looking at url.
     */
    private int formatAcceptsURL(LassoCall lasso, String url) throws SQLException {
        LassoTypeRef ref = new LassoTypeRef();
    	if(type == 3)
            lasso.typeAllocBoolean(ref,driver.acceptsURL(url));
        else
        	lasso.typeAllocBoolean(ref,(type != 0));
        return lasso.returnTagValue(ref);
    }

    /**
     * Returns an array describing the driver: for type 3 the class name, major version, the
     * constant 3, minor version and JDBC compliance; for other types the class name and its type
     * code.
     */
    private int formatDriverInfo(LassoCall lasso) throws SQLException {
        int err = ERR_OTHER;

        if(source == null) {
			_log("Null driver class (the driver has not been set yet)");
			return ERR_NOT_FOUND;
		}

        LassoTypeRef[] values = null;
    	if(type == 3) {
	        values = new LassoTypeRef[5];
    	    for(int i = 0; i < values.length; i++)
    	        values[i] = new LassoTypeRef();
	        lasso.typeAllocString(values[0],source.getName());
	        lasso.typeAllocInteger(values[1],driver.getMajorVersion());
	        lasso.typeAllocInteger(values[2],3L);
	        lasso.typeAllocInteger(values[3],driver.getMinorVersion());
	        lasso.typeAllocBoolean(values[4],driver.jdbcCompliant());
	    }
	    else {
            values = new LassoTypeRef[2];
            values[0] = new LassoTypeRef();
            values[1] = new LassoTypeRef();
            lasso.typeAllocString(values[0],source.getName());
            lasso.typeAllocInteger(values[1],type);
		}

        LassoTypeRef out = new LassoTypeRef();
        if((err = lasso.typeAllocArray(out,values)) == 0)
	        err = lasso.returnTagValue(out);
        return err;
    }

    /**
     * Returns an array of (class name, type) pairs, one per candidate in friends, in friends
     * order. Returns ERR_NOT_FOUND when there are no candidates.
     */
    private int formatDriverClasses(LassoCall lasso) throws SQLException {

		if(friends == null)
		    return ERR_NOT_FOUND;

        LassoTypeRef pair = new LassoTypeRef();
        LassoTypeRef out = new LassoTypeRef();
        LassoTypeRef first = new LassoTypeRef();
        LassoTypeRef second = new LassoTypeRef();
        // Starts from an empty array and fills slot i for each candidate.
        lasso.typeAllocArray(out,null);

	    _log("Total drivers found: " + friends.size());

        for(int i = 0; i < friends.size(); i++) {
            DriverClassInfo info = (DriverClassInfo) friends.get(i);
            lasso.typeAllocString(first,info.getDriver().getName());
            lasso.typeAllocInteger(second,info.getType());
            lasso.typeAllocPair(pair,first,second);
            lasso.arraySetElement(out,i,pair);
		}

        return lasso.returnTagValue(out);
    }

    /**
     * Switches the module to another candidate class, named by arg's name or else its data. Closes
     * and forgets every host pool so new pools use the new class, and records the choice in
     * jdbc_drivers under fileName.
     */
    private int formatSetDriver(LassoCall lasso, LassoValue arg) {
	    String name = arg.name();
	    if(name == null || name.trim().length() == 0)
		    name = arg.data();
	    if(name == null || name.trim().length() == 0) {
		    _log("Driver class name cannot be empty.");
		    lasso.setResultMessage("Driver class name cannot be empty.");
		    return -1;
	    }
	    name = name.trim();

	    DriverClassInfo info = null;
	    // Matching is exact and case-sensitive on the trimmed, fully qualified class name.
	    for(Enumeration e = friends.elements(); e.hasMoreElements();) {
		    DriverClassInfo tmp = (DriverClassInfo) e.nextElement();
		    if(name.equals(tmp.getDriver().getName())) {
			    info = tmp;
			    break;
		    }
	    }

	    if(info == null) {
		    _log(name + " class not found.");
		    lasso.setResultMessage(name + " class not found.");
		    return ERR_NOT_FOUND;
	    }
	    if(info.getType() == 4) {
		    _log("Basic DataSource not yet supported. Use Driver class instead.");
		    lasso.setResultMessage("Basic DataSource not yet supported. Use Driver class instead.");
		    return -1;
	    }

	    // Hosts built for the old class are closed before source changes, since a Host reads
	    // source and type when it is created.
	    if(hosts.size() > 0) {
		    _log("Closing all hosts...");
		    closeAll();
		    _log("Done.");
	    }

	    hosts.clear();

	    source = info.getDriver();
	    type = info.getType();

	    // A non-null select result leads to an UPDATE of the existing row; a null result leads to
	    // an INSERT.
	    String[][] result = StoreManExecute("SELECT driver_name FROM jdbc_drivers WHERE file_name = '" + fileName + "'");
	    if(result != null)
    	    StoreManExecute("UPDATE jdbc_drivers SET driver_name = '" + name + "' WHERE file_name = '" + fileName + "'");
	    else
    	    StoreManExecute("INSERT INTO jdbc_drivers (file_name, driver_name) VALUES ('" + fileName + "','" + name + "')");
	    // If the new Driver cannot be created, -1 is returned after source, type and the stored
	    // row have already changed.
	    if(info.getType() == 3) {
			try {
		        driver = (Driver) source.newInstance();
		    }
		    catch(Exception e) {
			    _log("Driver change error: ",e);
			    return -1;
			}
		}

	    _log("Driver change successuful.");
		return 0;
    }

    /**
     * Removes and closes the host pool whose id is in arg's name. A non-numeric name throws
     * NumberFormatException, which DS_FUNC does not catch; an id not in hosts still returns 0.
     */
    private int formatDeleteHost(LassoCall lasso, LassoValue arg) {
	    String h = arg.name();
	    if(h == null || h.trim().length() == 0) {
	        _log("Missing host id.");
	        return -1;
	    }
	    // Parsing normalizes the key, so "007" removes the host stored as "7".
	    int id = Integer.parseInt(h);
	    if(id == 0) {
	        _log("Invalid host id (0)");
	        return ERR_NOT_FOUND;
		}
		else
			h = String.valueOf(id);
	    Host host = (Host) hosts.remove(h);
	    if(host != null) {
	        _log("Closing host pool.");
	        host.close();
	        host = null;
    	}
	    return 0;
    }

    /**
     * Returns an array of maps (name, value, required, description, choices) describing connection
     * properties. Type 3 asks the Driver for the URL and properties passed in credentials; other
     * types list the defaults of the data source's JNDI Reference.
     */
    private int formatPropertyInfo(LassoCall lasso, LassoValue credentials) throws SQLException {
        int err = ERR_OTHER;

    	// A type 3 call needs both the URL (name) and property text (data).
    	if(type == 3)
	        if((credentials.name() == null) || (credentials.data() == null))
		        return err;

        if(type == 0)
        	return ERR_NOT_FOUND;

        DriverPropertyInfo[] info = null;
    	boolean addPoolProps = false;
    	// credentials.data() is read as Properties text, one key=value per line.
    	if(type == 3) {
	        Properties props = new Properties();
	        if(credentials.data() != null) {
		        ByteArrayInputStream stream = new ByteArrayInputStream(credentials.data().getBytes());
		        try {
		            props.load(stream);
	            }
	            catch(java.io.IOException e) {
		            return ERR_READ_PROPS;
	            }
	        }
	        info = driver.getPropertyInfo(credentials.name(),props);
        }
        else {
	    	// Built once from a new instance's Reference; host-supplied keys are skipped, and a
	    	// null content becomes an empty string.
	    	if(defaults == null) {
		    	try {
		    	    _log("Getting properties for " + source.getName());
		    	    Referenceable ds = (Referenceable) source.newInstance();
		    	    Reference ref = ds.getReference();
		    	    defaults = new Hashtable();
		    	    for(int i = 0; i < ref.size(); i++) {
		    	        RefAddr next = ref.get(i);
		    	        // connection properties are supplied by the host settings
		    	        String type = next.getType();
		    	        if("serverName".equalsIgnoreCase(type)
		    	            || "port".equalsIgnoreCase(type)
		    	            || "portNumber".equalsIgnoreCase(type)
		    	            || "user".equalsIgnoreCase(type)
		    	            || "userName".equalsIgnoreCase(type)
		    	            || "user".equalsIgnoreCase(type))
		    	            continue;

		    	        Object o = next.getContent();
		    	        if(o == null) {
		    	            defaults.put(next.getType(), "");
		    	        }
		    	        else {
		    	            defaults.put(next.getType(), o.toString());
		    	        }
		    	    }
		        }
		        catch(Throwable e) {
			        // If getReference fails before the table exists, defaults stays null,
			        // ERR_NOT_FOUND is returned, and the next call tries again.
			        if(e instanceof NamingException)
				        e=((NamingException) e).getRootCause();
			        _log("Exception in getReference(): " + e.getMessage());
			        e.printStackTrace();
			    }
		    }
		    else {
			    _log("Defaults: " + defaults);
		    }
		    if(defaults == null)
		        return ERR_NOT_FOUND;
		    // Each default becomes a property whose description is its own key.
		    info = new DriverPropertyInfo[defaults.size()];
		    int i = 0;
		    for(Iterator it = defaults.entrySet().iterator(); it.hasNext(); i++) {
			    Map.Entry next = (Map.Entry) it.next();
			    info[i] = new DriverPropertyInfo((String) next.getKey(), (String) next.getValue());
			    info[i].description = (String) next.getKey();
			}
		}

		if(info == null)
		    return ERR_NOT_FOUND;

		// The five key strings are allocated once and shared by every map.
		LassoTypeRef[] keys = new LassoTypeRef[PROPERTY_INFO_KEYS.length];
		LassoTypeRef[] values = new LassoTypeRef[keys.length];
		LassoTypeRef[] elements = new LassoTypeRef[info.length];

		int i = 0;
		for(i = 0; i < keys.length; i++) {
			keys[i] = new LassoTypeRef();
			if((err = lasso.typeAllocString(keys[i],PROPERTY_INFO_KEYS[i])) != 0)
			    return err;
		}

		for(i = 0; i < keys.length; i++)
			values[i] = new LassoTypeRef();

		// The same five values references are refilled for each property before typeAllocMap
		// builds that property's map; any nonzero code stops the method at once.
		do {
			for(i = 0; i < info.length; i++) {
				if((err = lasso.typeAllocString(values[0],info[i].name)) != 0
					|| (err = lasso.typeAllocString(values[1],info[i].value)) != 0
					|| (err = lasso.typeAllocBoolean(values[2],info[i].required)) != 0
					|| (err = lasso.typeAllocString(values[3],info[i].description)) != 0)
					return err;
				// No choices give a Lasso null in the choices slot; otherwise an array of the
				// choice strings.
				if(info[i].choices == null || info[i].choices.length == 0)
				    lasso.typeAllocNull(values[4]);
				else {
				    LassoTypeRef[] choices = new LassoTypeRef[info[i].choices.length];
			        for(int x = 0; x < choices.length; x++) {
			            choices[x] = new LassoTypeRef();
					    if((err = lasso.typeAllocString(choices[x],info[i].choices[x])) != 0)
					        return err;
				    }
					if((err = lasso.typeAllocArray(values[4], choices)) != 0)
					    return err;
				}

				elements[i] = new LassoTypeRef();
				if((err = lasso.typeAllocMap(elements[i],keys,values)) != 0)
				    return err;
			}
			if(!addPoolProps)
				break;
			info = getPoolProperties();
			addPoolProps = false;
		}
		while(info != null);

		LassoTypeRef out = new LassoTypeRef();
		if((err = lasso.typeAllocArray(out, elements)) == 0)
			err = lasso.returnTagValue(out);

		return err;
    }

    /**
     * Pool settings with their defaults and descriptions, using the same keys that
     * setPoolAttributes reads.
     */
    private DriverPropertyInfo[] getPoolProperties() {
		DriverPropertyInfo[] info = new DriverPropertyInfo[4];
		info[0] = new DriverPropertyInfo(POOL_MAX_ACTIVE, "0");
		info[1] = new DriverPropertyInfo(POOL_MAX_IDLE, "0");
		info[2] = new DriverPropertyInfo(POOL_MAX_WAIT, "10000");
		info[3] = new DriverPropertyInfo(TEST_VALIDATE_QUERY, "SELECT 1 AS COL");
		info[0].description = "Max number of allowed connections";
		info[1].description = "Max number of idle connections";
		info[2].description = "How long to wait for an idle connection (millis)";
		info[3].description = "Validation query (must return at least one row)";
		return info;
	}

    /**
     * Lists, describes or calls DatabaseMetaData methods by name. -methods or -keywords list the
     * names, -returntype and -paramtypes describe the named method, and otherwise the method is
     * called with the -params array and its result converted for Lasso.
     */
    private int formatMetaInfo(LassoCall lasso, Connection conn) throws SQLException {

        int err = ERR_BAD_PARAM;
        boolean useLassoTypes=false;

        DatabaseMetaData meta = conn.getMetaData();
        // getDeclaredMethods lists only methods declared by the driver's own metadata class, not
        // ones it inherits.
        Method[] methods = meta.getClass().getDeclaredMethods();
        Method method = null;

        int max = methods.length;

        Object[] args=null;
        LassoTypeRef out = new LassoTypeRef();

        // Either flag returns every method name, in reflection order.
        if(lasso.tagParamIsDefined("-methods") == 0
            || lasso.tagParamIsDefined("-keywords") == 0) {
           LassoTypeRef[] array = new LassoTypeRef[max];

           for(int i = 0; i < max; i++) {
               array[i] = new LassoTypeRef();
               if((err = lasso.typeAllocString(array[i], methods[i].getName())) != 0)
                   break;
           }

           if(err == 0
               && (err = lasso.typeAllocArray(out, array)) == 0) {
                err = lasso.typeAllocReference(out, out);
                err = lasso.returnTagValue(out);
           }

           return err;
        }

        // The first tag parameter names the DatabaseMetaData method.
        IntValue iv = new IntValue();
        lasso.getTagParamCount(iv);
        int numParams = iv.intValue();
        if(numParams < 1)
            return err;

        LassoValue val = new LassoValue();
        lasso.getTagParam(0,val);
        String name = val.name();
        // Matching ignores case and the first match wins, so of overloaded methods only the first
        // found can be called.
        for(int i = 0; i < max; i++) {
            if(methods[i].getName().equalsIgnoreCase(name)) {
                method = methods[i];
                break;
            }
        }

        if(method == null) {
            _log("Method " + name + " not found in the DatabaseMetaData class");
            return ERR_BAD_PARAM;
        }

        Class retType = method.getReturnType();

        // Example: for a method returning int, -returntype=java gives "int", while any other
        // non-null value gives "integer" through mapJavaClassToLassoTypeName.
        if(lasso.tagParamIsDefined("-returntype") == 0) {
            if(lasso.findTagParam("-returntype",val) == 0)
                useLassoTypes = (val.data() != null
                    && !val.data().equalsIgnoreCase("java"));
            err = lasso.typeAllocString(out,useLassoTypes ? mapJavaClassToLassoTypeName(retType.getName())
                    : retType.getName());
            if(err == 0)
                err = lasso.returnTagValue(out);

            return err;
        }

        Class[] paramTypes = method.getParameterTypes();
        numParams = paramTypes.length;
        // Gives one type name per parameter, in declaration order, using the same java or Lasso
        // naming rule as -returntype.
        if(lasso.tagParamIsDefined("-paramtypes") == 0) {
            if(lasso.findTagParam("-paramtypes",val) == 0)
                useLassoTypes = (val.data() != null
                    && !val.data().equalsIgnoreCase("java"));
            LassoTypeRef[] array = new LassoTypeRef[numParams];
            for(int i = 0; i < numParams; i++) {
                lasso.typeAllocString(array[i] = new LassoTypeRef(), useLassoTypes
                    ? mapJavaClassToLassoTypeName(paramTypes[i].getName())
                    : paramTypes[i].getName());
            }
            if(lasso.typeAllocArray(out, array) == 0) {
                err = lasso.typeAllocReference(out, out);
                if(err == 0)
                    err = lasso.returnTagValue(out);
            }

            return err;
        }

        LassoTypeRef ary = new LassoTypeRef();
        // -params is looked up by name, else taken from tag parameter 1, which must then be a
        // Lasso array.
        if(lasso.findTagParam2("-params",ary) != 0) {
            if(lasso.getTagParam2(1, ary) != 0
                || (err = lasso.typeGetName(ary, val)) != 0
                || !val.name().equalsIgnoreCase("array"))
                return err;
        }

        // A missing array, or a size that differs from the parameter count, gives ERR_BAD_PARAM,
        // so even a method with no parameters needs an empty array.
        if(ary.isNull() || (args = LassoToJavaArray(lasso,ary,paramTypes)) == null)
            return ERR_BAD_PARAM;

        if(args == null)
            args = new Object[0];
        // Any reflection or driver failure while calling the method is logged and mapped to
        // ERR_OTHER.
        try {
            Object result = method.invoke(meta, args);
            err = returnJavaObject(lasso,result);
        }
        catch(Exception e) {
            _log("[JDBC] Could not invoke java method \"" + name + "\":",e);
            err = ERR_OTHER;
        }
        return err;
    }

    private int formatHostInfo(LassoCall lasso, Connection conn) throws SQLException {
        return lasso.setResultMessage("Not implemented");
    }

    /**
     * Converts a Lasso array into reflection arguments, element i to the class paramTypes[i].
     * Returns null when the array size cannot be read or differs from paramTypes.length.
     */
    private Object[] LassoToJavaArray(LassoCall lasso, LassoTypeRef ary, Class[] paramTypes) {
        Object obj = null;

        IntValue iv = new IntValue();
        FloatValue fv = new FloatValue();
        LassoValue type = new LassoValue();
        LassoValue val = new LassoValue();

        int err=0;
        if((err = lasso.arrayGetSize(ary, iv)) != 0) {
            _log("-params parameter must be an array, err: " + err);
            return null;
        }
        int max = iv.intValue();

        // Example: getTables takes four parameters, so the array must hold exactly four elements,
        // nulls included.
        if(paramTypes.length != max) {
            _log("LassoToJavaArray: expected " + paramTypes.length + " parameters, found " + max);
            return null;
        }

        Object params[] = new Object[max];
        String jname=null;
        Class[] types=null;
        LassoTypeRef elem = new LassoTypeRef();
        for(int i = 0; i < max; i++) {
            lasso.arrayGetElement(ary, i, elem);
            lasso.typeGetName(elem, type);

            err = lasso.typeGetString(elem, val);

            jname = paramTypes[i].getName();
            // A Lasso null leaves the argument null, whatever its Java type.
            if(!type.name().equalsIgnoreCase("null")) {
                // Array parameters are converted recursively, every element typed with the class
                // named after stripping the array prefix from jname. If that class cannot be
                // loaded, the argument stays null.
                if(jname.startsWith("[")) {
                    if(lasso.arrayGetSize(elem,iv) == 0) {
                        if(jname.startsWith("[L"))
                            jname = jname.substring(2,jname.length()-3);
                        else
                            jname = jname.substring(1);

                        types = new Class[iv.intValue()];
                        try {
                            Class clazz = Class.forName(jname);
                            for(int j = 0; j < iv.intValue(); j++)
                                types[j] = clazz;
                            params[i] = LassoToJavaArray(lasso, elem, types);
                        }
                        catch(java.lang.ClassNotFoundException e) {
                            _log("Couldn't load class " + jname);
                        }
                    }
                }
                else if(jname.equals("java.lang.String")) {
                    // Scalars are read with the typeGet call that suits the Java type; a failed
                    // read leaves the argument null.
                    if(lasso.typeGetString(elem, val) == 0)
                        params[i] = new String(val.name());
                }
                else if(jname.equals("java.lang.Integer")
                    || jname.equals("int")) {
                    if(lasso.typeGetInteger(elem, iv) == 0)
                        params[i] = new Integer(iv.intValue());
                }
                else if(jname.equals("java.lang.Boolean")
                    || jname.equals("boolean")) {
                    if(lasso.typeGetBoolean(elem, iv) == 0)
                        params[i] = new Boolean(iv.booleanValue());
                }
                else if(jname.equals("java.lang.Float")
                    || jname.equals("float")) {
                    if(lasso.typeGetDecimal(elem, fv) == 0)
                        params[i] = new Float(fv.floatValue());
                }
                else if(jname.equals("java.lang.Long")
                    || jname.equals("long")) {
                    if(lasso.typeGetInteger(elem, iv) == 0)
                        params[i] = new Long(iv.longValue());
                }
                else if(jname.equals("java.lang.Short")
                    || jname.equals("short")) {
                    if(lasso.typeGetInteger(elem, iv) == 0)
                        params[i] = new Short(iv.shortValue());
                }
                else if(jname.equals("java.lang.Byte")
                    || jname.equals("byte")) {
                    if(lasso.typeGetInteger(elem, iv) == 0)
                        params[i] = new Byte(iv.byteValue());
                }
                else if(jname.equals("java.lang.Double")
                    || jname.equals("double")) {
                    if(lasso.typeGetDecimal(elem, fv) == 0)
                        params[i] = new Double(fv.doubleValue());
                }
                else if(jname.equals("java.lang.Character")
                    || jname.equals("char")) {
                    if(lasso.typeGetString(elem, val) == 0)
                        params[i] = new Character(val.name().charAt(0));
                }
                else {
                    // An unsupported type sets a result message and code but leaves the argument
                    // null; the loop goes on and the array is still returned.
                    lasso.setResultMessage("Connot convert parameter " + i + " to " + paramTypes[i].getName());
	                lasso.setResultCode(ERR_BAD_PARAM);
	            }
            }
        }
        return params;
    }

    /**
     * Maps a Java class name to one of the Lasso type names array, string, integer, decimal,
     * boolean or null. Names it does not recognize come back unchanged. Example: "int" gives
     * "integer", "java.lang.Boolean" gives "boolean".
     */
    private static String mapJavaClassToLassoTypeName(String jname) {
        if(jname.startsWith("[") || jname.equals("java.sql.ResultSet"))
            return "array";
        if(jname.startsWith("L") && jname.endsWith(";"))
            jname = jname.substring(1, jname.length()-2);
        // Single letters are JVM descriptor codes: V void, Z boolean, I, S, J and B integers, F
        // and D decimals, C char.
        if(jname.length() == 1) { // primitive
            if(jname.equals("V"))     // void
                return "null";
            if(jname.equals("Z"))     // boolean
                return "boolean";
            if(jname.equals("I")      // int
                || jname.equals("S")) // short
                return "integer";
            if(jname.equals("J")      // long
                || jname.equals("B")) // byte
                return "integer";
            if(jname.equals("F")      // float
                || jname.equals("D")) // double
                return "decimal";
            if(jname.equals("C"))     // char
                return "string";
        }
        else if(jname.startsWith("java.lang.")) {
            // java.lang names are matched by suffix, so StringBuffer and Number are covered as
            // well.
            if(jname.endsWith("String")
                || jname.endsWith("StringBuffer")
                || jname.endsWith("Character"))
                return "string";
            if(jname.endsWith("Boolean"))
                return "boolean";
            if(jname.endsWith("Integer")
                || jname.endsWith("Long")
                || jname.endsWith("Byte")
                || jname.endsWith("Short"))
                return "integer";
            if(jname.endsWith("Float")
                || jname.endsWith("Double")
                || jname.endsWith("Number"))
                return "decimal";
            if(jname.endsWith("Void"))
                return "null";
        }
        else {
            // Plain primitive names, as Class.getName reports them for primitives.
            if(jname.equals("void"))
                return "null";
            if(jname.equals("boolean"))
                return "boolean";
            if(jname.equals("int")
                || jname.equals("long")
                || jname.equals("short")
                || jname.equals("byte"))
                return "integer";
            if(jname.equals("float")
                || jname.equals("double"))
                return "decimal";
            if(jname.equals("char"))
                return "string";
        }
        return jname;
    }

    /**
     * Allocates a Lasso value for obj according to a name from mapJavaClassToLassoTypeName. The ==
     * tests match because that method returns these same interned literals; any other name falls
     * through to the string branch.
     */
    private LassoTypeRef allocLassoType(LassoCall lasso, String type, Object obj) {
        LassoTypeRef out = new LassoTypeRef();
        if(type == "integer") {
            lasso.typeAllocInteger(out,((Number)obj).longValue());
        }
        else if(type == "decimal") {
            lasso.typeAllocDecimal(out,((Number)obj).doubleValue());
        }
        else if(type == "boolean") {
            lasso.typeAllocBoolean(out,((Boolean)obj).booleanValue());
        }
        else if(type == "array") {
            // Arrays are converted element by element using the component type's mapping, then
            // wrapped as a reference.
            int len = Array.getLength(obj);
            type = mapJavaClassToLassoTypeName(obj.getClass().getComponentType().getName());
            LassoTypeRef[] ary = new LassoTypeRef[len];
            for(int i = 0; i < len; i++)
                ary[i] = allocLassoType(lasso, type, Array.get(obj, i));
            if(lasso.typeAllocArray(out, ary) == 0)
                lasso.typeAllocReference(out, out);
        }
        else if(type == "null")
            ;
        else {
            lasso.typeAllocString(out,obj.toString());
        }
        return out;
    }

    /**
     * The ResultSet class is loaded lazily and cached here for returnJavaObject.
     */
    private static Class resultSetClass = null;
    /**
     * Returns obj to Lasso: a ResultSet becomes an array of rows, anything else goes through
     * allocLassoType. A null obj returns 0 without a value.
     */
    private int returnJavaObject(LassoCall lasso, Object obj) {

        LassoTypeRef out = null;
        int err=0;

        if(obj != null) {
            // Any class implementing ResultSet takes the row path.
            if((resultSetClass == null ? (resultSetClass = classForName("java.sql.ResultSet")) : resultSetClass)
                .isAssignableFrom(obj.getClass())) {
                // convert resultset: header row of column names, then one array per row
                try {
                    ResultSet rs = (ResultSet) obj;
                    ResultSetMetaData rsmd = rs.getMetaData();
                    int colCount = rsmd.getColumnCount();
                    LassoTypeRef array = new LassoTypeRef();
                    LassoTypeRef[] row = new LassoTypeRef[colCount];

                    // The first element is a header row of column names; each later element is one
                    // row, every column read as a string.
                    for(int i = 0; i < colCount; i++) {
                        row[i] = new LassoTypeRef();
                        err = lasso.typeAllocString(row[i], rsmd.getColumnName(i+1));
                    }
                    int rowCount = 0;

                    out = new LassoTypeRef();
                    err = lasso.typeAllocArray(out, null);

                    if(err == 0
                        && (err = lasso.typeAllocArray(array, row)) == 0
                        && (err = lasso.typeAllocReference(array, array)) == 0
                        && (err = lasso.arraySetElement(out, rowCount++, array)) == 0) {
                        // The same row and array references are refilled for each record; a
                        // nonzero code stops the loop.
                        while(rs.next()) {
                            for(int i = 0; i < colCount; i++)
                                err = lasso.typeAllocString(row[i], rs.getString(i+1));
                            if(err != 0 || (err = lasso.typeAllocArray(array, row)) != 0)
                                break;
                            err = lasso.arraySetElement(out, rowCount++, array);
                        }
                    }
                    // The result set is closed after conversion even when a nonzero code stopped
                    // it early.
                    rs.close();

                    if(err == 0)
                        lasso.typeAllocReference(out, out);
                }
                catch(SQLException e) {
                    // Goes to standard error instead of the connector log, and the method then
                    // carries on to the return step with whatever out and err hold.
                    System.err.println("Error converting ResultSet to array: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            else
                out = allocLassoType(lasso, mapJavaClassToLassoTypeName(obj.getClass().getName()), obj);
        }
        // Nothing is returned to Lasso unless every step succeeded and a value was built.
        if(err == 0 && out != null)
            err = lasso.returnTagValue(out);
        return err;
    }

    /**
     * Sets the Lasso result message from ex and returns the vendor error code, or ERR_OTHER when
     * the code is 0. A null ex returns 0.
     */
    private int updateResultStatus(LassoCall lasso, SQLException ex) {
        int err=0;

        if(ex!=null) {
            lasso.setResultMessage("JDBC Error: " + ex.getMessage());
            LassoCall.log(0,"JDBC Error: " + ex.getMessage());
            err=(ex.getErrorCode() != 0) ? ex.getErrorCode() : ERR_OTHER; // a code of 0 would read as success

            // Walks the whole chain of getNextException so that every chained error is logged, not
            // only the first.
            if(_debugging) {
                StringBuffer msg = new StringBuffer("[JDBC] ");

                while(ex!=null) {
                    msg.append("Message: " + ex.getMessage()).append('\n');
                    msg.append("SQLState: " + ex.getSQLState()).append('\n');
                    msg.append("ErrorCode: " + ex.getErrorCode()).append('\n');
                    ex=ex.getNextException();
                }
                _log(msg.toString());
            }
        }
        return err;
    }

    /**
     * Writes a line to the connector log.
     * @param s print string
     */
    private void _log(String s) {
		_log(s,null);
    }

    /**
     * Writes a line and an optional stack trace to the connector log.
     * @param s print string
     */
    private void _log(String s, Throwable t) {
		// With no writer from JDBCLoader the message is dropped.
		PrintWriter w = JDBCLoader.getLogWriter();
	    if (w != null) {
		    w.println(s);
		    if(t != null)
			    t.printStackTrace(w);
    	}
    }

    /**
     * Prints to standard output with a time stamp from the shared df format.
     */
    private void dprintln(String s) {
        System.out.println("["+df.format(new Date())+"] "+s);
    }

    /**
     * Joins java.sql.Date and Time text into the form yyyy-mm-dd hh:mm:ss, in the JVM's default
     * time zone.
     */
    public static String FormatAsSQLDate(Date arg) {
        StringBuffer ret = new StringBuffer();
        java.sql.Date d = new java.sql.Date(arg.getTime());
        ret.append(d.toString()).append(' ');
        Time t = new Time(arg.getTime());
        ret.append(t.toString());
        return ret.toString();
    }

    /**
     * Maps a java.sql.Types code to a Lasso type code.
     */
    private int sqlToLassoType(int sqlType) {
        int type=0;

        // Codes not listed, such as VARCHAR, map to 0 here, while addColumnInfo maps unlisted
        // codes to TYPE_CHAR.
        switch(sqlType) {
            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.INTEGER:
            case Types.SMALLINT:    type=LassoValue.TYPE_INT; break;
            case Types.LONGVARBINARY:
            case Types.BINARY:
            case Types.BLOB:
            case Types.CLOB:        type=LassoValue.TYPE_BLOB; break;
            case Types.LONGVARCHAR:
            case Types.CHAR:        type=LassoValue.TYPE_CHAR; break;
            case Types.NULL:        type=LassoValue.TYPE_NULL; break;
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:      type=LassoValue.TYPE_DECIMAL; break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:   type=LassoValue.TYPE_DATETIME; break;
            case Types.OTHER:
            case Types.JAVA_OBJECT: type=LassoValue.TYPE_OBJECT; break;
            case Types.ARRAY:       type=LassoValue.TYPE_ARRAY; break;
            case Types.REF:         type=LassoValue.TYPE_REFERENCE; break;
            default:	break;
        }

        return type;
    }

	/**
	 * Appends the quoted database, optional schema and table name.
	 * Returns false if the table or database name is missing.
	 */
	private boolean addTarget(LassoCall lasso, StringBuffer to) {
	    LassoValue db=new LassoValue();
	    LassoValue table = new LassoValue();
	    int err;

	    // The table name is checked first; either name missing returns false with nothing
	    // appended.
	    if(((err = lasso.getTableName(table)) != 0)
	        || table.data() == null || table.data().length() == 0)
	        return false;

	    if(((err = lasso.getDataSourceName(db,null,null)) != 0)
	        || db.data() == null || db.data().length() == 0)
	        return false;

		// Example: quote ", separator ".", database sales, table orders and no schema give
		// "sales"."orders" followed by a space.
		to.append(_QuoteCharacter).append(db.data()).append(_RQ)
			.append(_CatalogSeparator);

		// The schema sits between database and table, unquoted and followed by the same separator.
		// It comes from the request, then from the host's second value, then from _SchemaName.
		if(_SupportsSchemas) {
		    LassoValue schema = new LassoValue();

			err = lasso.getSchemaName(schema);
	        if((err != 0) || schema.data() == null || schema.data().length() == 0) {
		        if((err = lasso.getDataHost(null,schema,null)) == 0 && schema.name() != null
		            && schema.name().length() > 0)
    			    to.append(schema.name());
	    		else
				    to.append(_SchemaName);
		    }
		    else
			    to.append(schema.data());

			to.append(_CatalogSeparator);
		}

        // The trailing space lets callers append WHERE or SET directly.
        to.append(_QuoteCharacter).append(table.data()).append(_RQ).append(' ');

        return true;
	}

	/**
	 * Appends a comparison of the given value for a search
	 * operator (represented internally by an integer value):
	 * a ? marker, with the value (and its LIKE wildcards) added to args.
	 *
	 * If the operator is not recognized, a "begins with"
	 * LIKE comparison is appended.
	 * @param to StringBuffer
	 * @param arg int
	 */
	private void addSearchField(StringBuffer to, Vector args, LassoValue pair, int arg) {
		switch(arg) {
			case LassoOperators.OP_NOT_BEGINS_WITH:	// not begins with
			    to.append(" NOT LIKE ?"); args.addElement(pair.data() + "%"); break;
			case LassoOperators.OP_NOT_CONTAINS:	// not contains
			    to.append(" NOT LIKE ?"); args.addElement("%" + pair.data() + "%"); break;
			case LassoOperators.OP_NOT_ENDS_WITH:	// not ends with
			    to.append(" NOT LIKE ?"); args.addElement("%" + pair.data()); break;
			case LassoOperators.OP_LESS_THAN:
			    to.append(" < ?"); args.addElement(pair.data()); break;
			case LassoOperators.OP_LESS_THAN_EQUALS:
			    to.append(" <= ?"); args.addElement(pair.data()); break;
			case LassoOperators.OP_EQUALS:
			    to.append(" = ?"); args.addElement(pair.data()); break;
			case LassoOperators.OP_GREATER_THAN:
			    to.append(" > ?"); args.addElement(pair.data()); break;
			case LassoOperators.OP_GREATER_THAN_EQUALS:
			    to.append(" >= ?"); args.addElement(pair.data()); break;
			case LassoOperators.OP_AND:
			    to.append(" AND "); break;
			case LassoOperators.OP_NOT_EQUALS:
			    to.append(" <> ?"); args.addElement(pair.data()); break;
			case LassoOperators.OP_OR:
			    to.append(" OR ?"); args.addElement(pair.data()); break;
			case LassoOperators.OP_CONTAINS:	// contains
			    to.append(" LIKE ?"); args.addElement("%" + pair.data() + "%"); break;
			case LassoOperators.OP_ENDS_WITH:	// ends with
			    to.append(" LIKE ?"); args.addElement("%" + pair.data()); break;
			// Any other code, OP_BEGINS_WITH included, becomes a begins-with LIKE.
			default:
			    to.append(" LIKE ?"); args.addElement(pair.data() + "%"); break;
		}
	}


	/**
	 * If the database table has a single primary key,
	 * then the file need only supply the name of the
	 * column to use as a key and the Lasso module will
	 * construct the Where clause from the primary key
	 * column and the record ID.
	 */
	private boolean addPrimaryKeySearch(LassoCall lasso, StringBuffer to, Vector args) {
		LassoValue key = new LassoValue();

		if((lasso.getPrimaryKeyColumn(key) == 0)
			&& (key.name() != null && key.name().length() > 0)) {
			// The key column is quoted; the WHERE text is appended before the value is checked, so
			// a false return leaves the buffer half built and callers then drop it.
			to.append(" WHERE ").append(_QuoteCharacter)
				.append(key.name()).append(_RQ).append(" = ");
			// An empty key value returns false, so doUpdate and doDelete refuse to run.
			if(key.data() != null && key.data().length() > 0) {
				addSearchValue(to,args,key.data(),LassoValue.TYPE_NULL);
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports the name, nullability, Lasso type and
	 * read-only flag of each result set column to Lasso.
	 */
	private void addColumnInfo(LassoCall lasso, ResultSetMetaData meta)
		throws SQLException {

		// BIT and NUMERIC are reported as integers, and every type not listed, VARCHAR included,
		// as TYPE_CHAR.
		int numFields=meta.getColumnCount();
		int nullsOK=ResultSetMetaData.columnNullable;
		int i, type;

		for(i=1; i<=numFields; i++) {
			switch(meta.getColumnType(i)) {
				case Types.BIT:
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.NUMERIC:
				case Types.INTEGER:
				case Types.SMALLINT:    type=LassoValue.TYPE_INT; break;
				case Types.NULL:        type=LassoValue.TYPE_NULL; break;
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:      type=LassoValue.TYPE_DECIMAL; break;
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:   type=LassoValue.TYPE_DATETIME; break;
				default:    type=LassoValue.TYPE_CHAR; break;
			}

			// Nullability is 1 only for columnNullable, so columnNullableUnknown counts as 0; the
			// last argument is one of two fixed flag codes picked by isReadOnly.
			lasso.addColumnInfo(
				meta.getColumnName(i),
				(meta.isNullable(i) == nullsOK ? 1 : 0),
				type,
				(meta.isReadOnly(i) ? 1852665700 : 1852796517));
		}
	}
	/**
	 * Appends a ? marker for a search value and adds the value to args.
	 * The pattern operators (begins with, contains, ends with and their
	 * negations) get the matching LIKE wildcards.
	 */
	private void addSearchValue(StringBuffer to, Vector args, String value, int op) {
		// A null value is written as the NULL literal and an empty one as '', neither added to
		// args; with addOperator's IS for a null equality this gives "IS NULL".
		if(value == null)
			to.append("NULL");
		else if(value.length() == 0)
			to.append("''");
		else if((op != LassoOperators.OP_ENDS_WITH)
			&& (op != LassoOperators.OP_NOT_ENDS_WITH)
			&& (op != LassoOperators.OP_CONTAINS)
			&& (op != LassoOperators.OP_NOT_CONTAINS)
			&& (op != LassoOperators.OP_BEGINS_WITH)
			&& (op != LassoOperators.OP_NOT_BEGINS_WITH)) {
			// A full-text operator wraps its marker in parentheses.
			if(op == LassoOperators.OP_IN_FULL_TEXT)
			    to.append("(");

		    to.append("?");
		    args.addElement(value);

		    if(op == LassoOperators.OP_IN_FULL_TEXT)
			    to.append(")");
		}
		else {
			StringBuffer pattern = new StringBuffer();
			// leading wildcard for "ends with" and "contains"
			if((op == LassoOperators.OP_ENDS_WITH)
				|| (op == LassoOperators.OP_NOT_ENDS_WITH)
				|| (op == LassoOperators.OP_CONTAINS)
				|| (op == LassoOperators.OP_NOT_CONTAINS))
				pattern.append("%");
			// Example: OP_BEGINS_WITH with ab binds "ab%", OP_ENDS_WITH binds "%ab", and
			// OP_CONTAINS binds "%ab%".
			pattern.append(value);
			// trailing wildcard for "begins with" and "contains"
			if((op == LassoOperators.OP_BEGINS_WITH)
				|| (op == LassoOperators.OP_NOT_BEGINS_WITH)
				|| (op == LassoOperators.OP_CONTAINS)
				|| (op == LassoOperators.OP_NOT_CONTAINS))
				pattern.append("%");
			to.append("?");
			args.addElement(pattern.toString());
		}
	}
	/**
	 * Append the fields to be returned
	 * from the SQL query.
	 * In case of a wildcard '*' we simply
	 * put a '*' in the SQL query.
	 */
	private void addReturnFields(LassoCall lasso, StringBuffer to) {
		// No return columns give *. Otherwise each non-empty name is wrapped in _QuoteCharacter
		// and _RQ, and an empty one adds only its separating comma.
		IntValue num = new IntValue();
		lasso.getReturnColumnCount(num);

		if(num.intValue() == 0) {
			to.append("*");
			return;
		}

		LassoValue val = new LassoValue();
		for(int i = 0, max = num.intValue();
			i < max && lasso.getReturnColumn(i, val) == 0;
			i++) {
			if(i > 0)
				to.append(",");
			if(val.data().length() > 0)
				to.append(_QuoteCharacter).append(val.data()).append(_RQ);
		}
	}

	/**
	 * Appends an ORDER BY clause built from the sort columns;
	 * a sort column of type 1 is sorted descending.
	 */
	private void addSortOrder(LassoCall lasso, StringBuffer to) {
		IntValue num = new IntValue();
		LassoValue val = new LassoValue();
		lasso.getSortColumnCount(num);

		int count=num.intValue();

		boolean found = false;

		// Example: sort columns a of type 0 and b of type 1 give " ORDER BY a,b DESC "; empty
		// names are skipped and do not get a comma.
		for(int i = 0;
			i < count && lasso.getSortColumn(i,val) == 0;
			i++) {
			if(val.data() == null || val.data().length() == 0)
				continue;
			if(!found) {
				to.append(" ORDER BY ");
				found = true;
			}
			else
				to.append(",");

			to.append(val.data());

			if(val.type() == 1)
				to.append(" DESC ");
		}
	}

	/**
	 * Converts a SQL operator (represented internally
	 * by an integer value) into a String representation
	 * and appends it to a String buffer.
	 *
	 * If the value passed in is not recognized as a
	 * valid operator, then the equals operator is appended.
	 */
	private void addOperator(StringBuffer to, int arg, String value) {

		// OP_EQUALS and OP_NOT_EQUALS with a null value give IS and IS NOT, so that
		// addSearchValue's NULL literal forms a valid test.
		switch(arg) {
			case LassoOperators.OP_IN_LIST:
			    to.append(" IN "); break;
			case LassoOperators.OP_NOT_BEGINS_WITH:
			case LassoOperators.OP_NOT_CONTAINS:
			case LassoOperators.OP_NOT_ENDS_WITH:
				to.append(" NOT LIKE "); break;
			case LassoOperators.OP_NOT_IN_LIST:
			    to.append(" NOT IN "); break;
			case LassoOperators.OP_LESS_THAN:
			    to.append(" < "); break;
			case LassoOperators.OP_LESS_THAN_EQUALS:
			    to.append(" <= "); break;
			case LassoOperators.OP_EQUALS:
			    if(value == null)
			        to.append(" IS ");
			    else
			        to.append(" = ");
			    break;
			case LassoOperators.OP_GREATER_THAN:
			    to.append(" > "); break;
			case LassoOperators.OP_GREATER_THAN_EQUALS:
			    to.append(" >= "); break;
			case LassoOperators.OP_NOT_EQUALS:
				if(value == null)
				    to.append(" IS NOT ");
				else
				    to.append(" <> ");
				break;
			case LassoOperators.OP_BEGINS_WITH:
			case LassoOperators.OP_CONTAINS:
			case LassoOperators.OP_ENDS_WITH:
				to.append(" LIKE "); break;
			default: to.append(" = "); break;
		}
	}

	// Accepts both the short and the long spelling of the group keywords.
	private boolean ISOPBEGIN(String X) {
	    return (X.equalsIgnoreCase("opbegin") || X.equalsIgnoreCase("operatorbegin"));
	}

	/**
	 * Case-insensitive like ISOPBEGIN, matching opend and operatorend.
	 */
	private boolean ISOPEND(String X) {
	    return (X.equalsIgnoreCase("opend") || X.equalsIgnoreCase("operatorend"));
	}

	/**
	 * Appends the WHERE clause of the SQL query, built either
	 * from the primary key or from the input columns, honouring
	 * nested operator groups (opbegin/opend).
	 */
	private void addSearchCriteria(LassoCall lasso, StringBuffer to, Vector args, int defaultOp) {
		// Works in two passes. The first collects the input columns into validValues behind a
		// group opened with the request's logical operator, dropping empty values and empty
		// groups. The second writes the WHERE clause, keeping a stack of group operators to choose
		// AND or OR between items.
		IntValue iv = new IntValue();
		LassoValue val = new LassoValue();

		// A primary key with both name and value yields a single equality and ignores the input
		// columns.
		lasso.getPrimaryKeyColumn(val);
		if(val.name() != null && val.name().length() > 0
			&& val.data() != null && val.data().length() > 0) {
			to.append(" WHERE ").append(_QuoteCharacter)
				.append(val.name()).append(_RQ).append(" = ?");
			args.addElement(val.data());
		}
		else {
			lasso.getInputColumnCount(iv);
			int num = iv.intValue();
			if(num == 0)
				return;

			Vector validValues = new Vector(num);
			int op=0;

			lasso.getLogicalOp(iv);
			op=iv.intValue();
			LassoValue tmpVal = new LassoValue();
			// This synthetic group holds the whole clause; it is closed by the loop at the end,
			// since no input column closes it.
			tmpVal.setName("opbegin");
			if(op == LassoOperators.OP_OR)
			    tmpVal.setData("or");
			else
			    tmpVal.setData("and");
			validValues.addElement(tmpVal);

			int i=0;

			for(i = 0; i < num; i++) {
				val = new LassoValue();
				if(lasso.getInputColumn(i,val) != 0)
					return;
				if(ISOPEND(val.name()))
				    val.setData("something");	// hack to bypass check below
				// Empty values are skipped except for equality and inequality, which still compare
				// against '' .
				if(((val.data() == null || val.data().length()==0))
				    && (val.type() != LassoOperators.OP_EQUALS && val.type() != LassoOperators.OP_NOT_EQUALS))
					continue;
				// An opend right after an opbegin removes the empty group.
				if((i != 0)
	                && (ISOPEND(val.name()))
	                && (ISOPBEGIN(((LassoValue) validValues.lastElement()).name())))
	                    validValues.setSize(validValues.size()-1);
				else
				    validValues.addElement(val);
			}
			// Only the synthetic group remains, so no WHERE is written.
			num = validValues.size();
			if(num <= 1)
				return;
			to.append(" WHERE ");

			// opStack[pos] holds the innermost open group's operator; pos is -1 when no group is
			// open.
			int opStack[] = new int[num];
			int pos = -1;

			for(i = 0; i < num; i++) {
				LassoValue curr = (LassoValue) validValues.elementAt(i);

                // Handle nested groups which may have nested NOT groups
				if(ISOPBEGIN(curr.name())) {

                    // A NOT group writes NOT ( and pushes OP_NOT; the join step looks through it
                    // to the nearest enclosing AND or OR.
                    if(curr.data().equalsIgnoreCase("not")) {
                        to.append("NOT (");
                        pos++;
                        opStack[pos]=LassoOperators.OP_NOT;
                    }
                    else {
                        if(curr.data().equalsIgnoreCase("and")) {
                            pos++;
                            opStack[pos]=LassoOperators.OP_AND;
                        }
                        else if(curr.data().equalsIgnoreCase("or")) {
                            pos++;
                            opStack[pos]=LassoOperators.OP_OR;
                        }
                        else {
                            // A group with no recognized operator uses the request's logical
                            // operator.
                            pos++;
                            opStack[pos]=op;
                        }
                        to.append("(");
                    }
                }
                else {
                    // A group end closes the parenthesis and pops the operator stack.
                    if(ISOPEND(curr.name())) {
                        to.append(")");
                        pos--;
                    }
                    else {
                        // Full-text conditions leave out the column name and give only the
                        // operator and the bracketed value.
                        if((curr.type() != LassoOperators.OP_IN_FULL_TEXT))
                            to.append(curr.name());
    		            // A defaultOp other than TYPE_NULL replaces each condition's own operator.
    		            if(defaultOp != LassoValue.TYPE_NULL)
                            curr.setType(defaultOp);
                        addOperator(to,curr.type(),curr.data());
                        addSearchValue(to,args,curr.data(),curr.type());
                    }
                    // Join with the next item unless it closes the group, using the
                    // innermost operator that is not NOT.
                    if(((i+1) < num) && !ISOPEND(((LassoValue) validValues.elementAt(i+1)).name())) {
                        // Example: logical op AND with a = 1 and b contains x gives " WHERE (a = ?
                        // AND b LIKE ?)" with args "1" and "%x%". No joiner is written after an
                        // opbegin or before an opend.
                        int p=pos;
                        int q = p--;
                        int lastOp = opStack[q];
                        while(p >= 0 && (lastOp == LassoOperators.OP_NOT)) {
                            q = p--;
                            lastOp = opStack[q];
                        }

                        if(lastOp != LassoOperators.OP_AND)
                            to.append(" OR ");
                        else
                            to.append(" AND ");
                    }
                }
			}

		    // Close any groups left open.
		    while(pos > -1) {
			    // Closes every group still open, the synthetic outer one included.
			    to.append(")");
			    --pos;
    		}
		}
	}

    public static String getVersion() {
        return version;
    }

    /**
     * Running the class standalone only prints the version string.
     */
    public static void main(String[] args) {
        System.out.println(version);
    }


    /**
     * Turns a missing class into NoClassDefFoundError, so callers need not handle a checked
     * exception.
     */
    static Class classForName(String className) {
	    try {
        	return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * One connection pool per host id. It binds itself in JDBCLoader's context as "jdbc/<id>",
     * serves connections per user through a SharedPoolDataSource, and must be closed to unbind and
     * release the pool.
     */
    class Host {
		private int id;
        private String url;
        private String name;
        private String user;
        private String password;
        private Properties properties;

        /**
         * Builds the pool source by type: a DriverAdapterCPDS for type 3, or for types 1 and 2 a
         * vendor ConnectionPoolDataSource rebuilt from its Reference with server, port and
         * credentials added. Any failure throws, and getPooledConnection turns it into a null
         * connection.
         */
        public Host(int id, LassoValue host, LassoValue auth) throws ClassNotFoundException,
	        InstantiationException, IllegalAccessException, NamingException {
            String h = host.name();
            if(h == null || h.trim().length() == 0)
                throw new InstantiationException("Could not create new instance of "
	                + source.getName() + " class: missing url or serverName property.");

            url = h;
            this.id = id;
            user = auth.name();
            password = auth.data();

            // The host value's data holds the URL-style property string read by parsePropsURL.
            Properties props = parsePropsURL(null,host.data());

            // For type 3, the parsed properties reach only setPoolAttributes; the adapter gets
            // just the driver class and URL.
            if(type == 3) {
                _log("JDBC properties :" + props);
				cpds = new DriverAdapterCPDS();
				((DriverAdapterCPDS) cpds).setDriver(source.getName());
				((DriverAdapterCPDS) cpds).setUrl(url);
            }
            else if((type == 1)
                || (type == 2)) {
    		    ConnectionPoolDataSource ds = (ConnectionPoolDataSource) source.newInstance();
    		    Reference ref = ((Referenceable) ds).getReference();
				ObjectFactory factory = null;
				if(ref.getFactoryClassName() != null) {
					Class fClass = Class.forName(ref.getFactoryClassName());
					if(fClass != null) {
						factory = (ObjectFactory) fClass.newInstance();
                        _log("Found ObjectFactory: " + ref.getFactoryClassName());
                    }
				}
				// The host is either "server" or "server:port".
				int pos = url.indexOf(':');
				// Example: "dbhost:5000" adds serverName dbhost, and 5000 under both portNumber
				// and port; a host with no colon adds only serverName.
				if(pos != -1) {
		            ref.add(new StringRefAddr("serverName",url.substring(0, pos)));
		            ref.get("portNumber");
		            String port = url.substring(pos + 1);
		            ref.add(new StringRefAddr("portNumber",port));
		            ref.add(new StringRefAddr("port",port));
		        }
				else {
		            ref.add(new StringRefAddr("serverName",url));
				}

				// Use "userName" if the reference already defines it, else "user".
		        if(user != null && user.length() > 0) {
				    Object tmp = ref.get("userName");
					ref.add(tmp != null ? new StringRefAddr("userName",user)
							: new StringRefAddr("user",user));
				}
				if(password != null && password.length() > 0) {
				    ref.add(new StringRefAddr("password",password));
				}

    		    // props goes in as the JNDI environment, to the reference's own factory when one
    		    // is named, else to NamingManager.
    		    try {
    			    Object tmp = null;
    			    if(factory != null)
    			        tmp = factory.getObjectInstance(ref, null, null, props);
    			    else
    			        tmp = NamingManager.getObjectInstance(ref, null, null, props);
    			    cpds = (ConnectionPoolDataSource) tmp;
                }
                catch(Throwable e) {
	                _log("Exception in NamingManager.getObjectInstance:");
	                if(e != null && e instanceof NamingException)
		                e = ((NamingException) e).getRootCause();
	                e.printStackTrace();
                    // If rebuilding fails, the original instance is used without the added server
                    // and credential settings.
                    cpds = ds;
                }
                if(cpds == null)
    	            throw new InstantiationException("Could not create new instance of "
    		            + source.getName() + " class.");
            }
            else if(type == 4) {
    	        throw new IllegalAccessException("Basic DataSource classes are not supported.");
            }

            // Pool settings are applied before binding; an error there, or in the bind, throws
            // before the Host is stored.
            ds = new SharedPoolDataSource();
			ds.setConnectionPoolDataSource(cpds);
            setPoolAttributes(props);

		    JDBCLoader.getContext().bind("jdbc/" + id,this);
        }

        /**
         * Draws from the shared pool for this user name and password.
         */
        Connection getConnection(String us, String pass) throws SQLException {
            return ds.getConnection(us, pass);
        }

        /**
         * Like the two-argument form but reads the credentials from the request; missing host info
         * returns null.
         */
        Connection getConnection(LassoCall lasso) throws SQLException {
            LassoValue host = new LassoValue();
            LassoValue auth = new LassoValue();
            if((lasso.getDataHost(host,auth) != 0)
                || host.name() == null
                || host.name().length() == 0) {
                _log("Missing host info: " + host + ", " + auth);
                return null;
            }
            return getConnection(auth.name(),auth.data());
        }

        /**
         * Unbinds the JNDI name and then closes the pool; a failure in either is only logged.
         */
        void close() {
	        try {
	            JDBCLoader.getContext().unbind("jdbc/" + id);
                ds.close();
            }
            catch(Exception e) {
		        _log("Exception in Host.close()");
		        e.printStackTrace();
            }
        }

        /**
         * Applies pool settings from the parsed properties; with none, the pool keeps its
         * defaults. A non-numeric count throws NumberFormatException out of the constructor.
         */
        void setPoolAttributes(Properties props) {
	        _log("Setting pool properties: " + props);
	        if(props == null || props.size() == 0)
		        return;
            Object val;

            if((val = props.getProperty(POOL_MAX_ACTIVE)) != null)
                ds.setMaxActive(Integer.parseInt((String) val));
            // With other properties present, a missing max-wait-time becomes 10000 milliseconds.
            if((val = props.getProperty(POOL_MAX_WAIT, "10000")) != null)
                ds.setMaxWait(Integer.parseInt((String) val));
            if((val = props.getProperty(POOL_MAX_IDLE)) != null)
                ds.setMaxIdle(Integer.parseInt((String) val));
            if((val = props.getProperty(TEST_VALIDATE_QUERY)) != null)
                ds.setValidationQuery((String) val);
            // new Boolean(String) is true only for "true", ignoring case; any other text turns the
            // test off.
            if((val = props.getProperty(TEST_ON_BORROW)) != null)
                ds.setTestOnBorrow(new Boolean((String) val).booleanValue());
            if((val = props.getProperty(TEST_ON_RETURN)) != null)
                ds.setTestOnReturn(new Boolean((String) val).booleanValue());
            if((val = props.getProperty(TEST_WHILE_IDLE)) != null)
                ds.setTestWhileIdle(new Boolean((String) val).booleanValue());
            properties = props;
		}

		Properties getProperties() {
			return properties;
		}

        String getURL() {
            return url;
        }

        int getID() {
            return id;
        }

        /**
         * cpds is the source of physical connections; ds is the per-user pool built on top of it
         * by the constructor.
         */
        private ConnectionPoolDataSource cpds = null;
        private SharedPoolDataSource ds = null;
    }
}
