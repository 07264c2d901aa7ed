/*
 * Writes debugging output to standard output with print rather than println, so no line breaks are
 * added. The print overloads and the map and collection printers write nothing when debuggingOn is
 * false, but the two toString dumps of a session or request always write. Maps and collections are
 * walked recursively: printMap descends into nested maps and collections, and printMapCollection
 * prints each element as a map, falling back to printing it directly. Each level of nesting adds
 * one space to the prefix.
 */
package s.f.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class Debug {
	/**
	 * Public and mutable, so any caller can switch output on or off for the whole program.
	 */
	public static boolean debuggingOn = true;

	public static final void print(String msg) {
		if (debuggingOn) {
			System.out.print(msg);
		}
	}

	public static final void print(Object obj) {
		if (debuggingOn) {
			if (obj != null) {
				// Collections and maps go to the recursive printers; any other object prints as
				// its class name followed by its toString.
				if ((obj instanceof Collection) || (obj instanceof ArrayList)) {
					printMapCollection((Collection) obj);
				} else if ((obj instanceof Map) || (obj instanceof HashMap)
						|| (obj instanceof Hashtable)) {
					printMap((Map) obj);
				} else
					System.out
							.print(" [" + obj.getClass().getName() + "] " + obj.toString());
			} else {
				print(Messages.getString("Debug_null"));
			}
		}
	}

	public static final void print(String msg, Object object) {
		if (debuggingOn) {
			StringBuffer buffer = new StringBuffer();
			// object must not be null, because its class name is read before the message is
			// appended.
			buffer.append(object.getClass().getName());
			buffer.append(" ");
			buffer.append(msg);
			System.out.print(buffer.toString());
		}
	}

	public static void toString(HttpSession session) {
		Enumeration nombres = session.getAttributeNames();

		while (nombres.hasMoreElements()) {
			String nombre = (String) nombres.nextElement();
			System.out.print(nombre + " = " + session.getAttribute(nombre));
		}
	}

	public static void toString(HttpServletRequest respuesta) {
		StringBuffer sb = new StringBuffer();
		Enumeration nombres = respuesta.getParameterNames();
		while (nombres.hasMoreElements()) {
			String nombre = (String) nombres.nextElement();
			sb.append(nombre + " - " + respuesta.getParameter(nombre) + "\n");
		}
		System.out.print(sb.toString());
	}

	public static void printMapCollection(Collection collection) {
		printMapCollection(collection, "");
	}

	/**
	 * A non-Map element makes the cast inside the try fail, so the catch prints that element with
	 * the prefix instead. A divider line is printed before and after the whole collection.
	 */
	public static void printMapCollection(Collection collection, String prefix) {
		print();
		Iterator it = collection.iterator();

		while (it.hasNext()) {
			Object next = it.next();

			try {
				printMap((Map) next, " " + prefix);

				if (it.hasNext()) {
					print("");
				}
			} catch (Exception e) {
				print(prefix + next);
			}
		}

		print();
	}

	public static void printMap(Map map) {
		printMap(map, "");
	}

	public static void printMap(Map map, String prefix) {
		Iterator it = map.keySet().iterator();

		while (it.hasNext()) {
			Object key = it.next();

			// A nested value prints only its own entries, not the key that holds it. For example,
			// {a=1, x={b=2}} with an empty prefix prints " a: 1" and "  b: 2", in the map's
			// iteration order.
			if (map.get(key) instanceof Map) {
				printMap((Map) map.get(key), " " + prefix);
			} else if (map.get(key) instanceof Collection) {
				printMapCollection((Collection) map.get(key), " " + prefix);
			} else {
				print(" " + prefix + key + ": " + map.get(key));
			}
		}
	}

	/**
	 * Prints a dividing line
	 */
	public static void print() {
		print(Messages.getString("Debug_line"));
	}
}
