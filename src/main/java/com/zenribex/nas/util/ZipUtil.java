package com.zenribex.nas.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Packs the folder (or single file) at srcPath into a new zip at zipPath. Entries keep their
     * paths under the folder's own name, e.g. "logs/2019/a.txt".
     */
    public static void ZipFolder(String srcPath, String zipPath) throws Exception {
        File src = new File(srcPath);
        File zipFile = new File(zipPath);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            zipFiles(src, src.getName(), out);
        } finally {
            out.close();
        }
    }

    private static void zipFiles(File file, String entryName, ZipOutputStream out) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An empty folder is kept as its own entry.
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(entryName + "/"));
                out.closeEntry();
                return;
            }
            for (File child : children) {
                zipFiles(child, entryName + "/" + child.getName(), out);
            }
        } else {
            out.putNextEntry(new ZipEntry(entryName));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[64 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }
}
