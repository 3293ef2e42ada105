/*
 * Abstract base for a link to one database table: the constructor lowercases host and product,
 * stores the credentials, lets the subclass load its driver and then opens a JDBC connection,
 * while subclasses supply getStructure to read the table's metadata.
 */
package ch.melrivan.phpclassgenerator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public abstract class DBConnection {

	protected Connection conn = null;
	protected String host = null;
	protected String product = null;
	protected String user = null;
	protected String password = null;
	protected String table = null;
	protected String db = null;
	
	protected DBConnection(String product, String hostname,
			String uname, String pwd, String database, String tablename) throws SQLException {
		host = hostname.toLowerCase();
		this.product = product.toLowerCase();
		user = uname;
		password = pwd;
		db = database;
		table = tablename;
		loadDriver();
		// Get a connection
		String dbConnectionString = "jdbc:" + product + "://" + host + "/" + db;
		conn = DriverManager.getConnection(dbConnectionString, user,
				password);
	}

	protected abstract void loadDriver();
	
	/**
	 * Setters only change stored fields; the connection already opened keeps its original
	 * settings.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setTable(String table) {
		this.table = table;
	}

	protected abstract DBStructure getStructure() throws SQLException;
	
}
