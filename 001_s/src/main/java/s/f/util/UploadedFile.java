/*
 * Describes one file stored at dir plus filename and remembers the file's original name. The
 * constructor loads the contents once, and getFileData hands them out afterwards.
 */
package s.f.util;

import java.io.File;
import java.io.FileInputStream;

class UploadedFile
{
    private String dir = null;
    private String filename = null;
    private String original = null;
    private byte data[] = null;

    /**
     * Reads the whole file into memory on construction. If the path is incomplete, the file is not
     * readable, or opening or reading it fails, data stays null.
     */
    UploadedFile(String dir, String filename, String original)
    {
        this.dir = dir;
        this.filename = filename;
        this.original = original;

        File f = getFile();

        if (f != null && f.isFile() && f.canRead())
        {
            FileInputStream fis = null;
            try
            {
				fis = new FileInputStream(f);

				data = new byte[fis.available()];
				fis.read(data);
            }
            catch (Exception e)
            {
                data = null;
            }
            finally
            {
                // Errors while closing are ignored, so data already read is kept.
                try
                {
                    if (fis != null)
                        fis.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public String getFilesystemName()
    {
        return filename;
    }

    public String getOriginalFileName()
    {
        return original;
    }

    private File getFile()
    {
        if (dir == null || filename == null)
            return null;

		// For dir "/tmp" and filename "a.bin", this gives /tmp/a.bin on a system that uses / as
		// its separator.
		return new File(dir + File.separator + filename);
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getFileData()
    {
        return data;
    }
}
