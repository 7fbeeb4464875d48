/*
 * Keeps strings as files in one cache directory, which FileCache resolves once in the constructor.
 * Each key maps to a file named by FileCache.toFileName. save writes a key's text, load reads it
 * back, remove deletes one key's file and clearAll empties the directory. None of the methods
 * throws: failures are printed and the call returns normally.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class PageStorage {

    /**
     * Every path is this string with the key's file name appended directly, with no separator
     * added in between.
     */
    private String cacheDir;

    public PageStorage(Context context) {
        // 8388608 equals 8 * 1024 * 1024.
        this.cacheDir = FileCache.resolveCacheDir(context, 8388608);
    }

    public String load(String key) {
        // Returns "" when the file is missing or reading fails. Errors are printed, not thrown.
        String data = "";
        InputStreamReader in = null;
        try {
            String cacheFullPath = cacheDir + FileCache.toFileName(key);
            File cacheFile = new File(cacheFullPath);
            // A missing file is not an error, so data stays "" and callers cannot tell a miss from
            // an empty file.
            if(cacheFile.exists()) {
                StringWriter writer = new StringWriter();
                in = new InputStreamReader(new FileInputStream(cacheFile), "utf-8");
                // Reads UTF-8 text in chunks of 1024 chars.
                char [] buffer = new char[1024];
                int l;
                while(-1 != (l = in.read(buffer))) {
                    writer.write(buffer, 0, l);
                }
                data = writer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public void clearAll() {
        File dir = new File(cacheDir);
        File [] cacheFiles = dir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and that ends the
        // loop before any delete.
        for(int i = 0; cacheFiles != null && i < cacheFiles.length; ++ i) {
            // File.delete removes only files and empty directories, so nested content stays.
            cacheFiles[i].delete();
        }
    }

    public void save(String key, String data) {
        try {
            String cacheFullPath = cacheDir + FileCache.toFileName(key);
            File file = new File(cacheFullPath);
            // FileWriter replaces any existing file. A failed write is printed and ignored.
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            try {
                // A null data throws here and the catch prints it, but FileWriter has already
                // created or emptied the file.
                out.write(data, 0, data.length());
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(String key){
        String cacheFullPath = cacheDir + FileCache.toFileName(key);
        File file = new File(cacheFullPath);
        // The result of delete is ignored, so removing a key that has no file does nothing.
        file.delete();
    }
}
