/*
 * Wraps an in-memory byte array as a read-only java.sql.Blob. It is built either from an existing
 * array or by reading another Blob's whole binary stream, and then answers length, stream and
 * sub-range reads from that array. Write, search, truncate and free operations throw instead of
 * acting, and equality and hashing compare array contents.
 */
package s.f.util.sql;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.ResourceBundle;

import s.f.util.CONSTANTS;

public class ByteBLOB implements Blob{

    ResourceBundle exceptionMessages = ResourceBundle.getBundle(CONSTANTS.DEFAULT_EXCEPTIONS_RESOURCEBUNDLE);

    /**
     * Stays null when the Blob constructor fails to read its source, which callers can detect
     * through getBytes().
     */
    byte[] bytes = null;

    
    /**
     * Keeps the given array itself, so later changes to it show through getBytes() and the
     * streams.
     */
    public ByteBLOB(byte[] data){
        bytes = data;
    }

    public ByteBLOB(Blob blob){
        InputStream is = null;
    try {

        is = blob.getBinaryStream();
            bytes = new byte[(int)blob.length()];
            // readFully blocks until the buffer is full and throws EOFException, an IOException,
            // if the stream ends first, leaving bytes null.
            new DataInputStream(is).readFully(bytes);
    } catch (SQLException ex) {
        bytes = null;
    } catch (IOException ex) {
            bytes = null;
        } finally
        {
            // Close is attempted on every path, and a close failure is ignored so it cannot
            // replace the outcome set above.
            try {
                if (is != null)
                    is.close();
            } catch (Exception ex)
            {
                //Ignore...
            }
        }
  }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
  public InputStream getBinaryStream() throws SQLException {
    return (InputStream) new ByteArrayInputStream(bytes);
  }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException {
        // pos is a zero-based array index; a request for the whole array from 0, e.g. getBytes(0,
        // 10) on 10 bytes, returns the stored array without copying.
        if (pos == 0 && length == bytes.length)
            return bytes;
        try{
            byte[] newbytes = new byte[length];
            // With 10 bytes, getBytes(2, 3) copies indexes 2 to 4, while getBytes(8, 5) or a
            // negative length fails here and surfaces as SQLException.
            System.arraycopy(bytes,(int) pos, newbytes, 0, length);
            return newbytes;
        }catch(Exception e){
            throw new SQLException(exceptionMessages.getString("ByteBLOB_getBytes"));
    }
    }

    @Override
    public long length() throws SQLException {
        return bytes.length;
    }

    @Override
    public long position(byte[] pattern, long start) throws SQLException {
        throw new SQLException(exceptionMessages.getString("ByteBLOB_position"));
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        throw new SQLException(exceptionMessages.getString("ByteBLOB_position"));
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new SQLException(exceptionMessages.getString("ByteBLOB_notImplemented"));

    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        throw new SQLException(exceptionMessages.getString("ByteBLOB_notImplemented"));
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw new SQLException(exceptionMessages.getString("ByteBLOB_notImplemented"));
    }

    @Override
    public void truncate(long len) throws SQLException {
        throw new SQLException(exceptionMessages.getString("ByteBLOB_notImplemented"));
}

    @Override
    public void free() throws SQLException {
        // free() and the ranged stream throw the unchecked UnsupportedOperationException, so a
        // catch of SQLException alone does not see them.
        throw new UnsupportedOperationException(exceptionMessages.getString("ByteBLOB_notSupported"));
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        throw new UnsupportedOperationException(exceptionMessages.getString("ByteBLOB_notSupported"));
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null array hashes as 0, giving 31 * 1 + 0 = 31.
        result = prime * result + Arrays.hashCode(bytes);
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ByteBLOB))
            return false;
        ByteBLOB other = (ByteBLOB) obj;
        if (!Arrays.equals(bytes, other.bytes))
            return false;
        return true;
    }
}
