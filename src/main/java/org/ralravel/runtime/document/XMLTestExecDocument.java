package org.ralravel.runtime.document;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.ralravel.runtime.events.TestUnitProblem;
import org.ralravel.runtime.xml.Writer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Construct the XML test report
 */
public class XMLTestExecDocument extends XMLDocument {

	private Node rootNode = null;
	private Node propertiesNode = null;
	
	/**
	 * Constructor
	 * 
	 * @param suitename
	 * @param classname
	 * @param packagename
	 * @throws ParserConfigurationException
	 */
	public XMLTestExecDocument(String suitename,String classname,String packagename) throws ParserConfigurationException {
				
		Date date = new Date();
		// Time stamp for the report file name, down to the millisecond with fixed widths, so the
		// names of repeated runs of one suite sort in time order.
		SimpleDateFormat sm = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		
		// The file name is classname-suitename-stamp.xml. TResult.listDirectory takes the name up to
		// the last '-' as the class and suite of the report.
		reportPath = Writer.getHandle().getXMLPath() + "/" + packagename + "/" + classname + "-" + suitename +"-" +sm.format(date) + ".xml";
		document = newDocument();
		// Only the first leading "TS_" is removed, and only in the root attribute. The file name
		// keeps the raw suite name.
		addRootNode(suitename.replaceFirst("TS_",""), classname,packagename, date);
		addPropertiesNode();
		// Runs once at construction, so "properties" is always the first child of the root, ahead
		// of every testcase.
		writeProperties();
	}
	
	/**
	 * Ajoute un testunit a la liste
	 * @param name
	 * @param time
	 * @param type
	 * @param problem
	 */
	public void addTestUnitNode(String name, double time, String type, TestUnitProblem problem) {
		
		// The name is expected as "TC_case.unit", e.g. "TC_Login.testOk" gives case "Login" and
		// unit "testOk". A name without '.' makes substring throw StringIndexOutOfBoundsException.
		name = name.replaceFirst("TC_","");
		String testCaseName = name.substring(0,name.indexOf("."));
		String testUnitName = name.substring(name.indexOf(".")+1,name.length());
		Node testCaseNode;
		Element element;
		
		// A unit whose test case was never added is dropped without any message.
		if ((testCaseNode = findTestCase(testCaseName)) == null) return;
		
		element = testCaseNode.getOwnerDocument().createElement("testunit");
		element.setAttribute("name",testUnitName);
		// Keeps at most three decimals, e.g. 1.23456 becomes "1.235". Locales with a decimal comma
		// are turned back to '.'.
		DecimalFormat myFormatter = new DecimalFormat("#.###");
		
		element.setAttribute("time",myFormatter.format(time).replaceAll(",","."));
		element.setAttribute("type",type);
				
		// On ajoute l'element testUnit
		testCaseNode.appendChild(element);
	
		// On ajoute l'element d'erreur le cas echeant
		if(problem != null) {
			// Looks the unit up again by name. With duplicate unit names the error goes under the
			// first match.
			testCaseNode = findTestUnit(name);
			// The status becomes the element name, so it must be a legal XML name or createElement
			// throws DOMException.
			Element elementError = testCaseNode.getOwnerDocument().createElement(problem.getStatus());
			elementError.setAttribute("type",problem.getType());
			elementError.appendChild(testCaseNode.getOwnerDocument().createTextNode(problem.getTrace()));
			testCaseNode.appendChild(elementError);
		}
	}
	
	/**
	 * Ajoute un testcase a la liste
	 * @param name
	 * @return
	 */
	public Node addTestCaseNode(String name) {

		Element element = null;
		Node caseNode = null;
		name = name.replaceFirst("TC_","");
		
		// Returns the existing node when the case is already present, and null when there is no
		// root.
		if(rootNode != null && (caseNode = findTestCase(name)) == null) {
			element = rootNode.getOwnerDocument().createElement("testcase");
			element.setAttribute("name", name);
			caseNode = rootNode.appendChild(element);
		}
		return caseNode;
	}
	
	/**
	 * Ajoute le noeud principal
	 * @param suitename
	 * @param classname
	 * @param date
	 */
	private void addRootNode(String suitename,String classname,String packagename,Date date) {
		
		Element element;
		
		if(rootNode == null) {
			element = document.createElement("test_exec");
			element.setAttribute("suitename",suitename);
			element.setAttribute("classname",classname);
			element.setAttribute("package",packagename);
			element.setAttribute("date", date.toString());
			rootNode = document.appendChild(element);
		}
	
	}	
	/**
	 * Ajoute un Noeud contenant les proprietees
	 */
	private void addPropertiesNode() {
		
		Element element;
		
		if (propertiesNode== null) {
			element = rootNode.getOwnerDocument().createElement("properties");
			propertiesNode = rootNode.appendChild(element);
		}
	}
	
	/**
	 * Ajoute un trait dans les proprietees
	 * @param name
	 * @param value
	 */
	private void addPropertyNode(String name,String value) {
		
		Element element = propertiesNode.getOwnerDocument().createElement("property");
		element.setAttribute("name",name);        
		element.setAttribute("value",value);
		propertiesNode.appendChild(element);
	}
	
	/**
	 * Ecrit les proprietees de la JVM
	 *
	 */
	private void writeProperties() {
		    
		String nom;
		Enumeration noms;   
		Properties proprietes;
		
		proprietes = System.getProperties();     
		noms = proprietes.propertyNames();
		 
		while(noms.hasMoreElements()) {
    		 nom = (String) noms.nextElement();
			 // Every JVM system property is copied, trimmed, as one property element.
			 addPropertyNode(nom,proprietes.getProperty(nom).trim());			 
		}
		
		// Falls back to "./" when the canonical path cannot be resolved.
		String path = "./";
		try { 
			path =  new File(Writer.getHandle().getHTMLPath()).getCanonicalPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		addPropertyNode("outHTML",path);
	}
	
	/**
	 * Verifie l'existence d'un test case
	 * @param nameToFind
	 * @return
	 */
	private Node findTestCase(String nameToFind) {

		// Scans every root child, including "properties". That element has no name attribute, so
		// getAttribute gives "".
		NodeList  list = rootNode.getChildNodes();

		for (int i=0;i<list.getLength();i++)
		{
			if (((Element) list.item(i)).getAttribute("name").equals(nameToFind)) return list.item(i);
		}

		return null;
	}

	private Node findTestUnit(String nameToFind) {
		
		String testCaseName = nameToFind.substring(0,nameToFind.indexOf("."));
		String testUnitName = nameToFind.substring(nameToFind.indexOf(".")+1,nameToFind.length());
		
		NodeList list = findTestCase(testCaseName).getChildNodes();
		
		int i=0;
		while ((i<list.getLength()) && !((Element) list.item(i)).getAttribute("name").equals(testUnitName)) i++;
			return list.item(i);
	}

}
