/*
 * Keeps unsent event batches as files in a folder of the app's files directory. Each file is named
 * by a numeric id that grows over time, and the smallest id is offered as the next batch. The
 * usual cycle is save, then nextEntry, then getBytes, then remove once the batch is sent. save,
 * nextEntry and remove are synchronized on the instance, so they do not interleave.
 */
package com.evrovan.plus.report;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The disk cache of event batches that could not be sent: one file each, oldest first. */
class ShorthandLauncher {
    private final File dir;
    private long lastId;

    ShorthandLauncher(Context context, String name) {
        dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
    }

    synchronized boolean save(byte[] data) {
        // The id is the current time, but at least one more than the last id. Two saves in the
        // same millisecond, say 1000, therefore get 1000 and 1001 and keep their order.
        long id = Math.max(System.currentTimeMillis(), lastId + 1);
        lastId = id;
        // The batch is written under a .tmp name and then renamed, so a batch is listed only once
        // it is complete. A .tmp name fails Long.parseLong in ids() and is skipped.
        File tmp = new File(dir, id + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (Exception e) {
            // A failed write removes the partial file and reports false.
            tmp.delete();
            return false;
        }
        return tmp.renameTo(new File(dir, String.valueOf(id)));
    }

    /** The oldest cached batch, or null when the cache is empty. */
    synchronized CacheEntry nextEntry() {
        long[] ids = ids();
        return ids.length == 0 ? null : new CacheEntry(ids[0]);
    }

    synchronized void remove(CacheEntry entry) {
        new File(dir, String.valueOf(entry.id)).delete();
    }

    private long[] ids() {
        String[] names = dir.list();
        // list gives null when the folder is missing or unreadable; that case counts as an empty
        // cache.
        if (names == null) return new long[0];
        long[] ids = new long[names.length];
        int n = 0;
        for (String name : names) {
            try {
                // n only advances on a name that parses, so foreign files leave no gaps in the
                // array.
                ids[n] = Long.parseLong(name);
                n++;
            } catch (NumberFormatException ignored) {
            }
        }
        // The array is cut to the parsed count before sorting, so unused zero slots cannot sort
        // first.
        ids = Arrays.copyOf(ids, n);
        Arrays.sort(ids);
        return ids;
    }

    class CacheEntry {
        private final long id;

        CacheEntry(long id) { this.id = id; }

        long getId() { return id; }

        /** The cached batch, null when it cannot be read. */
        byte[] getBytes() {
            File f = new File(dir, String.valueOf(id));
            // The array is sized from the file length. The loop reads until it is full, because
            // one read may return fewer bytes. A stream that ends early yields null.
            byte[] data = new byte[(int) f.length()];
            try (FileInputStream in = new FileInputStream(f)) {
                int off = 0;
                while (off < data.length) {
                    int n = in.read(data, off, data.length - off);
                    if (n < 0) return null;
                    off += n;
                }
                return data;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
