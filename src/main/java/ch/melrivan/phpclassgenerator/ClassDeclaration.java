package ch.melrivan.phpclassgenerator;

import java.util.Vector;

/**
 * A container for a class declaration. The container allows to have multiple
 * methods as well as class variables.
 * 
 * 
 */
public class ClassDeclaration {

	/**
	 * All three lists are created in the constructor, so they are never null afterwards.
	 */
	private Vector<String> includes = null;
	private Vector<String> members = null;
	private Vector<MethodDeclaration> methods = null;
	private String nl = null;

	/**
	 * Constructor
	 * 
	 */
	public ClassDeclaration() {
		// If line.separator is empty, "\n" is used so the generated PHP lines do not run together.
		nl = System.getProperty("line.separator");
		if (nl.equals("")) {
			nl = "\n";
		}
		this.includes = new Vector<String>();
		this.members = new Vector<String>();
		this.methods = new Vector<MethodDeclaration>();
	}

	/**
	 * Add a file to the class declaration to be included. This method can be
	 * called multiple times to add multiple inclusions.
	 * 
	 * @param filename
	 *            the name of the file to be included
	 */
	public void addInclude(String filename) {
		includes.add(filename);
	}

	/**
	 * Add a class member to the class declaration. Members without a
	 * visibility modifier ("private", "protected" or "public") are declared
	 * as "private". This method can be called multiple times.
	 * 
	 * @param member
	 *            the declaration of the class member to be created.
	 */
	public void addMember(String member) {
		// A member that already starts with a visibility keyword is stored unchanged; anything
		// else gets "private " in front, e.g. "$id;" becomes "private $id;".
		if (member.startsWith("private") ||
		    member.startsWith("protected") ||
		    member.startsWith("public")){
			members.add(member);
		} else {
			members.add("private " + member);
		}
	}

	/**
	 * Adds a method to the class declaration. This method can be called
	 * multiple times.
	 * 
	 * @param declaration
	 *            the declaration of a bethod to be included in the class.
	 */
	public void addMethod(MethodDeclaration declaration) {
		methods.add(declaration);
	}

	/**
	 * Returns an array of include files, if any were added.
	 * 
	 * @return String array containing zero ore more file names.
	 */
	public String[] getIncludes() {
		// The result is a new array, so changing it does not change the declaration.
		String[] result = new String[includes.size()];
		includes.copyInto(result);
		return result;
	}

	/**
	 * Return all members of the class.
	 * 
	 * @return String array containing the declarations of the members.
	 */
	public String[] getMembers() {
		String[] result = new String[members.size()];
		members.copyInto(result);
		return result;
	}

	/**
	 * Returns an array of all methods defined for the class.
	 * 
	 * @return an MethodDeclaration array containing all methods defines for the
	 *         class.
	 */
	public MethodDeclaration[] getMethods() {
		MethodDeclaration[] result = new MethodDeclaration[methods.size()];
		methods.copyInto(result);
		return result;
	}

	/**
	 * Create the PHP code for the class declaration.
	 * 
	 */
	@Override
	public String toString() {
		// The output order is includes, a blank line, the class header, the members, a blank line,
		// then each method followed by a line break, and the closing brace.
		String s = "";
		for (int i = 0; i < includes.size(); i++) {
			s += "include '" + includes.get(i) + "';" + nl;
		}

		s += nl;

		// CLASS_NAME is a placeholder that is replaced later on
		s += "class CLASS_NAME {" + nl + nl;

		for (int i = 0; i < members.size(); i++) {
			s += members.get(i) + nl;
		}

		s += nl;
		for (int i = 0; i < methods.size(); i++) {
			s += methods.get(i).toString() + nl;
		}

		s += "}";
		return s;
	}

}
