/*
 * Extracts a zip archive into a target directory on a new thread. Parent directories are created
 * as files are written, and entries that resolve outside the target are skipped. onDone runs at
 * the end whether extraction worked or hit an IOException.
 */
package com.dorrarex.SDK;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipUtils {

    /**
     * Extracts on a new thread. onDone runs after success and after an IOException alike, a null
     * zip file counting as a missing one. On an IOException the zip file is deleted.
     */
    public static void unzipInBackground(@Nullable final File zipFile,
                                         @NonNull final String destDir,
                                         @Nullable final Runnable onDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZipFile zip = null;

                try {
                    // The target directory is created before the null check, so even a null zip
                    // file leaves it in place.
                    File destPath = new File(destDir);
                    if (!destPath.exists()) {
                        destPath.mkdirs();
                    }

                    // A null zip goes through the IOException path, so there is nothing to delete
                    // there, but onDone still runs.
                    if (zipFile == null) {
                        throw new FileNotFoundException("no zip file");
                    }
                    zip = new ZipFile(zipFile);
                    Enumeration<? extends ZipEntry> entries = zip.entries();

                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        // Directory entries are only logged. Folders come from parent.mkdirs for
                        // the files inside them, so an empty folder in the archive is not
                        // reproduced.
                        if (entry.isDirectory()) {
                            Logger.debug("Dorrarex", entry.getName() + "is dir");
                        } else {
                            InputStream input = zip.getInputStream(entry);
                            // The entry name is turned back into bytes as ISO-8859-1 and read
                            // again as GB2312 before it is joined to destDir.
                            File file = new File(destDir + File.separator + new String(entry.getName().getBytes("8859_1"), "GB2312"));
                            // skip entries that would be written outside the target directory
                            if (!file.getCanonicalPath().startsWith(destPath.getCanonicalPath() + File.separator)) {
                                input.close();
                                continue;
                            }
                            if (!file.exists()) {
                                File parent = file.getParentFile();
                                if (!parent.exists()) {
                                    parent.mkdirs();
                                }

                                if (!file.isDirectory()) {
                                    file.createNewFile();
                                }
                            }

                            OutputStream outPut = new FileOutputStream(file);
                            try {
                                int count;
                                // The 1 MiB buffer is allocated per entry. The loop stops once
                                // read returns -1 at the end of the entry.
                                byte[] buffer = new byte[1048576];
                                while ((count = input.read(buffer)) > 0) {
                                    outPut.write(buffer, 0, count);
                                }
                            } finally {
                                input.close();
                                outPut.close();
                            }
                        }
                    }

                    // onDone on this path means every entry was handled without an IOException.
                    zip.close();
                    if (onDone != null) {
                        onDone.run();
                    }
                } catch (IOException e) {
                    if (zip != null) {
                        try {
                            zip.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }

                    if (zipFile != null) {
                        // Files already extracted stay in destDir while the archive itself is
                        // removed, so a retry needs the zip to be fetched again.
                        zipFile.delete();
                    }

                    if (onDone != null) {
                        onDone.run();
                    }

                    e.printStackTrace();
                }

            }
        }).start();
    }

}
