package org.ralravel.runtime.xml;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ralravel.lib.MsgManager;
import org.ralravel.runtime.Options;
import org.w3c.dom.Document;

public class Writer {
  private Options _theOpt = Options.getHandle();
  private MsgManager _mm = MsgManager.getHandle();
  /**
   * Built once when the class loads; the private constructor makes getHandle the only access.
   */
  private final static Writer _theWriter = new Writer();
  
  private Writer() {
  }
  
  
  public static Writer getHandle() {
    return _theWriter;
  }
  
  
  /**
  * Method: writeXML
  *    Arguments: document (Document), the DOM Tree to be saved
  *                       filePath (String) , the xml filename for output
  * Return       : none 
  * This method will write out a given DOM Tree to the given output file name.
  */
  public void writeXML(Document document, String filePath) {
    File outFile = new File(filePath);
    String parent = outFile.getParent();
    
    // a bare file name has no parent directory to create
    if (parent != null) {
      File outDir = new File(parent);
      // mkdirs also creates any missing ancestors; on failure the error is reported and the write
      // is still attempted.
      if (!outDir.exists() && !outDir.mkdirs())
        _mm.error("Can't create directory : "+outDir.getPath(), this);
    }
    
    TransformerFactory tf = TransformerFactory.newInstance();
    Transformer t = null;
    
    try {
      // A transformer made without a stylesheet is an identity transform, so the DOM is copied to
      // the file unchanged.
      t = tf.newTransformer();
    } catch ( TransformerConfigurationException tce ) {
      tce.printStackTrace();
    }
    
    // Opening the stream creates or truncates the file, and try-with-resources closes it even when
    // the transform throws.
    try (FileOutputStream out = new FileOutputStream(filePath)) {
      // normalize text representation
      document.normalize();   
      
      t.setOutputProperty(OutputKeys.ENCODING,"US-ASCII");
      t.transform( new DOMSource( document), new StreamResult( out));
    } catch ( TransformerException te ) {
      te.printStackTrace();
    } catch ( Exception e ) { 
      e.printStackTrace(); 
    }
    
  }
  
  public String getXMLPath(){
    return _theOpt.getPropertyValue("xml.out.dir");
  }
  
  public String getHTMLPath() {
    return _theOpt.getPropertyValue("html.out.dir");
  }
}
