package ch.melrivan.phpclassgenerator;

import java.util.Vector;

/**
 * This class represents the meta data found in an database table. It defines
 * the fields and the primary key. The primary key defines a relation to the
 * fields of the tables. More efficient functions for searching for the fields
 * can be added at leaser stages, if code generation turns out to be to slow.
 * 
 * 
 */
public class DBStructure {

	/**
	 * Fields keep the order they were added in, and generated members and methods follow that
	 * order.
	 */
	private Vector<DBField> fields = new Vector<DBField>();
	private String[] pkColumns = null;
	private Vector<String[]> uniqueKeyNames = new Vector<String[]>();

	/**
	 * Get the primary key
	 * 
	 * 
	 * @return the columns of the primary key.
	 */
	public String[] getPkName() {
		// This is null until setPkName is called. The stored array itself is returned.
		return pkColumns;
	}

	@Override
	public String toString() {
		String lb = System.getProperty("line.separator");
		if (lb.equals("")) {
			lb = "\n";
		}
		String s = "";
		for (int i = 0; i < fields.size(); i++) {
			s += fields.get(i).toString() + lb;
		}
		s += "Primary Key: ";
		// This needs setPkName to have been called first.
		for (int j = 0; j < pkColumns.length; j++) {
			s += pkColumns[j];
			if (j == pkColumns.length - 1) {
				s += lb;
			} else {
				s += ", ";
			}
		}
		
		for (int i = 0; i < uniqueKeyNames.size(); i++) {
			s += "Unique Key: ";
			String[] key = uniqueKeyNames.get(i);
			for (int j = 0; j < key.length; j++) {
				s += key[j];
				if (j == key.length - 1) {
					s += lb;
				} else {
					s += ", ";
				}
			}
		}
				
		return s;
	}

	/**
	 * Defining a new Primary key.
	 * 
	 * @param pkColumns
	 *            the columns of the primary key to be set.
	 */
	public void setPkName(String[] pkColumns) {
		this.pkColumns = pkColumns;
	}

	/**
	 * Checks whether a field is part of the primary key or not. If the field is
	 * part of the primary key this method returns true.
	 * 
	 * @param field
	 *            the field to be checked.
	 * @return true if the key is part of the primary key.
	 */
	public boolean isPartPrimaryKey(DBField field) {
		for (int i = 0; i < pkColumns.length; i++) {
			// Names are compared exactly and case-sensitively.
			if (field.getFieldName().equals(pkColumns[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get all fields
	 * 
	 * 
	 * @return a Vector containing the meta data of the used fields.
	 */
	public Vector<DBField> getFields() {
		// This returns the internal vector, so changes made by callers change the structure.
		return fields;
	}

	/**
	 * Adds a new field with its characteristics to the meta data.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param fieldType
	 *            the type of the field
	 * @param isNullAllowed
	 *            indicates whether the field can be null.
	 */
	public void addDBField(String fieldName, String fieldType,
			boolean isNullAllowed) {
		DBField f = new DBField();
		f.setFieldName(fieldName);
		f.setFieldType(fieldType);
		f.setNullAllowed(isNullAllowed);
		fields.add(f);
	}

	/**
	 * Returns a vector with all unique keys defined in the table.
	 * 
	 * @return Vector of unique key names defined in the table definition.
	 */
	public Vector<String[]> getUniqueKeyNames() {
		return uniqueKeyNames;
	}

	/**
	 * Adds another unique key
	 * 
	 */
	public void addUniqueKeys(String[] keys) {
		this.uniqueKeyNames.add(keys);
	}

	/**
	 * The result follows the order of columns, not the table order. Names without a matching field
	 * are skipped.
	 */
	public DBField[] getFieldsFor(String[] columns) {
		Vector<DBField> v = new Vector<DBField>();
		for (int i = 0; i < columns.length; i++) {
			String fieldName = columns[i];
			for (int j = 0; j < fields.size(); j++) {
				if (fields.get(j).getFieldName().equals(fieldName)) {
					v.add(fields.get(j));
				}
			}
		}
		DBField[] result = new DBField[v.size()];
		v.copyInto(result);
		return result;
	}
}
