package s.f.util.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Maneja la transformación de Collections a Documentos XML usando JDOM.
 * El sistema maneja cualquier tipo de objeto en el Collection que permite contruir
 * documentos verticales.
 *  1. Un XMLParseable para customizar el resultado del nodo a crearse.
 *  2. Un Map, cuyos valores pueden ser a su vez Map o Collection.
 *  3. Cualquier otro objeto con resultado de toString.
 */
public class XMLObjectParser {

    /**
     * Según el nombre de nodos indicados se crea un documento XML
     * @param list Collection con todos los datos en orden de escribir en XML
     * @param rootName String con el nombre del nodo Root
     * @param nodeName String con el nombre por defecto a usar cuando se encuentre un nodo sin nombre en list.
     * @return byte[] con el XML en formato UTF-8
     */
    public static byte[] parseToXMLBytes(Collection list, String rootName,
                                         String nodeName) {

        // Serialized with the compact format as UTF-8.
        return XMLParser.createXML(parseToXMLDocument(list, rootName, nodeName));
    }


    /**
     * Según el nombre de nodos indicados se crea un documento XML
     * @param list Collection con todos los datos en orden de escribir en XML
     * @param rootName String con el nombre del nodo Root
     * @param nodeName String con el nombre por defecto a usar cuando se encuentre un nodo sin nombre en list.
     * @return Document XML
     */
    public static Document parseToXMLDocument(Collection list, String rootName,
                                              String nodeName) {

        // list must not be null; null entries are skipped. A Collection entry adds one sibling per
        // item, a Map adds one element per key directly under the root.
        Element root = new Element(rootName);

        Iterator it = list.iterator();

        while (it.hasNext()) {
            Object obj = it.next();

            if (obj == null)
                continue;

            if (obj instanceof Collection) {
                root.addContent(createNodes((Collection) obj, nodeName));
            } else if (obj instanceof Map) {
                Map data = (Map) obj;
                root.addContent(createElements(data));
            } else {
                root.addContent(createNode(nodeName, obj));
            }

        }

        return new Document(root);
    }


    /**
     * Se recorre el Map para agrupar las propiedades en nodos XML
     * @param Map data
     * @return Element nodeName XML
     */
    private static Element createChildNode(Map data, String nodeName) {
        // Keys are cast to String, so any other key type throws ClassCastException.
        Iterator keys = data.keySet().iterator();
        Element node = new Element(nodeName.replaceAll("@", "&"));

        //Se recorre el map de datos para construir los nodos
        while (keys.hasNext()) {
            String key = (String) keys.next();

            Object objChild = data.get(key);

            if (objChild instanceof Map) {
                node.addContent(createChildNode((Map) objChild, key));

            } else if (objChild instanceof Collection) {
                node.addContent(createNodes((Collection) objChild, key));
            } else {
                node.addContent(createNode(key, objChild));
            }
        }

        return node;
    }

    /**
     * Crea la colección de objetos Element para el documento XML.
     * @param list Collection de objetos crear
     * @param nodeName String nombre del nodo a usar para cada invidividuo en caso que no tenga
     * @return Collection<Element> con la lista de los elementos
     */
    private static Collection createNodes(Collection list, String nodeName) {
        // A blank or null name falls back to "node".
        if (nodeName == null || nodeName.trim().length() == 0)
            nodeName = "node";//No esta definido, se pone un generico

        if (list == null)
            list = new ArrayList();

        Collection result = new ArrayList();

        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Each item gets its own wrapper, so a scalar ends up nested under the same name:
            // nodeName "item" and value "a" give <item><item>a</item></item>.
            Element node = new Element(nodeName);
            Object obj = it.next();

            if (obj == null)
                continue;//No se procesa

            if (obj instanceof Collection) {
                //Si hay varios niveles de Collection sale un nodo con el mismo valor en cada nivel
                node.addContent(createNodes((Collection) obj, nodeName));
            } else if (obj instanceof Map) {
                Map data = (Map) obj;
                node.addContent(createElements(data));
            } else {
                node.addContent(createNode(nodeName, obj));
            }

            result.add(node);
        }

        return result;
    }

    /**
     * Keys go through toString here, so they need not be Strings. A Collection value is wrapped
     * once more under its key: {"tel": ["1"]} gives <tel><tel><tel>1</tel></tel></tel>.
     */
    private static Collection createElements(Map data) {
        Collection nodes = new ArrayList();
        Iterator it = data.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            Object val = data.get(key);
            if (val instanceof Collection) {
                Element e = new Element(key.toString());
                e.addContent(createNodes((Collection) val, key.toString()));
                nodes.add(e);
            } else if (val instanceof Map) {
                nodes.add(createChildNode((Map) val, key.toString()));

            } else {
                nodes.add(createNode(key.toString(), val));
            }
        }

        return nodes;
    }


    /**
     * Creación una sola unidad ya se para ser agregado como hijo o incorporado dentro un Collection.
     * @param name Nombre/tag del nuevo Element.
     * @param value El objecto el cual se va recibir el contenido.
     * @return Element nuevo nodo.
     */
    private static Element createNode(String name, Object value) {
        Element node = null;

        // An XMLParseable builds its own element and the given name is not used.
        if (value instanceof XMLParseable) {
            node = ((XMLParseable) value).toXMLElement();
        } else {
            node = new Element(name);
            // A null value becomes an empty element.
            node.setText((value != null) ? value.toString() : "");
        }

        return node;
    }

}
