package lassohost;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The 8.0 JDBC connector of part 002 on H2. Its data source classes take only a server name and port,
 * so each run first sets H2's plain Driver and names the JDBC URL as the host.
 */
public class JDBC002Test
{
	static final String H2 = "inline: -datasource='org.h2.jdbcx', -host='jdbc:h2:./shop', -username='sa', ";
	static final String ITEMS = H2 + "-database='PUBLIC', -table='ITEMS', ";

	private static String run(String... requests) throws Exception
	{
		return new Host().run("002", JDBCTest.with(new String[] {H2 + "-setdriver='org.h2.Driver'",
				H2 + "-sql='CREATE TABLE items(id INT PRIMARY KEY, name VARCHAR(20), price INT)'",
				H2 + "-sql='INSERT INTO items VALUES (1, \\'apple\\', 3), (2, \\'pear\\', 5), (3, \\'plum\\', 7)'"}, requests));
	}

	@Test
	public void answersThePart001Requests() throws Exception
	{
		String out = run(H2 + "-search, -statement='SELECT name FROM items ORDER BY id', -maxrecords=1, -skiprecords=1",
				H2 + "-search, -statement='SELECT * FROM items', -statementonly", H2 + "-driverinfo", H2 + "-schemanames",
				"$c = java_bean: 'javax.naming.InitialContext'", "$c->lookup: 'jdbc/1'", H2 + "-sql='CREATE USER bob PASSWORD \\'pw\\' ADMIN'",
				H2.replace("'sa'", "'bob', -password='pw'") + "-sql='SELECT CURRENT_USER'");
		assertTrue(out, out.contains("statement: SELECT name FROM items ORDER BY id\ncolumns: NAME\nrow: pear\nfound: 3\n"));
		assertTrue(out, out.contains("-statementonly\nstatement: SELECT * FROM items\n> "));
		assertTrue(out, out.contains("=> array(org.h2.Driver, 2, 3, 2, true)\n"));
		assertTrue(out, out.contains("result: INFORMATION_SCHEMA\nresult: PUBLIC\n"));
		assertTrue(out, out.contains("> $c->lookup: 'jdbc/1'\n=> com.calnelia.jdbc.JDBCDataSource$Host@"));
		assertTrue(out, out.contains("columns: CURRENT_USER\nrow: BOB\nfound: 1\n"));
	}

	@Test
	public void searchesWithTheBuiltSQL() throws Exception
	{
		String out = run(ITEMS + "-search, -op='gt', 'PRICE'='3', -op='bw', 'NAME'='p', -returnfield='NAME', -sortfield='PRICE', -sortorder='descending'",
				ITEMS + "-search, -oplogical='or', -op='eq', 'NAME'='apple', -op='eq', 'NAME'='plum'",
				ITEMS + "-search, -keyfield='ID', -keyvalue='2'");
		assertTrue(out, out.contains("statement: SELECT NAME FROM \"PUBLIC\".\"ITEMS\"  WHERE PRICE > ? AND NAME LIKE ? ORDER BY PRICE DESC \n"
				+ "columns: NAME\nrow: plum\nrow: pear\nfound: 2\n"));
		assertTrue(out, out.contains("WHERE NAME = ? OR NAME = ?\ncolumns: ID, NAME, PRICE\nrow: 1, apple, 3\nrow: 3, plum, 7\n"));
		assertTrue(out, out.contains("WHERE ID = ?\ncolumns: ID, NAME, PRICE\nrow: 2, pear, 5\nfound: 1\n"));
	}

	@Test
	public void addsUpdatesAndDeletesWithTheBuiltSQL() throws Exception
	{
		String out = run(ITEMS + "-add, 'ID'='4', 'NAME'='fig', 'PRICE'='2'", ITEMS + "-add, 'ID'='5', 'NAME'='o\\'neil', 'PRICE'='1'",
				ITEMS + "-update, -keyfield='ID', -keyvalue='4', 'PRICE'='9'", ITEMS + "-delete, -keyfield='ID', -keyvalue='1'",
				ITEMS + "-update, -keyfield='ID', -keyvalue='5', 'NAME'='it\\'s'", ITEMS + "-search, -op='eq', 'NAME'='it\\'s'",
				H2 + "-sql='SELECT id, price FROM items ORDER BY id'");
		assertTrue(out, out.contains("statement: INSERT INTO \"PUBLIC\".\"ITEMS\"  (ID,NAME,PRICE) VALUES (?,?,?)\nfound: 1\n"));
		assertTrue(out, out.contains("statement: UPDATE \"PUBLIC\".\"ITEMS\"  SET PRICE = ? WHERE \"ID\" = ?\nfound: 1\n"));
		assertTrue(out, out.contains("statement: DELETE FROM \"PUBLIC\".\"ITEMS\"  WHERE \"ID\" = ?\nfound: 1\n"));
		assertTrue(out, out.contains("WHERE NAME = ?\ncolumns: ID, NAME, PRICE\nrow: 5, it's, 1\nfound: 1\n"));
		assertTrue(out, out.contains("row: 2, 5\nrow: 3, 7\nrow: 4, 9\nrow: 5, 1\nfound: 4\n"));
	}

	@Test
	public void showsTheColumnsOfTheTable() throws Exception
	{
		String out = run(ITEMS + "-show");
		assertTrue(out, out.contains("-show\ncolumns: ID, NAME, PRICE\n"));
	}

	@Test
	public void aMissingTableOrKeyGivesAnError() throws Exception
	{
		String out = run(H2 + "-database='PUBLIC', -table='NONE', -search", ITEMS + "-delete",
				"inline: -datasource='org.h2.jdbcx', -host='jdbc:nosuch:x', -username='sa', -sql='SELECT 1'");
		assertTrue(out, out.contains("error 42102: JDBC Error: Table \"NONE\" not found"));
		assertTrue(out, out.contains("-delete\nerror -9957"));
		assertTrue(out, out.contains("error -3000: JDBC Error: No suitable driver found for jdbc:nosuch:x"));
	}
}
