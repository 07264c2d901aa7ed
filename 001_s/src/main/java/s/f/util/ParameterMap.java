/*
 * Holds request parameters as entries from a name to a String[], and uploaded files as entries
 * from a name to an UploadedFile. Each constructor creates both maps and then fills them through
 * assignMap, which turns each file descriptor map into an UploadedFile that reads its file at
 * once. get returns the first value of a parameter and getValues returns all of them; the setters
 * keep the String[] shape that both readers cast to.
 */
package s.f.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ParameterMap {
	Map m = null;
	Map files = null;

	public ParameterMap(Map _m, Map _files) {
		// Both maps must exist before assignMap runs, because it writes into them rather than
		// creating them.
		this.m = new HashMap();
		this.files = new HashMap();
		assignMap(_m, _files);
	}

	public ParameterMap(Map _m) {
		this(_m, new HashMap());
	}

	public ParameterMap(HttpServletRequest request) {
		m = new HashMap();
		files = new HashMap();

		// Always empty, so a map built from a request holds no files.
		Map filesMap = new HashMap();

		// If getParameterMap throws IllegalStateException, the parameters are gathered one name at
		// a time instead. Any other failure is only printed, leaving whatever entries were copied
		// before it.
		try {
			try {
				assignMap(request.getParameterMap(), filesMap);
			} catch (IllegalStateException e) {
				Map _m = new HashMap();
				Enumeration en = request.getParameterNames();

				while (en.hasMoreElements()) {
					String _p = (String) en.nextElement();
					_m.put(_p, request.getParameterValues(_p));
				}

				assignMap(_m, filesMap);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The files argument shadows the field of the same name. Each of its values must be a Map with
	 * DIR, NAME and ORIGINAL_NAME entries.
	 */
	private void assignMap(Map _m, Map files) {
		Iterator i = _m.keySet().iterator();

		while (i.hasNext()) {
			Object o = i.next();
			this.m.put(o, _m.get(o));
		}

		Iterator it = files.keySet().iterator();

		while (it.hasNext()) {
			String name = (String) it.next();
			Map fileData = ((Map) files.get(name));
			String dir = (String) fileData.get("DIR");
			String filename = (String) fileData.get("NAME");
			String original = (String) fileData.get("ORIGINAL_NAME");
			this.files.put(name, new UploadedFile(dir, filename, original));
		}
	}

	public byte[] getFileData(String parameter) {
		if (files.containsKey(parameter)) {
			return ((UploadedFile) files.get(parameter)).getFileData();
		}

		return null;
	}

	public String get(String parameter) {
		if (!m.containsKey(parameter))
			return null;

		// Each value must be a non-empty String[]; an entry put through setAll or getMap with
		// another type fails the cast here.
		return ((String[]) m.get(parameter))[0];
	}

	public String[] getValues(String parameter) {
		if (!m.containsKey(parameter))
			return null;

		return (String[]) m.get(parameter);
	}

	public boolean containsKey(String key) {
		return m.containsKey(key);
	}

	public void deleteAll() {
		// Only the parameters are replaced; files stay. A map returned earlier by getMap no longer
		// reflects this object.
		m = new HashMap();
	}

	public void setParameter(String key, String value) {
		String s[] = new String[1];
		s[0] = value;
		m.put(key, s);
	}

	public void setParameters(String key, String value[]) {
		m.put(key, value);
	}

	public void setAll(Map _m) {
		m.putAll(_m);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Iterator i = m.keySet().iterator();

		while (i.hasNext()) {
			String key = (String) i.next();
			String value = ((String[]) m.get(key))[0];
			buffer.append("{" + key + "=" + value + "}");
		}

		return buffer.toString();
	}

	public Map getMap() {
		return m;
	}

	public Iterator getFiles() {
		return files.keySet().iterator();
	}

	public String[] removeParameter(String key) {
		return (String[]) m.remove(key);
	}
}
