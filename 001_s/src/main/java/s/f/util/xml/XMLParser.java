package s.f.util.xml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import s.f.util.Debug;

/**
 * <p>La clase contiene varios métodos para generar facilmente documentos XML desde un Collection 
 * de filas, de objetos de la clase Map, o simplemente objetos de la clase JDOM Element.</p>
 * 
 * <hr>
 * <blockquote>
 * <code>
 <pre>
 * 
public void ejemplo(){

Collection contracts = ContractMgr.getContracts();//Cada elemento debe ser un Map que se va procesar en un nodo "Node"

byte[] xml = XMLParser.createXMLDataSource(contracts, "MainTag", "Node");//Se genera una de "<MainTag><Node>datos de una fila del Map</Node>..nodos adicionales</MainTag>"
}
 
 * <code/>
 * </blockquote>
 * <hr>
 */

public class XMLParser {

    /**
     * Crea un documento XML donde la lista declarada se vuelve a los nodos.
     * @param list Collection con todos los datos en orden de escribir en XML
     * @param rootNodeName String con el nombre del nodo Root
     * @param nodeName String con el nombre por defecto a usar cuando se encuentre un nodo sin nombre en list.
     * @return byte[] con el XML en formato UTF-8
     */
    public static byte[] createXMLDataSource(Collection list,
                                             String rootNodeName,
                                             String nodeName) {

        // Raw format keeps whitespace as is; the Map overload below uses the compact format
        // instead.
        return createXML(createNode(list, rootNodeName, nodeName),
                         Format.getRawFormat());
    }
    
    
    /**
    * Crea un documento XML donde la lista declarada se vuelve a los nodos.
    * @param node Map con los campos y subelementos de los nodos
    * @param rootNodeName String con el nombre del nodo Root
    * @param nodeName String con el nombre por defecto a usar cuando se encuentre un nodo sin nombre en list.
    * @return byte[] con el XML en formato UTF-8
    */
    public static byte[] createXMLDataSource(Map node,
                                          String rootNodeName,
                                          String nodeName) {
        
        // The single Map becomes one <nodeName> child of the root.
        Collection list = new ArrayList();
        list.add(node);
        
        return createXML(createNode(list, rootNodeName, nodeName));
    }


    /**
     * 
     * Se pasa a un documento XML con el nodo root indicado en los parámetros
     * @param root
     * @param format
     * @return
     */
    public static byte[] createXML(Element root, Format format) {
        return createXML(new Document(root), format);
    }

    
    /**
     * Se pasa a un documento XML con el nodo root indicado en los parámetros
     * @param root
     * @return
     */
    public static byte[] createXML(Element root) {
        return createXML(new Document(root));
    }

    /**
     * Parsea el documento XML a bytes con el formato elegido.
     * @param document
     * @param format
     * @return
     */
    public static byte[] createXML(Document document, Format format) {
        XMLOutputter xmlOut = new XMLOutputter();

        byte[] xml = null;

        // The caller's Format is changed in place. The declared encoding matches the charset used
        // for the bytes below.
        format.setEncoding("UTF-8");
        xmlOut.setFormat(format);

        try {
            xml = xmlOut.outputString(document).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            //No pasa nada si no pudo leer el UTF-8
            xml = xmlOut.outputString(document).getBytes();
        }

        return xml;
    }

    /**
     * Parsea el JDOM XML Document a bytes con el formato UTF-8.
     * @param document
     * @return
     */
    public static byte[] createXML(Document document) {
        return createXML(document, Format.getCompactFormat());
    }

    /**
     * Blank names default to "root" and "node"; null items are skipped. Items that are not
     * Collection, Map or XMLParseable are logged and left out of the output.
     */
    private static Element createNode(Collection list, String rootNodeName,
                                       String nodeName) {

        if (rootNodeName == null || rootNodeName.trim().length() == 0)
            rootNodeName = "root";

        if (nodeName == null || nodeName.trim().length() == 0)
            nodeName = "node";

        if (list == null)
            list = new ArrayList();

        Element main = new Element(rootNodeName);

        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object obj = it.next();

            if (obj == null)
                continue;//No se procesa ningún resultado

            // A nested Collection becomes an element named nodeName whose Map items are named
            // "node", since null is passed as their name.
            if (obj instanceof Collection) {
                //Si hay varios niveles de Collection sale un nodo con el mismo valor en cada nivel
                main.addContent(createNode((Collection) obj, nodeName, null));
            } else if (obj instanceof Map) {
                Map data = (Map) obj;
                main.addContent(createChildNode(data, nodeName));
            } else if (obj instanceof XMLParseable) {
                 main.addContent(((XMLParseable)obj).toXMLElement());
            } else {
                Debug.print(obj.getClass().getName() + " cannot be parsed to XML.");
            }
        }

        return main;
    }
    
    private static Element createChildNode(Map data, String nodeName){
        Iterator keys = data.keySet().iterator();
        Element node = new Element(nodeName.replaceAll("@", "&"));
        
        
        //Se recorre el map de datos 
        while (keys.hasNext()) {
            
            // Keys must be Strings and become lowercase element names: key "Nombre" gives
            // <nombre>.
            String key = (String)keys.next();
            Element childNode = null;
          
            
            Object objChild = data.get(key);
            
            if (objChild instanceof Map) {
                node.addContent(createChildNode((Map)objChild, key.toLowerCase()));
            }else if (objChild instanceof Collection) {
                // A Collection value becomes <key> holding one <nodeName> child per Map item.
                node.addContent(createNode((Collection)objChild, key.toLowerCase(), nodeName));
            } else {
                childNode = new Element(key.toLowerCase());
                Object value = data.get(key);
                // A null value becomes an empty element.
                childNode.addContent((value != null) ? value.toString() : "");
                node.addContent(childNode);
            }
        }
        
        return node;
    }
    
    
    /**
     * 
     * Se recorre el map de campos y se agregan a un componente Element
     * @param node
     * @param data
     * @return
     */
    private static Element createChildNodes(Element node, Map data){
        // Fills the given node instead of creating one, so fields of several Maps end up side by
        // side in it.
        Iterator keys = data.keySet().iterator();
        
        //Se recorre el map de datos 
        while (keys.hasNext()) {
            
            String key = (String)keys.next();
            Element childNode = null;
          
            
            Object objChild = data.get(key);
            
            if (objChild instanceof Map) {
                node.addContent(createChildNode((Map)objChild, key.toLowerCase()));
            }else if (objChild instanceof Collection) {
                // Maps inside the Collection value are named after this node, not after the key.
                node.addContent(createNode((Collection)objChild, key.toLowerCase(), node.getName()));
            }else {
                // Only scalar entries are guarded: a key JDOM rejects as a name is logged and
                // skipped while the rest continue. Failures in the Map and Collection branches
                // propagate.
                try {
                    childNode = new Element(key.toLowerCase());
                    childNode.addContent((data.get(key) != null) ? data.get(key).toString() : "");
                    node.addContent(childNode); 
                } catch(Exception e) {
                    Debug.print(e.getMessage());
                    Debug.print("Map [" + data.size() + "]" + data);
                    Debug.print("No se pudo crear el nodo con nombre de longitud " + key.length() + ": '"+ key.toLowerCase() +"' ");
                }
            }
            
        }
        
        return node;       
    }
    
    
    /**
     * 
     * A partir de una colección genera el nodo XML
     * @param list
     * @param nodeName
     * @return
     */
    private static Element createNode(Collection list, String nodeName) {
              
        // Unlike the three-argument overload, Map items are merged flat into this one element and
        // items of any other type are ignored.
        if (nodeName == null || nodeName.trim().length() == 0)
            nodeName = "node";

        if (list == null)
            list = new ArrayList();
        
        Element main = new Element(nodeName);

        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object obj = it.next();

            if (obj == null)
                continue;//No se procesa ningún resultado

            // Nested levels get the default name "node", since null is passed.
            if (obj instanceof Collection) {
                //Si hay varios niveles de Collection sale un nodo con el mismo valor en cada nivel
                main.addContent(createNode((Collection) obj, null));
            } else if (obj instanceof Map) {
                Map data = (Map) obj;
                createChildNodes(main,data);
            }
        }

        return main;
    }

    /**
     * 
     * Método antiguo donde se convierte un Map con nombre de propiedad y 
     * valor a un documento xml
     * @param list
     * @param rootName
     * @param nodeName
     * @return
     */
    public static byte[] parseToXMLBytes(Collection list, String rootName,
                                         String nodeName) {
        // No defaults here: list and rootName must not be null, and only Map items are used.
        Element root = new Element(rootName);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object obj = it.next();

            if (obj instanceof Map) {
                root.addContent(createNodes((Map) obj, nodeName));
            }

        }

        // Compact format, UTF-8.
        return XMLParser.createXML(root);
    }

    /**
     * Similar a parseToXMLBytes pero regresa un documento XML
     * @param list
     * @param rootName
     * @param nodeName
     * @return
     */
    public static Document parseToXMLDocument(Collection list, String rootName,
                                              String nodeName) {
        Element root = new Element(rootName);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object obj = it.next();

            if (obj instanceof Map) {
                root.addContent(createNodes((Map) obj, nodeName));
            }

        }

        return new Document(root);
    }

    /**
     * Only Collection-valued entries produce content; scalar and Map values are dropped. Keys are
     * cast to String.
     */
    public static Element createNodes(Map data, String rootName) {
        Element node = new Element(rootName);

        Iterator it = data.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            Object val = data.get(key);
            if (val instanceof Collection) {
                node.addContent(createNode((Collection) val, (String) key));
            }
        }
        return node;
    }
}
