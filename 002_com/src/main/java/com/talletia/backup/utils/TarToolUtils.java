package com.talletia.backup.utils;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Packs a folder into a tar file, as "tar -c -f dst name" run in the folder's parent would: the
 * entries start with the folder's own name. Ant's tar streams write the archive.
 */
public final class TarToolUtils {

    private TarToolUtils() {
    }

    public static void archive(String srcPath, String dstPath) throws IOException {
        File src = new File(srcPath);
        TarOutputStream out = new TarOutputStream(new FileOutputStream(dstPath));
        try {
            out.setLongFileMode(TarOutputStream.LONGFILE_GNU);
            addEntry(out, src, src.getName());
        } finally {
            out.close();
        }
    }

    private static void addEntry(TarOutputStream out, File file, String name) throws IOException {
        TarEntry entry = new TarEntry(file, file.isDirectory() ? name + "/" : name);
        out.putNextEntry(entry);
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        out.closeEntry();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addEntry(out, child, name + "/" + child.getName());
            }
        }
    }
}
