package ch.melrivan.phpclassgenerator;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Generation of code to implements a business object for a database table.
 * 
 * 
 */
public class CodeGenerator {

	private String templatePath = null;
	private String product = null;
	private String host = null;
	private String db = null;
	private String user = null;
	private String passwd = null;
	private String tableName = null;
	private XMLTemplateParser parser = null;
	private DBStructure structur = null;
	/**
	 * Holds the expanded declaration built in init; generate renders it.
	 */
	private ClassDeclaration _class = null;
	private String nl = null;

	/**
	 * Constructor
	 * 
	 * @param templatePath
	 *            path of the XML template the class is generated from.
	 * @param product
	 *            the product of the database connection
	 * @param host
	 *            hostname of the database
	 * @param db
	 *            DB name
	 * @param user
	 *            DB user name
	 * @param passwd
	 *            password
	 * @param tableName
	 *            table to which we want to crate the object
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SQLException
	 */
	public CodeGenerator(String templatePath, String product, String host, String db,
			String user, String passwd, String tableName) throws SAXException,
			IOException, ParserConfigurationException, SQLException {
		this.templatePath = templatePath;
		this.product = product;
		this.host = host;
		this.db = db;
		this.user = user;
		this.passwd = passwd;
		this.tableName = tableName;
		nl = System.getProperty("line.separator");
		if (nl.equals("")) {
			nl = "\n";
		}
		// The constructor already connects to the DB and reads the template, so any SQL, XML or IO
		// failure comes from the constructor.
		init();
	}

	private void init() throws SAXException, IOException,
			ParserConfigurationException, SQLException {
		// Only the "mysql" product gives a connection; for any other product the factory returns
		// null.
		DBConnection conn = DBConnectionFactory.getConnection(product, host,
				user, passwd, this.db, this.tableName);
		structur = conn.getStructure();
		parser = new XMLTemplateParser(templatePath);
		ClassDeclaration cd = parser.getClassDeclaration();
		generateCode4Constants(cd);
	}

	/**
	 * Generate all code for provided meta data for the classes, replacing all
	 * constants and dynamic variables.
	 * 
	 * @param cd
	 *            ClassDeclaration containing the templates
	 */
	private void generateCode4Constants(ClassDeclaration cd) {
		// Includes are copied as they are. Members and methods are expanded in template order.
		_class = new ClassDeclaration();
		String[] includes = cd.getIncludes();
		for (int i = 0; i < includes.length; i++) {
			_class.addInclude(includes[i]);
		}
		String[] members = replaceMember(cd.getMembers());
		for (int i = 0; i < members.length; i++) {
			_class.addMember(members[i]);
		}
		MethodDeclaration[] methods = replaceMethod(cd.getMethods());
		for (int i = 0; i < methods.length; i++) {
			_class.addMethod(methods[i]);
		}
	}

	/**
	 * Generate all methods from the templates. Methods will be marked as they
	 * need to be generated automatically.
	 * 
	 * @param methods
	 *            the method templates
	 * @return the generated methods
	 */
	private MethodDeclaration[] replaceMethod(MethodDeclaration[] methods) {
		Vector<MethodDeclaration> completeMethods = new Vector<MethodDeclaration>();
		for (int i = 0; i < methods.length; i++) {
			// Each marker name is replaced at its own position. Getters and setters give one
			// method per field, LOAD_BY_FK gives one method per unique key, and the other markers
			// give one method each. Methods with any other name are copied as they are; their
			// placeholders are replaced later, when generate runs replaceConstants over the whole
			// file.
			if (methods[i].getMethodName().equals("DB_FIELD_GETTER")) {
				completeMethods.addAll(generateGetterMethods());
			} else if (methods[i].getMethodName().equals("DB_FIELD_SETTER")) {
				completeMethods.addAll(generateSetterMethods());
			} else if (methods[i].getMethodName().equals("LOAD_UNIQUE")) {
				completeMethods.add(generateLoadUniqueMethods(methods[i]));
			} else if (methods[i].getMethodName().equals("LOAD_BY_FK")) {
				completeMethods.addAll(generateLoadByFKMethods(methods[i]));
			} else if (methods[i].getMethodName().equals("TO_STRING")) {
				completeMethods.add(generateToStringMethod());
			} else if (methods[i].getMethodName().equals("INIT_LOAD")) {
				completeMethods.add(generateInitMethod());
			} else if (methods[i].getMethodName().equals("INIT_GET")) {
				completeMethods.add(generateInitGetMethod());
			} else if (methods[i].getMethodName().equals("INIT_POST")) {
				completeMethods.add(generateInitPostMethod());
			} else if (methods[i].getMethodName().equals("INSERT")) {
				completeMethods.add(generateInsertMethod(methods[i]));
			} else if (methods[i].getMethodName().equals("UPDATE")) {
				completeMethods.add(generateUpdateMethod(methods[i]));
			} else {
				completeMethods.add(methods[i]);
			}
		}
		// Copy all methods
		MethodDeclaration[] result = new MethodDeclaration[completeMethods.size()];
		completeMethods.copyInto(result);
		return result;
	}

	private MethodDeclaration generateInsertMethod(
			MethodDeclaration methodDeclaration) {
		MethodDeclaration md = new MethodDeclaration();
		md.setMethodName("insert");
		// Only the visibility and the body come from the template; the name and the documentation
		// are fixed.
		md.setVisibility(methodDeclaration.getVisibility());
		md.setStatic(false);
		md.addDocumentationRow("Insert this object into the DB");
		md.addDocumentationRow("@return new id (auto increment value) genereated");
		String body = methodDeclaration.getMethodBody();
		body = replaceConstants(body);
		md.setMethodBody(body);
		return md;
	}

	private MethodDeclaration generateUpdateMethod(
			MethodDeclaration methodDeclaration) {
		MethodDeclaration md = new MethodDeclaration();
		md.setMethodName("update");
		md.setVisibility(methodDeclaration.getVisibility());
		md.setStatic(false);
		md.addDocumentationRow("Update this object into the DB");
		md.addDocumentationRow("@return number of updated records");
		String body = methodDeclaration.getMethodBody();
		body = replaceConstants(body);
		md.setMethodBody(body);
		return md;
	}

	private Vector<MethodDeclaration> generateLoadByFKMethods(
			MethodDeclaration methodDeclaration) {
		Vector<MethodDeclaration> v = new Vector<MethodDeclaration>();
		// One static method is created for each unique key, not for each foreign key.
		Vector<String[]> fks = structur.getUniqueKeyNames();
		for (int i = 0; i < fks.size(); i++) {
			DBField[] keys = structur.getFieldsFor(fks.get(i));
			String mName = "loadByFK";
			for (int j = 0; j < keys.length; j++) {
				// Each column name is capitalized and the rest lowercased, e.g. columns user_id
				// and group give loadByFKUser_idGroup.
				String k = keys[j].getFieldName().substring(0, 1).toUpperCase()
						+ keys[j].getFieldName().substring(1).toLowerCase();
				mName += k;
			}
			MethodDeclaration md = new MethodDeclaration();
			md.setMethodName(mName);
			md.setVisibility(methodDeclaration.getVisibility());
			md.setStatic(true);
			md.addDocumentationRow(methodDeclaration.getDocumentation());
			String body = methodDeclaration.getMethodBody();
			md.addDocumentationRow("Load all records of CLASS_NAME uniquely by its foreign keys:");
			String d = "";
			for (int j = 0; j < keys.length; j++) {
				d += keys[j].getFieldName();
				if (j < keys.length - 1) {
					d += ", ";
				}
			}
			md.addDocumentationRow(d);
			for (int j = 0; j < keys.length; j++) {
				md.addArgument(keys[j].getFormatedFieldName());
				md.addDocumentationRow("@param "
						+ keys[j].getFormatedFieldName() + " foreign key");
			}
			md.addDocumentationRow("@return array of Instance of {@link CLASS_NAME}");
			// FK_WHERE is filled in before replaceConstants, so each generated method gets the
			// clause of its own key.
			String where = getWhereClause(fks.get(i));
			try {
				body = replaceAll("FK_WHERE", body, where);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			body = replaceConstants(body);
			md.setMethodBody(body);
			v.add(md);
		}
		return v;
	}

	private MethodDeclaration generateLoadUniqueMethods(
			MethodDeclaration methodDeclaration) {
		MethodDeclaration md = new MethodDeclaration();
		md.setMethodName("loadUnique");
		md.setVisibility(methodDeclaration.getVisibility());
		md.setStatic(true);
		md.addDocumentationRow(methodDeclaration.getDocumentation());
		String body = methodDeclaration.getMethodBody();
		// There is one argument per primary key column, in the order returned by getPkName.
		DBField[] pks = structur.getFieldsFor(structur.getPkName());
		md.addDocumentationRow("Load the CLASS_NAME uniquely by its primary key.");
		for (int i = 0; i < pks.length; i++) {
			md.addArgument(pks[i].getFormatedFieldName());
			md.addDocumentationRow("@param " + pks[i].getFormatedFieldName()
					+ " primary key");
		}
		md.addDocumentationRow("@return Instance of {@link CLASS_NAME}");
		body = replaceConstants(body);
		md.setMethodBody(body);
		return md;
	}

	private MethodDeclaration generateInitMethod() {
		Vector<DBField> fields = structur.getFields();
		MethodDeclaration md = new MethodDeclaration();
		md.setStatic(false);
		md.setVisibility("private");
		md.setMethodName("init");
		md.addDocumentationRow("Initialize the business object with data read from the DB.");
		md.addDocumentationRow("@param row array containing one read record.");
		md.addArgument("row");
		// Create the member init for all members instead of the one line
		// "$this->FIELD_NAME = $row['FIELD_NAME'];"
		String body = "";
		// Each row uses the formatted name for the member and the raw column name as the array
		// key, e.g. "  $this->id = $row['ID'];". There is no line break after the last row.
		for (int j = 0; j < fields.size(); j++) {
			body += "  $this->" + fields.get(j).getFormatedFieldName()
					+ " = $row['" + fields.get(j).getFieldName() + "'];";
			if (j < fields.size() - 1) {
				body += nl;
			}
		}
		body = replaceConstants(body);
		md.setMethodBody(body);
		return md;
	}

	private MethodDeclaration generateInitPostMethod() {
		Vector<DBField> fields = structur.getFields();
		MethodDeclaration md = new MethodDeclaration();
		md.setStatic(false);
		md.setVisibility("private");
		md.setMethodName("initPOST");
		md.addDocumentationRow("Initialize the business object with data read from the DB.");
		// Create the member init for all members from the POST parameters
		String body = "";
		for (int j = 0; j < fields.size(); j++) {
			// The formatted field name is used both as the POST key and as the member name.
			// Members whose key is absent keep their current value.
			body += "  if (isset($_POST['" + fields.get(j).getFormatedFieldName() + "'])){" + nl;
			body += "    $this->" + fields.get(j).getFormatedFieldName() + " = $_POST['"
					+ fields.get(j).getFormatedFieldName() + "'];" + nl;
			body += "  }";
			if (j < fields.size() - 1) {
				body += nl;
			}
		}
		md.setMethodBody(body);
		return md;
	}

	private MethodDeclaration generateInitGetMethod() {
		Vector<DBField> fields = structur.getFields();
		MethodDeclaration md = new MethodDeclaration();
		md.setStatic(false);
		md.setVisibility("private");
		md.setMethodName("initGET");
		md.addDocumentationRow("Initialize the business object with data read from the DB.");
		// Create the member init for all members from the GET parameters
		String body = "";
		for (int j = 0; j < fields.size(); j++) {
			body += "  if (isset($_GET['" + fields.get(j).getFormatedFieldName() + "'])){" + nl;
			body += "    $this->" + fields.get(j).getFormatedFieldName() + " = $_GET['"
					+ fields.get(j).getFormatedFieldName() + "'];" + nl;
			body += "  }";
			if (j < fields.size() - 1) {
				body += nl;
			}
		}
		md.setMethodBody(body);
		return md;
	}

	/**
	 * Generate a getter method for each class member.
	 * 
	 * @return Vector containing all accessor methods.
	 */
	private Vector<MethodDeclaration> generateGetterMethods() {
		Vector<MethodDeclaration> methods = new Vector<MethodDeclaration>();
		Vector<DBField> fields = structur.getFields();
		for (int j = 0; j < fields.size(); j++) {
			DBField field = fields.get(j);
			String member = field.getFormatedFieldName();
			// The formatted name must not be empty. Only its first letter is uppercased, e.g.
			// "name" gives getName.
			member = member.substring(0, 1).toUpperCase()
					+ member.substring(1);
			MethodDeclaration md = new MethodDeclaration();
			md.setStatic(false);
			md.setVisibility("public");
			md.setMethodName("get" + member);
			md.addDocumentationRow("Retrieves the value from the field " + field.getFieldName());
			md.addDocumentationRow("@return String with the value of the field");
			String body = "  return $this->" + field.getFormatedFieldName() + ";";
			md.setMethodBody(body);
			methods.add(md);
		}
		return methods;
	}

	/**
	 * Generate a setter method for each member
	 * 
	 * @return Vector containing all mutator methods.
	 */
	private Vector<MethodDeclaration> generateSetterMethods() {
		Vector<MethodDeclaration> methods = new Vector<MethodDeclaration>();
		Vector<DBField> fields = structur.getFields();
		for (int j = 0; j < fields.size(); j++) {
			DBField field = fields.get(j);
			String member = field.getFormatedFieldName();
			member = member.substring(0, 1).toUpperCase()
					+ member.substring(1);
			MethodDeclaration md = new MethodDeclaration();
			md.setStatic(false);
			md.setVisibility("public");
			md.setMethodName("set" + member);
			md.addArgument(field.getFormatedFieldName());
			md.addDocumentationRow("Set the value from the field " + field.getFieldName());
			md.addDocumentationRow("@param " + field.getFormatedFieldName() + " String with the value for the field");
			String body = "  $this->" + field.getFormatedFieldName() + " = $"
					+ field.getFormatedFieldName() + ";";
			md.setMethodBody(body);
			methods.add(md);
		}
		return methods;
	}

	/**
	 * Generate a toString method, that concatenates the names and values of
	 * all fields of the object.
	 * 
	 * @return MathDeclaration to create the method.
	 */
	private MethodDeclaration generateToStringMethod() {
		Vector<DBField> fields = structur.getFields();
		MethodDeclaration md = new MethodDeclaration();
		md.setStatic(false);
		md.setVisibility("public");
		md.setMethodName("toString");
		md.addDocumentationRow("Returns the string representation of this obbject");
		md
				.addDocumentationRow("@return String repesentation of "
						+ getClassName());
		String body = "  $s = '';" + nl;
		for (int j = 0; j < fields.size(); j++) {
			body += "  $s .= '" + fields.get(j).getFieldName() + ": '.$this->"
					+ fields.get(j).getFormatedFieldName() + ";" + nl;
		}
		body += "  return $s;";
		md.setMethodBody(body);
		return md;
	}

	/**
	 * Replace all class member template (starting with DB_FIELDS) with the
	 * actual definitions for all class members.
	 * 
	 * @param members
	 *            content of the member specific code.
	 * @return processed content of the member specific code.
	 */
	private String[] replaceMember(String[] members) {
		Vector<String> completedMember = new Vector<String>();
		for (int i = 0; i < members.length; i++) {
			// Members without DB_FIELDS are copied unchanged. A template containing it expands to
			// one member per table field.
			if (members[i].indexOf("DB_FIELDS") < 0) {
				// Member is not relevant to be duplicated for all DB member
				// variables -> Is included directly
				completedMember.add(members[i]);
			} else {
				// Get the string to be inserted at once
				String template = members[i];
				// A template with DB_FIELDS must contain ";". E.g. "private $DB_FIELDS = -1;"
				// gives "private $id  = -1;" for a primary key field and "private $name;" for the
				// other fields.
				boolean initPK = template.indexOf("=") >= 0;
				// Without "=", indexOf gives -1 and init becomes the whole template, but it is
				// then not used.
				String init = template.substring(template.indexOf("=") + 1);
				init = init.trim();
				template = template.substring(0, template.indexOf(";"));
				if (initPK) {
					template = template.substring(0, template.indexOf("="));
				}
				if ( init.endsWith(";") ){
					init = init.substring(0, init.indexOf(";"));
				}
				Vector<DBField> fields = structur.getFields();
				for (int j = 0; j < fields.size(); j++) {
					DBField field = fields.get(j);
					String member;
					// The initializer is kept only for primary key columns.
					if (initPK && structur.isPartPrimaryKey(field)) {
						member = template + " = " + init + ";";
					} else {
						member = template.trim() + ";";
					}
					member = member.replace("DB_FIELDS", field.getFormatedFieldName());
					completedMember.add(member);
				}
			}
		}
		String[] result = new String[completedMember.size()];
		completedMember.copyInto(result);
		return result;
	}

	/**
	 * Generates the PHP code with the constants set.
	 * 
	 * @return String representing the complete PHP object.
	 */
	public String generate() {
		String lb = System.getProperty("line.separator");
		if (lb.equals("")) {
			lb = "\n";
		}
		String s = "<?php" + lb;
		s += _class.toString() + lb;
		s += "?>";
		// This runs over the whole file, which also replaces the CLASS_NAME in the class header
		// and the placeholders in copied template methods.
		s = replaceConstants(s);
		return s;
	}

	/**
	 * Get the name of the business object class. Basically the class name is
	 * derived from the table name. Also table names starting with a lowercase
	 * letter are transformed to start with an upper case letter to follow
	 * PHP5/Java class name convention.
	 * 
	 * @return the class name of the business object.
	 */
	private String getClassName() {
		// First letter in the class name is uppercase to follow PHP
		// conventions:
		return tableName.substring(0, 1).toUpperCase()
				+ tableName.substring(1).toLowerCase();
	}

	/**
	 * Get the where clause to be used in the find methods. All necessary
	 * columns are included in the statement retrieved separated by the AND
	 * connector. The template parameters to the columns are derived from the
	 * formatted names of the columns. The value is enclosed in single quotes.
	 * 
	 * @param columns
	 *            the names of the columns that should be included in the where
	 *            clause.
	 * @return String representing the where clause.
	 */
	private String getWhereClause(String[] columns) {
		// For fields ID and LANG with formatted names id and lang, this gives "`ID`='$id' AND
		// `LANG`='$lang'". Columns with no matching field are skipped, and an empty list gives "".
		String result = "";
		DBField[] fields = structur.getFieldsFor(columns);
		for (int i = 0; i < fields.length; i++) {
			result += "`" + fields[i].getFieldName() + "`='$"
					+ fields[i].getFormatedFieldName() + "'";
			if (i < fields.length - 1) {
				result += " AND ";
			}
		}
		return result;
	}

	/**
	 * Replaces all static constants of the code template.
	 * 
	 * @param input
	 *            the code template containing the constants.
	 * @return String containing the processed code template.
	 */
	private String replaceConstants(String input) {
		String output = input.replaceAll("CLASS_NAME", getClassName());
		output = output.replaceAll("OBJECT_NAME", getClassName().toLowerCase());
		// FIELD_ARRAY and PK_WHERE are rebuilt from the structure on every call.
		output = replaceAll("FIELD_ARRAY", output, getFieldArray());
		output = replaceAll("DB_NAME", output, db);
		output = replaceAll("DB_USER", output, this.user);
		output = replaceAll("DB_PASSWD", output, this.passwd);
		output = replaceAll("DB_HOST", output, this.host);
		// Now all constants of the command line are replaced.
		String where = getWhereClause(structur.getPkName());
		output = replaceAll("PK_WHERE", output, where);
		return output;
	}

	/**
	 * Assembles the content of a PHP array mapping each field name to the
	 * corresponding class member.
	 * 
	 * @return The content of the array, entries separated by ", ".
	 */
	private String getFieldArray() {
		Vector<DBField> fields = structur.getFields();
		String phpArray = "";
		for (int i = 0; i < fields.size(); i++) {
			// This gives, e.g., "ID"=>$this->id, "NAME"=>$this->name.
			phpArray += "\"" + fields.get(i).getFieldName() + "\"=>$this->"
					+ fields.get(i).getFormatedFieldName();
			if (i < fields.size() - 1) {
				phpArray += ", ";
			}
		}
		return phpArray;
	}

	/**
	 * Iterative replace all needles in a haystack with the content of with.
	 * 
	 * @param needle
	 *            the string to find and to be replaced
	 * @param haystack
	 *            string to be processed
	 * @param with
	 *            String to be inserted.
	 * @return copy of haystack, with needle replaced by with, if present.
	 */
	private String replaceAll(String needle, String haystack, String with) {
		String result = haystack;
		// replace already substitutes every occurrence. The loop repeats it while the needle still
		// appears, e.g. when it is formed again by the inserted text.
		while (result.indexOf(needle) >= 0) {
			result = result.replace(needle, with);
		}
		return result;
	}

}
