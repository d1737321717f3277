package org.ralravel.runtime.document;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Base of the XML test reports: a DOM document and the path it is written to
 */
public abstract class XMLDocument {

	protected Document document = null;
	protected String reportPath = null;

	/**
	 * Create a new empty DOM document
	 * @return the new document
	 * @throws ParserConfigurationException
	 */
	protected Document newDocument() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public Document getDocument() {
		return document;
	}

	public String getReportPath() {
		return reportPath;
	}
}
