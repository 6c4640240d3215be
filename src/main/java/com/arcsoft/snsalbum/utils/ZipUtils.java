/*
 * Streams a zip file entry by entry into a folder, checking that each target path stays inside
 * that folder before anything is written. Either stream is closed even when extraction stops with
 * an exception.
 */
package com.arcsoft.snsalbum.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the template packages that InitFilesService downloads.
 */
public class ZipUtils {

    /**
     * Extracts every entry of zipFile under outPath, keeping the folders of the archive.
     *
     * @throws IOException when the archive can't be read, a file can't be written or an entry
     *             would land outside outPath
     */
    public static void unzipFolder(String zipFile, String outPath) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            // One buffer serves every entry.
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(outPath, entry.getName());
                // Canonical paths resolve ".." and symbolic links: an entry named "../x" resolves
                // outside the folder and stops the extraction, and files already written stay in
                // place.
                String base = new File(outPath).getCanonicalPath();
                String target = file.getCanonicalPath();
                // The separator is appended so that a sibling such as "/out2" doesn't pass as
                // inside "/out".
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives may leave out directory entries, so the parent folders are created
                // here.
                file.getParentFile().mkdirs();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
