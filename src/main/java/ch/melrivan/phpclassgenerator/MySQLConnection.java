package ch.melrivan.phpclassgenerator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Connection to a MySQL database, reading the structure of a table.
 * 
 * 
 */
public class MySQLConnection extends DBConnection {

	protected MySQLConnection(String product, String hostname, String uname,
			String pwd, String database, String tablename) throws SQLException {
		super(product, hostname, uname, pwd, database, tablename);
	}

	@Override
	protected void loadDriver() {
		try {
			Class.forName("com.mysql.cj.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the columns, the primary key and the unique keys of the table.
	 * 
	 * @return the structure of the table.
	 */
	@Override
	protected DBStructure getStructure() throws SQLException {
		DBStructure structure = new DBStructure();
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("SHOW COLUMNS FROM `" + table + "`");
		while (rs.next()) {
			structure.addDBField(rs.getString("Field"), rs.getString("Type"),
					rs.getString("Null").equals("YES"));
		}
		// Unique indexes in index order, their columns in the order within the index
		Map<String, Vector<String>> keys = new LinkedHashMap<String, Vector<String>>();
		rs = stmt.executeQuery("SHOW INDEX FROM `" + table + "`");
		while (rs.next()) {
			if (rs.getInt("Non_unique") == 0) {
				keys.computeIfAbsent(rs.getString("Key_name"), k -> new Vector<String>())
						.add(rs.getString("Column_name"));
			}
		}
		stmt.close();
		Vector<String> pk = keys.remove("PRIMARY");
		structure.setPkName(pk == null ? new String[0] : pk.toArray(new String[0]));
		for (Vector<String> key : keys.values()) {
			structure.addUniqueKeys(key.toArray(new String[0]));
		}
		return structure;
	}
}
