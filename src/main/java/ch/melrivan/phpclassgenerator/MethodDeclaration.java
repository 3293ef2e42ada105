/*
 * Holds the parts of one PHP function declaration (doc rows, visibility, static flag, name,
 * arguments and body) and renders them as PHP source in toString. Line breaks use the platform
 * line separator, falling back to "\n" when that property is empty.
 */
package ch.melrivan.phpclassgenerator;

import java.util.Vector;

public class MethodDeclaration  {
	private String documentation = null;
	private String visibility = null;
	private boolean _static = false;
	private String methodName = null;
	private Vector<String> arguments = new Vector<String>();
	private String methodBody = null;
	private String nl = null;
	
	public MethodDeclaration(){
		nl = System.getProperty("line.separator");
		if( nl.equals(""))
			nl = "\n";
		documentation = "";
		_static = false;
		methodBody = "";
		visibility ="";
		methodName = "";
		
	}
	
	public String getDocumentation() {
		if( documentation.equals(""))
			return "";
		return "/**"+documentation+nl+" */";
	}

	public void setDocumentation(String documentation) {
		this.documentation = documentation;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodBody() {
		return methodBody;
	}

	public void setMethodBody(String methodBody) {
		this.methodBody = methodBody;
	}

	public Vector<String> getArguments() {
		return arguments;
	}

	public void addArgument(String arg) {
		// Each stored argument carries the PHP $ sign: "id" and "$id" both become "$id". A null
		// arg throws NullPointerException.
		if( arg.startsWith("$"))
			arguments.add(arg);
		else
			arguments.add("$"+arg);
	}

	public boolean isStatic() {
		return _static;
	}

	public void setStatic(boolean _static) {
		this._static = _static;
	}

	public void addDocumentationRow(String doc) {
		// The constructor sets documentation to "", so every row, the first included, is appended
		// as nl + " * " + doc.
		if( documentation == null)
			documentation = " * "+doc;
		else
			documentation = documentation + nl + " * "+doc;
	}
	public String toString(){
		String s = getDocumentation()+nl; 
		s = s + getVisibility()+" ";
		if( isStatic() )
			s=s+"static ";
		s = s + "function "+getMethodName();
		s = s + "(";
		// Arguments are joined with ", " and none follows the last one: ["$a", "$b = 1"] gives
		// "($a, $b = 1)".
		for( int i = 0 ; i<arguments.size() ; i++){
			s = s+arguments.get(i);
			if( i< arguments.size()-1)
				s=s+", ";
		}
		s = s + "){"+nl;
		s = s + getMethodBody() + nl+"}";
		return s;
	}

}
