package lassohost;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

/** The JDBC connector of part 001 on H2, through the stand-in host's inline requests. */
public class JDBCTest
{
	static final String H2 = "inline: -datasource='org.h2.jdbcx', -host='localhost', -hostdata='url=jdbc:h2:./shop', -username='sa', ";
	static final String[] ITEMS = {H2 + "-sql='CREATE TABLE items(id INT PRIMARY KEY, name VARCHAR(20), price INT)'",
			H2 + "-sql='INSERT INTO items VALUES (1, \\'apple\\', 3), (2, \\'pear\\', 5), (3, \\'plum\\', 7)'"};

	static String[] with(String[] first, String... more)
	{
		String[] all = new String[first.length + more.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}

	@Test
	public void startRegistersTheH2DataSourceAndLogsTwoLevelsUp() throws Exception
	{
		Host host = new Host();
		String out = host.run("001");
		assertTrue(out, out.contains("Registered data source: org.h2.jdbcx"));
		String log = new String(Files.readAllBytes(host.scratch.resolve("JDBCLog.txt")));
		assertTrue(log, log.contains("Inspecting h2.jar ..."));
	}

	@Test
	public void runsStatementsAndTheSearchContext() throws Exception
	{
		String out = new Host().run("001", with(ITEMS, H2 + "-sql='SELECT * FROM items ORDER BY id'",
				H2 + "-search, -statement='SELECT name FROM items ORDER BY id', -maxrecords=1, -skiprecords=1",
				H2 + "-add, -statement='INSERT INTO items VALUES (4, \\'fig\\', 2)'",
				H2 + "-update, -statement='UPDATE items SET price = 9 WHERE id = 4'",
				H2 + "-delete, -statement='DELETE FROM items WHERE id < 3'",
				H2 + "-search, -statement='SELECT * FROM items', -statementonly",
				H2 + "-sql='SELECT id, price FROM items ORDER BY id'"));
		assertTrue(out, out.contains("found: 3\n"));
		assertTrue(out, out.contains("columns: ID, NAME, PRICE\nrow: 1, apple, 3\nrow: 2, pear, 5\nrow: 3, plum, 7\nfound: 3\n"));
		assertTrue(out, out.contains("statement: SELECT name FROM items ORDER BY id\ncolumns: NAME\nrow: pear\nfound: 3\n"));
		assertTrue(out, out.contains("-statementonly\nstatement: SELECT * FROM items\n> "));
		assertTrue(out, out.contains("columns: ID, PRICE\nrow: 3, 7\nrow: 4, 9\nfound: 2\n"));
	}

	@Test
	public void answersTheSchemaActions() throws Exception
	{
		String out = new Host().run("001", with(ITEMS, H2 + "-exists='SHOP'", H2 + "-exists='NONE'", H2 + "-databasenames",
				H2 + "-tablenames='SHOP'", H2 + "-schemanames", H2 + "-database='PUBLIC', -table='ITEMS', -show",
				H2 + "-init", H2 + "-tickle", H2 + "-close", H2 + "-term"));
		assertTrue(out, out.contains("-exists='SHOP'\n> "));
		assertTrue(out, out.contains("-exists='NONE'\nerror -3000"));
		assertTrue(out, out.contains("-databasenames\nresult: SHOP\n"));
		assertTrue(out, out.contains("result: INFORMATION_SCHEMA\nresult: PUBLIC\n"));
		assertTrue(out, out.matches("(?s).*-tablenames='SHOP'\n.*result: ITEMS\n.*"));
		assertTrue(out, out.contains("-show\ncolumns: ID, NAME, PRICE\n"));
		assertTrue(out, out.contains("-init\n> "));
		assertTrue(out, out.contains("-tickle\n> "));
		assertTrue(out, out.contains("-close\n> "));
		assertTrue(out, out.endsWith("-term\n"));
	}

	@Test
	public void answersTheConnectorsTags() throws Exception
	{
		String out = new Host().run("001", with(ITEMS, H2 + "-acceptsurl='jdbc:h2:./x'", H2 + "-driverinfo", H2 + "-driverclasses",
				H2 + "-propertyinfo", "inline: -methods, " + H2.substring(8) + "-metainfo",
				"inline: 'supportsTransactionIsolationLevel', " + H2.substring(8) + "-metainfo, -returntype",
				"inline: 'supportsTransactionIsolationLevel', " + H2.substring(8) + "-metainfo, -paramtypes",
				"inline: 'getDatabaseProductName', " + H2.substring(8) + "-metainfo, -params=array()",
				H2 + "-hostinfo", H2 + "-deletehost='1'"));
		assertTrue(out, out.contains("-acceptsurl='jdbc:h2:./x'\n=> true\n"));
		assertTrue(out, out.contains("-driverinfo\n=> array(org.h2.jdbcx.JdbcDataSource, 2)\n"));
		assertTrue(out, out.contains("=> array(pair(org.h2.jdbcx.JdbcDataSource=2), pair(org.h2.Driver=3), pair(org.h2.jdbcx.JdbcConnectionPool=4))\n"));
		assertTrue(out, out.contains("-propertyinfo\n=> array(map(name=url, value=, required=false, description=url, choices=)"));
		assertTrue(out, out.matches("(?s).*-metainfo\n=> array\\(.*getDatabaseProductName.*"));
		assertTrue(out, out.contains("-returntype\n=> boolean\n"));
		assertTrue(out, out.contains("-paramtypes\n=> array(int)\n"));
		assertTrue(out, out.contains("-params=array()\n=> H2\n"));
		assertTrue(out, out.contains("-hostinfo\nerror 0: Not implemented\n"));
		assertTrue(out, out.endsWith("-deletehost='1'\n"));
	}

	@Test
	public void aDriverSetIsKeptForTheNextStart() throws Exception
	{
		Host host = new Host();
		String out = host.run("001", with(ITEMS, H2 + "-setdriver='org.h2.Driver'"));
		assertTrue(out, out.endsWith("-setdriver='org.h2.Driver'\n"));
		out = host.run("001", "inline: -datasource='org.h2.jdbcx', -host='jdbc:h2:./shop', -username='sa', -driverinfo",
				"inline: -datasource='org.h2.jdbcx', -host='jdbc:h2:./shop', -username='sa', -sql='SELECT COUNT(*) FROM items'");
		assertTrue(out, out.contains("=> array(org.h2.Driver, 3, 2, 2, true)\n"));
		assertTrue(out, out.contains("row: 3\n"));
	}

	@Test
	public void aHostWhoseUserChangesConnectsAnew() throws Exception
	{
		String out = new Host().run("001", H2 + "-sql='CREATE USER bob PASSWORD \\'pw\\' ADMIN'",
				H2.replace("'sa'", "'bob', -password='pw'") + "-sql='SELECT CURRENT_USER'", H2 + "-sql='SELECT CURRENT_USER'");
		assertTrue(out, out.contains("columns: CURRENT_USER\nrow: BOB\nfound: 1\n"));
		assertTrue(out, out.contains("columns: CURRENT_USER\nrow: SA\nfound: 1\n"));
	}

	@Test
	public void eachConnectedHostIsBoundInJNDI() throws Exception
	{
		String out = new Host().run("001", H2 + "-sql='SELECT 1'", "$c = java_bean: 'javax.naming.InitialContext'",
				"$c->lookup: 'jdbc/1'", "$c->lookup: 'jdbc/2'");
		assertTrue(out, out.contains("> $c->lookup: 'jdbc/1'\n=> com.calnelia.jdbc.JDBCDataSource$Host@"));
		assertTrue(out, out.contains("> $c->lookup: 'jdbc/2'\nerror -1: Error invoking Java method: jdbc/2"));
	}

	@Test
	public void errorsGiveTheConnectorsCodeAndMessage() throws Exception
	{
		String out = new Host().run("001", H2 + "-sql='SELECT nope'", "inline: -datasource='org.h2.jdbcx', -sql='SELECT 1'",
				H2 + "-setdriver='org.h2.NoSuch'", H2 + "-setdriver='org.h2.Driver'",
				"inline: -datasource='org.h2.jdbcx', -host='jdbc:nosuch:x', -username='sa', -sql='SELECT 1'");
		assertTrue(out, out.contains("error 42122: JDBC Error: Column \"NOPE\" not found"));
		assertTrue(out, out.contains("error -609: JDBC Connector could not establish datasource connection"));
		assertTrue(out, out.contains("error -1728: org.h2.NoSuch class not found."));
		assertTrue(out, out.contains("error -3000: JDBC Error: No suitable driver found for jdbc:nosuch:x"));
	}
}
