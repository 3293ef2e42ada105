package ch.melrivan.phpclassgenerator;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one ClassDeclaration from a template file. The parent stack holds the
 * names of the open elements so characters() knows which text buffer to extend.
 */
public class XMLTemplateParser extends DefaultHandler {
	private static final String DOCUMENT_START = "phpClassTemplate";
	private static final String INCLUDE = "include";
	private static final String MEMBER = "member";
	private static final String MEMBERS = "members";
	private static final String METHOD = "method";
	private static final String METHODS = "methods";
	private static final String ARG = "arg";
	private static final String ARGS = "args";
	private static final String DESCRIPTION = "description";
	private static final String BODY = "body";
	private static final String NAME = "name";
	private static final String VALUE = "value";
	private static final String INIT_PK = "initPK";
	private static final String STATIC = "static";
	private static final String VISIBILITY = "visibility";
	private Stack<String> parent;
	private SAXParser parser;
	private String include = null;
	private String member = null;
	private MethodDeclaration method = null;
	private String documentation = null;
	private String methodBody = null;
	private ClassDeclaration _class = null;
	private String arg = null;
	
	public XMLTemplateParser(String templatePath ) throws SAXException,IOException,ParserConfigurationException {
		parent = new Stack<String>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser = factory.newSAXParser();
        // Parsing runs to the end inside the constructor, so getClassDeclaration() returns the
        // finished result as soon as the object exists.
        parser.parse(new File(templatePath), this);
	}
	
	/**
	 * Receive notification of the end of an element and store the
	 * collected data in the class or method declaration.
	 * @param uri The namespace URI
	 * @param localName The local name (without prefix)
	 * @param qName The qualified XML 1.0 name (with prefix)
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The root element only needs its stack entry popped. Every other accepted tag hands its
		// collected value to _class or method, so include, member and method must sit inside the
		// root, where _class has been created.
		if( !qName.equals(DOCUMENT_START)){
			if( qName.equals(INCLUDE)){
				_class.addInclude(include);
				include = null;
			} else if( qName.equals(MEMBER) ){
				_class.addMember(member);
				member=null;
			} else if( qName.equals(MEMBERS) ){
				_class.addMember(member);
				member=null;
			}else if( qName.equals(METHOD) ){
				_class.addMethod(method);
				method=null;
			}else if( qName.equals(METHODS) ){
				_class.addMethod(method);
				method=null;
			} else if( qName.equals(ARG)){
				// arg, description and body must be nested in a method element; otherwise method
				// is null here.
				method.addArgument(arg);
				arg=null;
			} else if( qName.equals(ARGS) ){
				method.addArgument(arg);
				arg=null;
			} else if( qName.equals(DESCRIPTION) ){
				// documentation is not cleared here; startElement resets it when the next
				// description opens.
				method.addDocumentationRow(documentation);
			} else if( qName.equals(BODY) ){
				method.setMethodBody(methodBody);
			} else 
				throw new IllegalArgumentException( qName+" is not an accepted tag.");
		}
		// Mirrors the push at the end of startElement, keeping the stack aligned with the element
		// nesting.
		parent.pop();
	}
	/**
	 * Receive notification of the beginning of an element.
	 * @param uri The namespace URI
	 * @param localName The local name (without prefix)
	 * @param qName The qualified XML 1.0 name (with prefix)
	 * @param attributes The attributes attached to the element.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if( qName.equals(DOCUMENT_START)){
			_class = new ClassDeclaration();
		} else if( qName.equals(INCLUDE)){
			// Text buffers start empty so characters() can append: SAX may deliver one element's
			// text in several chunks.
			include = new String();
		} else if( qName.equals(MEMBER) ||
					   qName.equals(MEMBERS)){
			member = getMemberFromAttribute(attributes);
			
		} else if( qName.equals(METHOD) || 
					qName.equals(METHODS) ) { 
			method = new MethodDeclaration();
			completeMethodFromAttributes( attributes );
		} else if( qName.equals(ARG) || 
				   qName.equals(ARGS) ) {
			arg = new String();
			completeArgFromAttributes( attributes );
		} else if( qName.equals(DESCRIPTION) ) {
			documentation = new String();
		} else if( qName.equals(BODY) ) {
			methodBody = new String();
		} else 
			throw new IllegalArgumentException( qName+" is not an accepted tag.");
		// Pushed only after the tag is accepted; an unknown tag throws first and aborts the parse.
		parent.push(qName);
	}
	
	private void completeArgFromAttributes(Attributes attr) {
		String name = attr.getValue(NAME);
		String value = attr.getValue(VALUE);
		// For name="id" value="0" this gives "id = 0"; addArgument adds the "$" later.
		String def = name;
		if( value!=null)
			def = def+" = "+value;
		arg = def;
	}
	private void completeMethodFromAttributes(Attributes attr) {
		String methodName = attr.getValue(NAME);
		String visibility = attr.getValue(VISIBILITY);
		// parseBoolean is true only for "true" in any case; a missing attribute means not static.
		boolean _isStatic = Boolean.parseBoolean(attr.getValue(STATIC));
		method.setMethodName(methodName);
		// Without the attribute the method keeps its "" visibility.
		if( visibility != null)
			method.setVisibility(visibility);
		method.setStatic(_isStatic);
	}
	
	private String getMemberFromAttribute(Attributes attributes) {
		String varName = attributes.getValue(NAME);
		String varValue = attributes.getValue(VALUE);
		// initPK overrides value. For name="id" initPK="0" the result is "$id = 0;"; with neither
		// attribute it is "$id;".
		if ( attributes.getValue(INIT_PK) != null)
			varValue = attributes.getValue(INIT_PK);
		String memberDeclaration = "$"+varName;
		if( varValue != null)
			memberDeclaration=memberDeclaration+" = "+varValue+";";
		else
			memberDeclaration=memberDeclaration+";";
		return memberDeclaration;
	}
	
	public ClassDeclaration getClassDeclaration(){
		return _class;
	}
	/**
	 * Receive notification of character data and append it to the
	 * text of the enclosing description, include or body element.
	 * @param ch The characters from the XML document.
	 * @param start The start position in the array.
	 * @param length The number of characters to read from the array.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text under any other element, such as whitespace between tags, is dropped.
		String parent = this.parent.peek();
		if( parent.equals ( DESCRIPTION ) ) {
			String desc = new String(ch,start,length);
			documentation = documentation+desc;
		} else if( parent.equals (INCLUDE) ){
			String inc = new String(ch,start,length);
			include = include+inc;
		} else if( parent.equals (BODY) ){
			String body = new String(ch,start,length);
			methodBody = methodBody+body;
		}
	}
	/**
	 * Receive notification of ignorable whitespace in element content.
	 * @param ch The characters from the XML document.
	 * @param start The start position in the array.
	 * @param length The number of characters to read from the array.
	 * 
	 * @see #characters(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
				// Ignorable whitespace is kept like any other text, so indentation inside a body
				// survives.
				characters(ch, start, length );				
			}

}
