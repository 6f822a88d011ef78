/*
 * Builds a one-entry jar in memory, writes it as a gzip-compressed Pack200 file under
 * target/packs/nested beside a second file of plain bytes, runs Main with no arguments, then
 * checks the results. The assertions expect the valid pack to be replaced by a jar with the same
 * entry bytes, while the corrupt file stays and yields no jar.
 */
package org.fenbevo.install.win32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPOutputStream;
import org.glavo.pack200.Pack200;
import org.junit.Test;

public class MainTest {

    @Test
    public void unpacksEachPackAndGoesOnPastACorruptOne() throws Exception {
        File dir = new File("target/packs/nested");
        // The result is ignored, so a directory left by an earlier run is simply reused.
        dir.mkdirs();
        byte[] content = "hello".getBytes("UTF-8");
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        // Closing the stream finishes the archive before toByteArray reads it.
        try (JarOutputStream out = new JarOutputStream(jar)) {
            out.putNextEntry(new JarEntry("a.txt"));
            out.write(content);
        }
        File pack = new File(dir, "a.jar.pack.gz");
        try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar.toByteArray()));
                GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(pack))) {
            Pack200.newPacker().pack(in, out);
        }
        // The five bytes of "hello" are not gzip data, so this file is the corrupt pack.
        Files.write(new File(dir, "bad.jar.pack.gz").toPath(), content);

        Main.main(new String[0]);

        assertFalse(pack.exists());
        assertTrue(new File(dir, "bad.jar.pack.gz").exists());
        assertFalse(new File(dir, "bad.jar").exists());
        // Reading a.txt back shows the pack and unpack round trip kept the entry contents.
        try (JarFile unpacked = new JarFile(new File(dir, "a.jar"))) {
            assertArrayEquals(content, unpacked.getInputStream(unpacked.getEntry("a.txt")).readAllBytes());
        }
    }
}
