package com.telrobex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies one entry of a zip file (such as the APK) out to a folder.
 */
public class UnzipUtil
{
	/**
	 * Writes the entry to destDir under the entry's own file name; IOException when the zip, the
	 * entry or the destination can't be read or written.
	 */
	public static void extractFile(String zipPath, String entryName, String destDir) throws IOException
	{
		ZipFile zip = new ZipFile(zipPath);
		try
		{
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null)
				throw new IOException("No entry " + entryName + " in " + zipPath);

			InputStream in = zip.getInputStream(entry);
			// Only the entry's last path part is kept, so "a/b/c.so" becomes destDir/c.so. An
			// existing file of that name is overwritten.
			OutputStream out = new FileOutputStream(new File(destDir, new File(entryName).getName()));
			try
			{
				byte[] buffer = new byte[8192];
				int count;
				// read returns -1 at the end of the entry, which ends the loop.
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
			}
			finally
			{
				out.close();
				in.close();
			}
		}
		finally
		{
			zip.close();
		}
	}
}
