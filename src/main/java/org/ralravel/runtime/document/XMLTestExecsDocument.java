/*
 * Builds the combined report as a DOM with one test_execs root, saved as testExecs.xml in the
 * given directory. TResult.makeReports fills it with a deep copy of the test_exec root of each
 * suite report it reads, then writes it.
 */
package org.ralravel.runtime.document;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Construct the global XML test report
 */
public class XMLTestExecsDocument extends XMLDocument {

	private Node rootNode = null;
	
	/**
	 * Constructor
	 * @param path
	 * @throws ParserConfigurationException
	 */
	public XMLTestExecsDocument(String path) throws ParserConfigurationException {
		
		reportPath = path + "/testExecs.xml";
		document = newDocument();		
		addRootNode();
		
	}
	
	private void addRootNode() {
		
		Element element;
		
		if(rootNode == null) {
			element = document.createElement("test_execs");
			rootNode = document.appendChild(element);
		}
	
	}	
    
    /**
     * Ajoute un noeud de test
     * @param testsuite
     */
    public void addTestsuiteNode(Node testsuite) {
        if(rootNode != null) {
        	// The node belongs to another Document, and DOM refuses to append a node owned by a
        	// different document, so it is first copied into this one.
        	testsuite = document.importNode(testsuite,true);
            rootNode.appendChild(testsuite);
        }
    }
}
