/*
 * Tests Utils formatting and validation with fixed inputs, and the servlet helpers without a
 * container. servlet() builds a java.lang.reflect.Proxy for a servlet interface that records each
 * call as the method name plus its argument list, and answers from a map keyed by method name.
 * encodeRedirectURL echoes its first argument, so the URL reaching sendRedirect can be read as
 * given. ParameterMap is built from a proxied request's getParameterMap, or from plain maps that
 * describe uploaded files on disk.
 */
package s.f.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** Formatos y validaciones, y los auxiliares de servlets con ParameterMap. */
public class UtilsTest {

	/** Proxy de una interfaz de servlets que anota cada llamada y responde con answers. */
	private static Object servlet(Class type, final List calls, final Map answers) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				// No-argument calls have null args and are recorded as the bare name.
				calls.add(method.getName() + (args == null ? "" : java.util.Arrays.asList(args).toString()));
				if (method.getName().equals("encodeRedirectURL")) {
					return args[0];
				}
				// Methods absent from answers return null, so any method with a primitive return
				// type must be listed, or the proxy throws NullPointerException.
				return answers.get(method.getName());
			}
		});
	}

	@Test
	public void formatsDatesAndNumbers() {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes milliseconds and unset fields, so the formatted output depends only on
		// the values set.
		cal.clear();
		cal.set(2012, Calendar.MARCH, 5, 14, 7, 9);
		assertEquals("05/03/2012", Utils.formaFecha(cal.getTime()));
		assertEquals("2012-03-05 14:07:09", Utils.formaFecha(cal.getTime(), Utils.YYYYMMDD, "-", true, false));
		assertEquals("05 de marzo de 2012", Utils.formaFecha(cal.getTime(), Utils.SPANISH, " de "));
		assertEquals("March 05, 2012", Utils.formaFecha(cal.getTime(), Utils.ENGLISH));
		assertEquals("", Utils.formaFecha(null));
		assertEquals("$1,234.57", Utils.formatCurrency(1234.567));
		Locale locale = Locale.getDefault();
		assertEquals("1234.50", Utils.formatNumber(new Double(1234.5)));
		// formatNumber must leave the default Locale as it found it.
		assertEquals(locale, Locale.getDefault());
		assertEquals("1,234,567.89", Utils.formatearNumero(1234567.891));
		assertEquals("0.00", Utils.formatearNumero((Double) null));
		assertEquals("1,234.500", Utils.formatearNumero(new BigDecimal("1234.5"), 3));
		// 12.345 to two decimals gives 12.34, not 12.35.
		assertEquals("12.34", Utils.formatNumber(new BigDecimal("12.345")));
	}

	@Test
	public void checksRFCEmailAndParameters() {
		assertTrue(Utils.isRFCValid("AAA010101AA1"));
		assertTrue(Utils.isRFCValid("gode561231gr8"));
		// An 11-character value is rejected, while lower case passes above.
		assertFalse(Utils.isRFCValid("AA010101AA1"));
		assertFalse(Utils.isRFCValid(null));
		assertTrue(Utils.isEmailValid("factura@empresa.com.mx"));
		// An upper-case letter makes an otherwise well-formed address invalid.
		assertFalse(Utils.isEmailValid("Factura@empresa.com"));
		assertFalse(Utils.isEmailValid("sin-arroba"));
		assertTrue(Utils.isParameterValid(" "));
		assertFalse(Utils.isParameterValid("ab", 3));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Utils.getMD5Hash("abc"));
	}

	@Test
	public void servletHelpers() throws Exception {
		List calls = new ArrayList();
		HttpServletResponse response = (HttpServletResponse) servlet(HttpServletResponse.class, calls, new HashMap());
		Utils.sendRedirect(response, "login.jsp", "edit.do?id=5");
		// Index 1 because the helper makes one proxied call before sendRedirect; the ? of the
		// second argument becomes &, appended after url=.
		assertEquals("sendRedirect[login.jsp?url=edit.do&id=5]", calls.get(1));
		calls.clear();
		Utils.sendRedirect(response, "a.jsp?x=1");
		// Matched by pattern because the test does not fix the hexadecimal value after ;s=.
		assertTrue(calls.get(1).toString(), calls.get(1).toString().matches("sendRedirect\\[a\\.jsp;s=[0-9A-F]+\\?x=1\\]"));
		calls.clear();
		Utils.setNoCacheHeaders(response);
		assertTrue(calls.contains("addHeader[Cache-Control, post-check=0, pre-check=0]"));
		assertTrue(calls.contains("setHeader[Pragma, no-cache]"));

		Map parameters = new HashMap();
		parameters.put("serie", new String[] { "A", "B" });
		Map answers = new HashMap();
		answers.put("getParameterMap", parameters);
		ParameterMap map = new ParameterMap((HttpServletRequest) servlet(HttpServletRequest.class, new ArrayList(), answers));
		// get gives the first of several values and getValues gives all of them; a missing name
		// gives null.
		assertEquals("A", map.get("serie"));
		assertEquals(2, map.getValues("serie").length);
		assertNull(map.get("folio"));
		map.setParameter("folio", "7");
		assertEquals("7", map.getValues("folio")[0]);
		assertEquals("B", map.removeParameter("serie")[1]);
		assertEquals("{folio=7}", map.toString());
	}

	@Test
	public void parameterMapReadsUploadedFiles() throws Exception {
		java.io.File dir = java.nio.file.Files.createTempDirectory("subidas").toFile();
		java.nio.file.Files.write(new java.io.File(dir, "x.tmp").toPath(), "contenido".getBytes("UTF-8"));
		Map file = new HashMap();
		file.put("DIR", dir.getPath());
		file.put("NAME", "x.tmp");
		file.put("ORIGINAL_NAME", "factura.xml");
		Map files = new HashMap();
		files.put("archivo", file);
		ParameterMap map = new ParameterMap(new HashMap(), files);
		assertEquals("contenido", new String(map.getFileData("archivo"), "UTF-8"));
		// Files are found by field name: DIR and NAME locate the stored bytes, and an unknown
		// field gives null.
		assertNull(map.getFileData("otro"));
		assertEquals("archivo", map.getFiles().next());
	}
}
