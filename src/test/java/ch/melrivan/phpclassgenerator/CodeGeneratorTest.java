/*
 * Runs the generator against a live MySQL-compatible server, with connection settings taken from
 * environment variables and local defaults in static fields shared by both tests. A class-level
 * setup recreates a person table with an auto-increment primary key, a one-column unique key and a
 * two-column unique key. One test checks the generated PHP text and then runs it with the php
 * command line to insert, load and update a row. The other checks the failures for a bad template,
 * an unknown product, a wrong password and a missing table.
 */
package ch.melrivan.phpclassgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Generating a class from a table of the MariaDB server that test.sh starts
 * (see README), and the error paths of the generator.
 */
public class CodeGeneratorTest {

	static final String HOST = System.getenv().getOrDefault("DB_HOST", "127.0.0.1") + ":"
			+ System.getenv().getOrDefault("DB_PORT", "3306");
	static final String DB = System.getenv().getOrDefault("DB_NAME", "phpgen");
	static final String USER = System.getenv().getOrDefault("DB_USER", "phpgen");
	static final String PASSWORD = System.getenv().getOrDefault("DB_PASSWORD", "phpgen");
	static String template;

	@BeforeClass
	public static void createTable() throws Exception {
		// The template is resolved from the test classpath to a plain file path because the
		// generator takes a path string; going through toURI decodes escaped characters of the
		// URL.
		template = new File(CodeGeneratorTest.class.getResource("/templates/phpClassTemplate.xml").toURI()).getPath();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + "/" + DB, USER, PASSWORD);
				Statement s = c.createStatement()) {
			// Dropping the table first makes runs repeatable and resets AUTO_INCREMENT, so the
			// inserted row gets id 1 as the expected output requires.
			s.execute("DROP TABLE IF EXISTS person");
			// Column names mix upper and lower case so the test covers both the converted PHP
			// names (firstName) and the column names kept as they are in SQL and row keys.
			s.execute("CREATE TABLE person (id INT AUTO_INCREMENT PRIMARY KEY, email VARCHAR(80) NOT NULL,"
					+ " FIRST_NAME VARCHAR(40), last_name VARCHAR(40) NOT NULL, born DATE,"
					+ " UNIQUE KEY (email), UNIQUE KEY (FIRST_NAME, last_name))");
		}
	}

	@Test
	public void generatesAWorkingBusinessObject() throws Exception {
		String code = new CodeGenerator(template, "MySQL", HOST, DB, USER, PASSWORD, "person").generate();
		assertTrue(code.startsWith("<?php") && code.contains("class Person {"));
		for (String s : new String[] { "private $id  = null;", "private $firstName;", "private $born;",
				"function getFirstName()", "function setLastName($lastName)",
				"static function loadUnique($id){", "WHERE `id`='$id'",
				"static function loadByFKEmail($email){", "WHERE `email`='$email'",
				"static function loadByFKFirst_nameLast_name($firstName, $lastName){",
				"WHERE `FIRST_NAME`='$firstName' AND `last_name`='$lastName'",
				"$this->firstName = $row['FIRST_NAME'];", "function initGET()", "function initPOST()",
				"function insert()", "function update()", "function toString()",
				"new mysqli('" + HOST + "', '" + USER + "', '" + PASSWORD + "', '" + DB + "')" }) {
			assertTrue(s, code.contains(s));
		}
		// No template placeholder may remain after generation; (?s) lets the dot match line breaks
		// so the pattern spans the whole code.
		assertFalse(code, code.matches("(?s).*(DB_|CLASS_NAME|OBJECT_NAME|FIELD_ARRAY|_WHERE|LOAD_|INIT_|TO_STRING|INSERT\\(|UPDATE\\().*"));

		// the class really inserts, loads and updates rows
		File php = File.createTempFile("Person", ".php");
		Files.writeString(php.toPath(), code);
		// The script inserts a row whose name holds a quote, loads it by primary key, updates it
		// and loads it by the unique email; PHP echoes true as "1", so "1|1|" means the id matched
		// and the update succeeded.
		Process p = new ProcessBuilder("php", "-r", "include '" + php + "';"
				+ "$p = new Person(); $p->setEmail('ann@example.org'); $p->setLastName(\"O'Neil\");"
				+ "$id = $p->insert(); $q = Person::loadUnique($id); $q->setFirstName('Ann');"
				+ "echo $p->getId() == $id, '|', $q->update(), '|', Person::loadByFKEmail('ann@example.org')[0]->toString();")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// The output is the failure message, so PHP errors, merged into stdout by
		// redirectErrorStream, show when the exit code is not 0.
		assertEquals(out, 0, p.waitFor());
		assertEquals("1|1|id: 1email: ann@example.orgFIRST_NAME: Annlast_name: O'Neilborn: ", out);

		// a DB_FIELDS member without initPK declares the key columns like the others
		File plain = File.createTempFile("template", ".xml");
		Files.writeString(plain.toPath(), "<phpClassTemplate><member name=\"DB_FIELDS\"/></phpClassTemplate>");
		code = new CodeGenerator(plain.getPath(), "MySQL", HOST, DB, USER, PASSWORD, "person").generate();
		// No "=" anywhere means no default assignment on the key column and nothing else added
		// from the full template.
		assertTrue(code, code.contains("private $id;") && !code.contains("="));
	}

	@Test
	public void reportsErrors() throws Exception {
		File bad = File.createTempFile("template", ".xml");
		Files.writeString(bad.toPath(), "<phpClassTemplate><field/></phpClassTemplate>");
		assertThrows(IllegalArgumentException.class, () -> new XMLTemplateParser(bad.getPath()));
		// An unsupported product gives null rather than an exception.
		assertNull(DBConnectionFactory.getConnection("Oracle", HOST, USER, PASSWORD, DB, "person"));
		assertThrows(SQLException.class,
				() -> new CodeGenerator(template, "MySQL", HOST, DB, USER, "wrong", "person"));
		SQLException e = assertThrows(SQLException.class,
				() -> new CodeGenerator(template, "MySQL", HOST, DB, USER, PASSWORD, "nobody"));
		// A missing table already fails in the constructor, with the server's message.
		assertTrue(e.getMessage(), e.getMessage().contains("doesn't exist"));
	}
}
