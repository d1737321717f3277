package org.ralravel.runtime.observer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.ralravel.lib.MsgManager;
import org.ralravel.runtime.Options;
import org.ralravel.runtime.document.XMLTestExecsDocument;
import org.ralravel.runtime.events.STEvent;
import org.ralravel.runtime.xml.Writer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Classe reccueillant les resultats d'execution d'une suite de test.
 */
public class TResult extends Subject {

	// Chemins utiles
	private static final String PATH_XSLT_REPORTS = "lib/stclass/xslt/jtest/stclass-frames.xsl";
	@SuppressWarnings("unused")
	private static final String PATH_IMG_REPORTS = "lib/stclass/img";
	
	// ref sur MsgManager pour l'affichage
	private MsgManager _mm = null;
	
	// Gestion des resultats du runtime
	private Writer _ww = null;
        	
	// Gestion des differents verbe en entree
	private Hashtable msgTreatment;
	/**
	 * Holds only the latest event. Observers must read it during notifyObservers, because the next
	 * newSTEvent replaces it.
	 */
	private STEvent currentEvent;
    /**
     * Static. makeReports sets it before listDirectory, and readXML relies on it being non-null.
     */
    private static XMLTestExecsDocument testSuitesDoc = null;
	
	// Reference sur soi-meme pour le singleton
	private static TResult _theResultObj = new TResult();
	
	// Renvoie une reference sur l'instance 
	public static TResult getHandle( ) {return _theResultObj; }
	
	/** Constructeur */
	private TResult() 
	{
		_mm = MsgManager.getHandle();
		_ww = Writer.getHandle();

		msgTreatment = new Hashtable();
	}   
	
	public STEvent getSTEvent( ) {return currentEvent; }
	
	// Writing resultat
    private void listDirectory(File directory) {    	
    	String oldName = "";
    	if(directory.isDirectory()) { 
    		File[] list = directory.listFiles();
    		
    		// Sort list     		
    		Arrays.sort(list, new Comparator() {			
				public int compare(Object o1, Object o2) {
					String a = ((File)o1).getName();
					String b = ((File)o2).getName();  
					return -a.compareTo(b);
				}
			});    		

    		for (int i=0;i<list.length;i++) {
    			if(list[i].isDirectory()) {
    				listDirectory(list[i]);
    			} else {
    				// The report's class and suite: its name before the time stamp
    				String reportName = list[i].getName().replaceFirst("-[^-]*$", "");
    				// The previous aggregate is removed so it is not merged into the new one.
    				if(list[i].getName().equals("testExecs.xml")) {
    					list[i].delete();
    				} else if (list[i].getName().startsWith("profile")) {
    					list[i].delete();
    				// Report names sort in time order, so the first one of each class and suite is the newest.
    				} else if (list[i].toString().endsWith(".xml")  && !reportName.equals(oldName)) {
    					readXML(list[i]);
    					oldName = reportName;
    				}
    			}
    		}    		
    	}
    }  
    
    private void readXML(File fileToRead) {
    	_mm.debug("Reading : " + fileToRead.getName(),this);

    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	
    	try {
    		// No external entities or DTDs are resolved while reading the reports
    		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		dbf.setExpandEntityReferences(false);
    		DocumentBuilder db = dbf.newDocumentBuilder();
    		Document doc = db.parse(fileToRead);
    		// If there is no test_exec element, item(0) is null and NullPointerException escapes,
    		// since it is not caught below.
    		Node testsuite = doc.getElementsByTagName("test_exec").item(0).cloneNode(true);    		
    		testSuitesDoc.addTestsuiteNode(testsuite);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void makeReports() throws FileNotFoundException, TransformerException, ParserConfigurationException {

		String path = _ww.getXMLPath();
    	// A fresh aggregate is built on every call and written to the XML root directory.
    	testSuitesDoc = new XMLTestExecsDocument(path);
    	listDirectory(new File(path));    	
    	_ww.writeXML(testSuitesDoc.getDocument(),testSuitesDoc.getReportPath());
    	if (Options.getHandle().isSet("html.out")) {
    		makeHTMLReport(testSuitesDoc.getDocument());
    	}
    }
        
	// Writing HMTL
	public void makeHTMLReport(Document document) {
	
		String path = System.getProperty("stclass.home");
 
		// Without stclass.home no stylesheet path can be built, so the JVM exits.
		if (path == null) {
			_mm.error("Can't find 'stclass.home' property." +
					  "Be sure to launch your test using the runtest command.",this);
			System.exit(1);
		}
		
		// Adds a trailing separator so the relative stylesheet path appends correctly.
		if (path.charAt(path.length()-1) != File.separatorChar) {
			path += File.separatorChar;					
		}

		String stylesheet  = path + PATH_XSLT_REPORTS;
			
		File htmlDir = new File(_ww.getHTMLPath());
		if (!htmlDir.exists()){
			// A failed mkdirs is only logged, and the transformation still runs.
			if (! htmlDir.mkdirs()){
				_mm.error("Can't create directory : " + htmlDir.getPath(),this);
			}
		}
		_mm.log("Generation of HTML Test Reports in '" + htmlDir.getPath() +"'",this); 		
		
		TransformerFactory tFactory = TransformerFactory.newInstance();
        	
		try {
			Transformer transformer = tFactory.newTransformer(new StreamSource(stylesheet));
			// The transformer's direct output goes to out.log in the working directory, which is
			// deleted at JVM exit.
			File tmpFile = new File("out.log");
            tmpFile.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(tmpFile)) {
				transformer.transform(new DOMSource(document), new StreamResult(out));
			}
			_mm.log(" ... done.",this);			 
		} 
		catch (Exception e) { System.out.println(); e.printStackTrace(); }
	} 
	
	/**
	 * Interpreter de message VM (verbose message)
	 * IM (information message)
	 * EM (Error message)
	 * WM (warning message)
	 * TR (test result)
	 * on ajoute que des message de values mm
	 * @param msgType
	 * @param msg
	 */
	public void manageMessage(String msgType,String msg) {

		// Only IM, EM, WM, VM, TI and TR are known. Any other type is logged as a warning and dropped.
		if( msgType.equals("IM")  ) 		_mm.log(msg,this); 
		else if( msgType.equals("EM")  ) 	_mm.error(msg,this);
		else if( msgType.equals("WM")  ) 	_mm.warning(msg,this);
		else if( msgType.equals("VM")  )	_mm.debug(msg,this);
		else if( msgType.equals("TI")  )	_mm.testInfo(msg,this);
		else if( msgType.equals("TR")  ) 	treatStat(msg);		
		else								_mm.warning("Incorrect message type: " + msgType,this);		

	}
	private void treatStat( String stat ) {
		_mm.testResult(stat,this);

	}    
		
	/**
	 * The event is stored before notifying, and observers run synchronously on this thread.
	 */
	public void newSTEvent(STEvent stevent) {
	   currentEvent = stevent;
	   notifyObservers();
	}
}
