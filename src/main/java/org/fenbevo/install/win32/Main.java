/*
 * Finds the directory holding the running code's jar or class folder, walks it recursively, and
 * turns each ".jar.pack.gz" file into a plain jar beside it, using one shared Pack200 unpacker.
 * Each archive is gunzipped and unpacked into a JarOutputStream; failures are printed and the walk
 * continues.
 */
package org.fenbevo.install.win32;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.jar.JarOutputStream;
import org.glavo.pack200.Pack200;
import java.util.zip.GZIPInputStream;

public class Main {

    private static Pack200.Unpacker unpacker = Pack200.newUnpacker();

    public static void main(String[] args) {
        URL location = Main.class.getProtectionDomain().getCodeSource()
                .getLocation();
        File dir = null;
        try {
            // For a jar, the parent is the folder containing it; if the URI conversion fails, dir
            // stays null and nothing is unpacked.
            dir = new File(location.toURI()).getParentFile();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (dir != null) {
            unpackDir(dir);
        }
    }

    private static void unpackDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            // A directory whose name ends in ".jar.pack.gz" is not unpacked but searched by the
            // else branch.
            if (file.getName().endsWith(".jar.pack.gz") && !file.isDirectory()) {
                unpackFile(file);
            } else if (file.isDirectory()) {
                unpackDir(file);
            }
        }
    }

    private static void unpackFile(File packGzFile) {
        String pathPackGz = packGzFile.getAbsolutePath();
        System.out.println("Extracting " + pathPackGz);
        // strip the ".pack.gz" suffix to get the jar path
        File jarFile = new File(pathPackGz.substring(0, pathPackGz.length() - 8));
        // Declared outside the try so the catch can close it before deleting the partial jar.
        JarOutputStream out = null;
        try {
            out = new JarOutputStream(
                    new FileOutputStream(jarFile));
            unpacker.unpack(
                    new GZIPInputStream(new FileInputStream(packGzFile)), out);
            out.close();
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                if (out != null)
                    out.close();
            } catch (Throwable ignored) {
            }
            jarFile.delete();
        }
        // After a failure the jar was normally deleted above, so the packed file is kept and can
        // be retried.
        if (jarFile.exists() && packGzFile.exists())
            packGzFile.delete();
    }

}
