/*
 * Builds a one-entry zip in a temporary folder, extracts that entry with UnzipUtil.extractFile and
 * checks that the bytes land in the destination under the last part of the entry's path. It then
 * checks that asking for an entry the zip lacks, or writing into a folder that was never created,
 * each throw IOException.
 */
package com.telrobex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UnzipUtilTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void copiesTheEntryUnderItsFileNameOrThrows() throws IOException
	{
		File apk = folder.newFile("game.apk");
		byte[] library = { 0x7f, 'E', 'L', 'F', 1, 2, 3 };
		// The try-with-resources closes the stream before extraction starts, and closing writes
		// the zip's central directory, without which the file could not be read back as a zip.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)))
		{
			zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libTacoGameApp.so"));
			zip.write(library);
		}
		File dest = folder.newFolder("files");
		UnzipUtil.extractFile(apk.getPath(), "lib/arm64-v8a/libTacoGameApp.so", dest.getPath());
		assertArrayEquals(library, Files.readAllBytes(new File(dest, "libTacoGameApp.so").toPath()));

		assertThrows(IOException.class, () -> UnzipUtil.extractFile(apk.getPath(), "lib/x86/libTacoGameApp.so", dest.getPath()));
		assertThrows(IOException.class, () -> UnzipUtil.extractFile(apk.getPath(), "lib/arm64-v8a/libTacoGameApp.so", new File(dest, "missing").getPath()));
	}
}
