/*
 * Picks a DBConnection implementation by product name, ignoring case; only mysql is recognized,
 * and any other product yields null.
 */
package ch.melrivan.phpclassgenerator;

import java.sql.SQLException;

public class DBConnectionFactory {

	public static DBConnection getConnection(String product, String hostname,
			String uname, String pwd, String database, String tablename) throws SQLException {
		product = product.toLowerCase();
		
		if ( product.equals("mysql")){
			return new MySQLConnection(product,hostname,uname,pwd,database,tablename);
		}
		return null;
	}

}
