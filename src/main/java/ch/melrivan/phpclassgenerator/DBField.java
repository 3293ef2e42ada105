package ch.melrivan.phpclassgenerator;

/**
 * The meta data of one column of a database table: its name, its type and
 * whether it may be null.
 * 
 * 
 */
public class DBField {

	private String fieldName = null;
	private String fieldType = null;
	private boolean nullAllowed = false;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public void setNullAllowed(boolean nullAllowed) {
		this.nullAllowed = nullAllowed;
	}

	/**
	 * Get the name of the field as it is used in PHP: lower case, each
	 * underscore dropped and the letter after it in upper case
	 * (FIRST_NAME -> firstName).
	 * 
	 * @return the formatted name of the field.
	 */
	public String getFormatedFieldName() {
		String[] parts = fieldName.toLowerCase().split("_");
		String s = parts[0];
		for (int i = 1; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				s += parts[i].substring(0, 1).toUpperCase() + parts[i].substring(1);
			}
		}
		return s;
	}

	@Override
	public String toString() {
		return fieldName + " " + fieldType + (nullAllowed ? " NULL" : " NOT NULL");
	}
}
