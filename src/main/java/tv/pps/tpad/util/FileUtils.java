package tv.pps.tpad.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Paths are built as dir + fileName with no separator added, so dir must end with one.
 */
public class FileUtils {

    /**
     * createNewFile's result is ignored, so an existing file is returned as is. A missing parent
     * directory makes it throw IOException.
     */
    public static File createFile(String dir) throws IOException {
        File file = new File(dir);
        file.createNewFile();
        return file;
    }

    public static boolean fileExists(String dir) {
        File file = new File(dir);
        return file.exists();
    }

    /**
     * Fetches the stream of url and saves it as dir + fileName, unless that
     * file already exists.
     *
     * @return 1 if the file already exists, 0 if it was saved, -1 on failure
     */
    public static int extractAsset(String url, String dir, String fileName) {
        int startDownloading = -1;
        try {
            // An existing file counts as done (1) whatever its content, which is why
            // writeStreamToFile deletes a partly written file.
            if (fileExists(dir + fileName)) { // ****if file already exist.
                startDownloading = 1;
                // ****already exist, no need to download again
            } else {
                InputStream in = HttpUtil.openStream(url);
                if (in != null) {
                    File file = new File(dir);
                    if (!file.exists()) {
                        // mkdir creates only the last directory level. If a parent is missing,
                        // createFile fails and the result is -1.
                        file.mkdir();
                    }

                    File newFile = writeStreamToFile(in, dir, fileName);
                    if (newFile == null) {// Failed to create new file
                        startDownloading = -1;
                        // ****file is not exist but failed to create new file
                        // ******so cannot download file
                    } else {
                        startDownloading = 0; // ****download file
                    }
                } else {
                    // ****file is not exist and no web asset
                    startDownloading = -1;
                    // ******so cannot download file
                }
            }
        } catch (Exception e) {
            // Any exception leaves the initial -1.
            e.printStackTrace();
        }

        return startDownloading;
    }

    // 0 download, 1 already exist, -1 failed
    public static int saveStreamToFile(InputStream is, String filePathName) {
        // When 1 is returned, the stream is neither read nor closed.
        if (fileExists(filePathName)) {
            // ****already exist!
            return 1;
        }

        File file = writeStreamToPath(is, filePathName);
        if (null != file) {
            return 0;
        }

        return -1;
    }

    /**
     * Writes input stream to dir + fileName, deleting the file on failure.
     *
     * @return the object of the file, otherwise null
     */
    private static File writeStreamToFile(InputStream is, String dir, String fileName) {
        File newFile = null;

        FileOutputStream fileOutput = null;
        BufferedOutputStream outputStream = null;
        SkippingInputStream sis = null;
        try {
            newFile = createFile(dir + fileName);
            fileOutput = new FileOutputStream(newFile);
            // SkippingInputStream changes only skip; the read loop below passes bytes through
            // unchanged. Closing it also closes the caller's stream.
            sis = new SkippingInputStream(new BufferedInputStream(is, 8192));
            outputStream = new BufferedOutputStream(fileOutput, 8192);

            byte[] buffer = new byte[2048];
            int length;

            while ((length = sis.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            // The partial file is removed so the next extractAsset call does not treat it as
            // already present.
            if (null != newFile && newFile.exists()) {
                newFile.delete();
            }
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (outputStream != null) {
                    // Output is closed first so buffered bytes are flushed to the file.
                    outputStream.close();
                }
                if (sis != null) {
                    sis.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                if (null != newFile && newFile.exists()) {
                    newFile.delete();
                }
                newFile = null;
                e.printStackTrace();
            }
        }

        return newFile;
    }

    /**
     * Writes input stream to the specified path.
     *
     * @param is
     * @param path
     *            the path of the file
     * @return the object of the file, otherwise null
     */
    private static File writeStreamToPath(InputStream is, String path) {
        File newFile = null;

        FileOutputStream fileOutput = null;
        BufferedOutputStream outputStream = null;
        SkippingInputStream sis = null;
        try {
            newFile = createFile(path);
            fileOutput = new FileOutputStream(newFile);
            sis = new SkippingInputStream(new BufferedInputStream(is, 8192));
            outputStream = new BufferedOutputStream(fileOutput, 8192);

            byte[] buffer = new byte[2048];
            int length;

            while ((length = sis.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            if (null != newFile && newFile.exists()) {
                newFile.delete();
            }
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (sis != null) {
                    sis.close();
                }
            } catch (Exception e) {
                if (null != newFile && newFile.exists()) {
                    newFile.delete();
                }
                newFile = null;
                e.printStackTrace();
            }
        }

        return newFile;
    }

    /**
     * Appends the content at the tail of a file; the file is deleted on
     * failure.
     */
    public static void appendToFile(String item, String dir, String fileName) {
        File file = new File(dir + fileName);

        FileOutputStream fOut;
        BufferedWriter myOutWriter = null;
        try {
            fOut = new FileOutputStream(file, true);
            // Written in the platform default charset, unlike the UTF-8 used by writeExitStatus.
            myOutWriter = new BufferedWriter(new OutputStreamWriter(fOut));
            myOutWriter.write(item);
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting removes the whole file, including content from earlier appends, not just
            // this item.
            if (null != file && file.exists()) {
                file.delete();
            }
        } finally {
            try {
                if (null != myOutWriter) {
                    // The buffered item reaches the file only on flush, so a failure here also
                    // deletes the file.
                    myOutWriter.flush();
                    myOutWriter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != file && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Writes the current exit status to file (override mode).
     *
     * @param dir
     *            the dir of the file
     * @param fileName
     *            the name of the file
     */
    public static void writeExitStatus(String dir, String fileName, String isNormal, String isExitAfterUpdate,
                                       String version) {
        File file = new File(dir + fileName);

        FileOutputStream out = null;
        try {
            // Recreating the file makes each call replace the previous status.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }

            out = new FileOutputStream(file);
            JSONObject jObj = new JSONObject();
            // Keys must match those read by readExitStatus. A null value removes the key from the
            // JSONObject, and readExitStatus then returns null for the whole file.
            jObj.put("exit", isNormal);
            jObj.put("isnew", isExitAfterUpdate);
            jObj.put("exitversion", version);
            out.write(jObj.toString().getBytes("UTF-8"));
            out.flush();

        } catch (Exception e) {
            // Failure is only logged. If it happens after the file was recreated, the file may be
            // left empty, which readExitStatus reads as null.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the previous exit status from local file.
     *
     * @return HashMap which contains the string values of the keys below, or
     *         null if the file is missing, empty or unreadable: 1. exit:
     *         whether the app exit normally. 2. isnew: whether the exit status
     *         refers to <b>a new</b> app version. 3. exitversion: the version
     *         of the last exited app.
     */
    public static HashMap<String, String> readExitStatus(String dir, String fileName) {
        HashMap<String, String> map = null;
        FileInputStream is = null;

        File file = new File(dir + fileName);
        try {
            if (file.exists()) {
                is = new FileInputStream(file);
            } else {
                if (null != is) {
                    is.close();
                }
                return map;
            }

            String strJson = null;
            // available() sizes the buffer to the file. For an empty file the buffer has length 0,
            // read returns 0 rather than -1, and the empty-string check below yields null.
            byte[] buffer = new byte[is.available()];

            if (is.read(buffer) == -1) {
                if (null != is) {
                    is.close();
                }
                return map;
            }

            strJson = new String(buffer, "UTF-8");
            if (!TextUtils.isEmpty(strJson)) {
                HashMap<String, String> result = new HashMap<String, String>();

                // A missing key throws, and map is assigned only after all three keys are read, so
                // the result is either complete or null.
                JSONObject jObj = new JSONObject(strJson);
                result.put("exit", jObj.getString("exit"));
                result.put("isnew", jObj.getString("isnew"));
                result.put("exitversion", jObj.getString("exitversion"));
                map = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return map;
    }

    /**
     * Replaces the content of a text file; the file is deleted on failure.
     */
    public static void overwriteTextFile(String item, String dir, String fileName) {
        File old_f = null;
        BufferedReader r = null;
        BufferedWriter w = null;

        old_f = new File(dir + fileName);
        try {
            if (old_f.exists()) {
                old_f.delete();
            }

            old_f.createNewFile();

            // A null item throws NullPointerException, which this method does not catch, after the
            // file has already been recreated empty.
            r = new BufferedReader(new StringReader(item));
            // FileWriter uses the platform default charset.
            w = new BufferedWriter(new FileWriter(old_f));

            char[] chars = new char[2048];
            int i;
            while ((i = r.read(chars)) != -1) {
                w.write(chars, 0, i);
            }

            w.flush();

            if (null != r) {
                r.close();
            }
            if (null != w) {
                w.close();
            }
        } catch (IOException e) {
            // Only IOException is handled here; the file is then deleted, so a failed call leaves
            // no file.
            e.printStackTrace();
            if (null != w) {
                try {
                    w.close();
                } catch (IOException ignored) {
                }
            }
            if (null != old_f && old_f.exists()) {
                old_f.delete();
            }
        }
    }

    /**
     * transfer byte[] to hex.
     *
     * @return the hex string, or null if bs is null or empty
     */
    public static String bytesToHex(byte[] bs) {
        StringBuilder hex = null;
        if (null != bs && bs.length > 0) {
            hex = new StringBuilder();
            for (int i = 0; i < bs.length; i++) {
                // The mask gives 0..255; without it a negative byte such as -1 would become
                // "ffffffff" instead of "ff".
                String tmp = Integer.toHexString(bs[i] & 0xFF); // ****transfer
                // byte[] to
                // hex.
                if (tmp.length() < 2) {
                    // Pads single digits: 10 gives "a", written as "0a". Output is lowercase.
                    hex.append(0);
                }

                hex.append(tmp);
            }
        }

        return hex == null ? null : hex.toString();
    }

    /**
     * transfer the first 28 bytes of the input stream to hex, then close the
     * stream.
     */
    public static String readHeaderHex(InputStream is) {
        String header = null;
        if (null != is) {
            byte[] buffer = new byte[28];
            try {
                // read may fill fewer than 28 bytes. The rest stay 0, so the result is always 56
                // hex digits, ending in "00" pairs for a short stream.
                is.read(buffer, 0, 28);
                // The stream is closed here, so it cannot be read again after detection.
                is.close();
                header = bytesToHex(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return header;
    }

    public static enum FileType {
        /**
         * Signatures are uppercase hex of the leading 5 and 4 bytes and are matched as prefixes of
         * the header.
         */
        XML("3C3F786D6C"), ZIP("504B0304");

        FileType(String sig) {
            this.signature = sig;
        }

        private String signature = "";

        public String getSignature() {
            return signature;
        }
    }

    /**
     * detect the file type of the input stream.
     *
     * @return the matching type, otherwise null
     */
    public static FileType detectFileType(InputStream is) {
        String header = readHeaderHex(is);
        if (header == null || header.length() == 0) {
            return null;
        }

        // bytesToHex yields lowercase, so the header is uppercased to match the signatures.
        header = header.toUpperCase();
        FileType[] fileTypes = FileType.values();
        // values() is in declaration order, and the first prefix match wins.
        for (FileType ft : fileTypes) {
            if (header.startsWith(ft.getSignature())) {
                return ft;
            }
        }

        return null;
    }

    /**
     * Wrapper whose skip keeps going until len bytes are skipped or the stream ends.
     */
    private static class SkippingInputStream extends FilterInputStream {
        public SkippingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long len) throws IOException {
            long skipped = 0;
            while (skipped < len) {
                long count = in.skip(len - skipped);
                // Some streams return 0 from skip before the end. Reading one byte then either
                // makes progress or detects the end.
                if (count == 0) {
                    // fall back to reading one byte when skip makes no progress
                    if (read() < 0) {
                        // At end of stream the result may be less than len. A len of 0 or below
                        // returns 0 without touching the stream.
                        break;
                    }
                    count = 1;
                }
                skipped += count;
            }
            return skipped;
        }
    }
}
