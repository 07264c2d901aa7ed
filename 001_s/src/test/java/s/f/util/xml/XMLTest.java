/*
 * Covers the XML helpers with inline strings. XMLParser and XMLObjectParser build XML from lists
 * and maps, and XMLUtils handles loading and XSLT. It also checks the different
 * InvalidDataException messages for malformed input and for schema errors, where the schema case
 * carries every error found.
 */
package s.f.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.junit.Test;

import s.f.util.InvalidDataException;

public class XMLTest {

	private static ByteArrayInputStream in(String text) throws Exception {
		return new ByteArrayInputStream(text.getBytes("UTF-8"));
	}

	/**
	 * LinkedHashMap keeps Nombre before valor, so the element order in the expected strings is
	 * fixed.
	 */
	private static Map row(String nombre, Object valor) {
		Map map = new LinkedHashMap();
		map.put("Nombre", nombre);
		map.put("valor", valor);
		return map;
	}

	@Test
	public void buildsXMLFromCollectionsAndMaps() throws Exception {
		List list = new ArrayList();
		list.add(row("a", Arrays.asList(row("b", null))));
		list.add(null);
		String xml = new String(XMLParser.createXMLDataSource(list, "facturas", "factura"), "UTF-8");
		// In this output keys are lower-cased, the null value becomes an empty element, the nested
		// list reuses the node name, and the null list entry adds nothing.
		assertTrue(xml, xml.contains("<facturas><factura><nombre>a</nombre><valor><factura><nombre>b</nombre><valor></valor></factura></valor></factura></facturas>"));

		String single = new String(XMLParser.createXMLDataSource(row("c", "1"), null, null), "UTF-8");
		// A single map with null names is wrapped in the default root and node elements.
		assertTrue(single, single.contains("<root><node><nombre>c</nombre><valor>1</valor></node></root>"));

		List objects = new ArrayList();
		objects.add(row("x", Arrays.asList("1", "2")));
		objects.add("suelto");
		String parsed = new String(XMLObjectParser.parseToXMLBytes(objects, "raiz", "item"), "UTF-8");
		// Here key case is kept and a map row gets no item element. Each list value is wrapped
		// twice in its key, and a bare string becomes an item element.
		assertTrue(parsed, parsed.contains("<raiz><Nombre>x</Nombre><valor><valor><valor>1</valor></valor><valor><valor>2</valor></valor></valor><item>suelto</item></raiz>"));
	}

	@Test
	public void loadsAndTransformsWithXSLT() throws Exception {
		Document doc = XMLUtils.loadXML(in("<a><b>uno</b><b>dos</b></a>"));
		String xslt = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text'/><xsl:template match='/'><xsl:for-each select='a/b'>"
				+ "<xsl:value-of select='.'/>;</xsl:for-each></xsl:template></xsl:stylesheet>";
		// The text output method leaves just the values, each followed by ";".
		assertEquals("uno;dos;", new String(XMLUtils.xsltProcessing(doc, in(xslt)), "UTF-8"));
	}

	@Test
	public void malformedXMLIsRefused() throws Exception {
		try {
			XMLUtils.loadXML(in("<a><b></a>"));
			fail();
		} catch (InvalidDataException e) {
			assertEquals("No se pudo crear el documento XML.", e.getMessage());
		}
	}

	@Test
	public void xsdValidationCollectsEveryError() throws Exception {
		String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a'>"
				+ "<xs:complexType><xs:sequence><xs:element name='n' type='xs:int' maxOccurs='unbounded'/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";
		XMLUtils.xsdValidation(in("<a><n>1</n></a>"), in(xsd));
		try {
			XMLUtils.xsdValidation(in("<a><n>x</n><n>2</n><n>y</n></a>"), in(xsd));
			fail();
		} catch (InvalidDataException e) {
			assertEquals("El documento XML no es v\u00e1lido.", e.getMessage());
			assertTrue(e.getAllErrors().size() >= 2);
			assertTrue(e.getError("1"), e.getError("1").startsWith("Error en la l\u00ednea 1, "));
			assertTrue(e.getError(String.valueOf(e.getAllErrors().size())).startsWith("Error en la l\u00ednea 1, "));
		}
		try {
			// An unclosed n breaks parsing itself and gets the general validation message instead
			// of the invalid-document one.
			XMLUtils.xsdValidation(in("<a><n>1</a>"), in(xsd));
			fail();
		} catch (InvalidDataException e) {
			assertEquals("Error al validar el documento XML.", e.getMessage());
		}
	}
}
