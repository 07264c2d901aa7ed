/*
 * Checks three things: that ExceptionHandler.getMsg finds the RemoteAppException message anywhere
 * in a cause chain and otherwise falls back to a generic text, that InvalidDataException gathers
 * per-field errors, and Debug.print's output layout. The Debug test swaps System.out and the
 * static debuggingOn flag, restoring both in finally so other tests see them unchanged.
 */
package s.f.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** ExceptionHandler, InvalidDataException, RemoteAppException y Debug. */
public class ExceptionsTest {

	@Test
	public void userMessageComesFromTheRemoteAppExceptionInTheChain() {
		RemoteAppException app = new RemoteAppException(401, "Usuario o contrase\u00f1a incorrectos");
		assertEquals("Usuario o contrase\u00f1a incorrectos", ExceptionHandler.getMsg(app));
		// Two levels of wrapping still reach the 401 exception's message.
		Exception wrapped = new Exception("externa", new IllegalStateException("media", app));
		assertEquals("Usuario o contrase\u00f1a incorrectos", ExceptionHandler.getMsg(wrapped));
		assertEquals(401, app.getErrorCode());

		String generic = ExceptionHandler.getMsg(new Exception("x", new NullPointerException()));
		assertEquals("Ocurri\u00f3 un error inesperado, intente de nuevo m\u00e1s tarde.", generic);
		// With no RemoteAppException in the chain, both message and source are the generic text.
		InvalidDataException invalid = new InvalidDataException(new Exception("sin causa"));
		assertEquals(generic, invalid.getMessage());
		assertEquals(generic, invalid.getSource());
	}

	@Test
	public void invalidDataExceptionCollectsErrors() {
		Map more = new LinkedHashMap();
		more.put("folio", "Folio debe ser n\u00famero");
		InvalidDataException e = new InvalidDataException("Datos no v\u00e1lidos").addError("serie", "Serie vac\u00eda").addErrors(more);
		assertTrue(e.checkKey("serie"));
		assertEquals("Folio debe ser n\u00famero", e.getError("folio"));
		// An unknown key gives an empty string, not null.
		assertEquals("", e.getError("rfc"));
		assertTrue(e.toString().startsWith("-->Datos no v\u00e1lidos{"));
		RemoteAppException remote = new RemoteAppException("fallo", e);
		assertSame(e, remote.getInternalException());
	}

	@Test
	public void debugPrintsValuesMapsAndCollections() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Debug.print((Object) null);
			Map map = new LinkedHashMap();
			map.put("folio", Integer.valueOf(7));
			map.put("conceptos", Arrays.asList("a"));
			List list = new ArrayList();
			list.add(map);
			Debug.print(list);
			Debug.debuggingOn = false;
			Debug.print("oculto");
		} finally {
			Debug.debuggingOn = true;
			System.setOut(old);
		}
		String text = out.toString("UTF-8");
		String line = "--------------------------------------------------\n";
		// Expected output: null, then each map entry as key: value and the nested list item
		// indented two spaces, each followed by the dashed separator, plus a closing separator.
		// Nothing appears from the print made with debugging off.
		assertEquals("null" + line + "  folio: 7" + line + "  a" + line + line, text);
	}
}
