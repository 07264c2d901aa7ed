/*
 * Checks ByteBLOB, a BLOB held as a byte array. The test covers length, ranged reads, equality of
 * copies, and copying through another instance's stream. It also covers the exceptions for
 * out-of-range reads, setBytes and free.
 */
package s.f.util.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import org.junit.Test;

public class ByteBLOBTest {

	@Test
	public void readsRangesAndRefusesWhatItDoesNotDo() throws Exception {
		ByteBLOB blob = new ByteBLOB("factura".getBytes("UTF-8"));
		assertEquals(7, blob.length());
		// Position 2 with length 3 gives "ctu", so the offset counts from 0: f=0, a=1, c=2.
		assertArrayEquals("ctu".getBytes("UTF-8"), blob.getBytes(2, 3));
		assertEquals(new ByteBLOB(new ByteBLOB("factura".getBytes("UTF-8"))), blob);
		assertEquals('f', new ByteBLOB(blob).getBinaryStream().read());
		// a stream that gives one byte per read is copied whole
		ByteBLOB slow = new ByteBLOB("factura".getBytes("UTF-8")) {
			public InputStream getBinaryStream() throws SQLException {
				return new FilterInputStream(super.getBinaryStream()) {
					public int read(byte[] b, int off, int len) throws IOException {
						// Each bulk read hands back at most one byte, so the copy constructor has
						// to keep reading until the stream ends to collect all 7.
						return super.read(b, off, Math.min(len, 1));
					}
				};
			}
		};
		assertArrayEquals("factura".getBytes("UTF-8"), new ByteBLOB(slow).getBytes());
		try {
			// From offset 5 only "ra", 2 bytes, remain, so a length of 3 is refused.
			blob.getBytes(5, 3);
			fail();
		} catch (SQLException e) {
			assertEquals("La posici\u00f3n o la longitud solicitada est\u00e1 fuera del BLOB.", e.getMessage());
		}
		try {
			blob.setBytes(0, new byte[1]);
			fail();
		} catch (SQLException e) {
			assertEquals("Operaci\u00f3n no implementada en ByteBLOB.", e.getMessage());
		}
		try {
			blob.free();
			fail();
		} catch (UnsupportedOperationException e) {
			assertEquals("Operaci\u00f3n no soportada por ByteBLOB.", e.getMessage());
		}
	}
}
