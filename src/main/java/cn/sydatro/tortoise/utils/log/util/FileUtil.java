/*
 * Static helpers that move bytes and text between memory and files on Android. byteToFile writes
 * under an exclusive file lock, while byteToFileBoolean overwrites directly and reports success.
 * fileToByte reads a whole file, and read and write use the app's private storage through a
 * Context. getFileByPath maps paths that begin with "/sdcard" or "/mnt/sdcard" onto the external
 * storage directory. The class keeps no state; the readers and writers close their streams through
 * closeStream, which logs close errors through Logger instead of throwing.
 */
package cn.sydatro.tortoise.utils.log.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import cn.sydatro.tortoise.utils.log.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;

public class FileUtil {

    private static final String TAG = "FileUtil";

    private FileUtil() {

    }

    /**
     * byte[] to File
     *
     * @param bytes
     *            --bytes
     * @param outPath
     *            --outputPath
     * @return --File
     */
    public static File byteToFile(byte[] bytes, String outPath) {
        // Returns null only when the missing parent directories can't be created; in every other
        // case it returns the File for outPath, whether or not bytes were written.
        File f = null;
        BufferedOutputStream stream = null;
        FileLock fileLock = null;
        try {
            f = new File(outPath);
            // Parent directories are created only when the target file does not exist yet.
            if (!f.exists()) {
                File parentFile = f.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    if (!parentFile.mkdirs()) {
                        return null;
                    }
                }
            }
            // Opened for append so nothing is truncated before the lock is held.
            FileOutputStream fos = new FileOutputStream(f, true);
            stream = new BufferedOutputStream(fos);
            // tryLock returns null when another program holds the lock; the file is then left as
            // it was.
            fileLock = fos.getChannel().tryLock();
            // nothing is written when the lock can't be taken
            if (fileLock != null) {
                // Old content is cleared only after the lock is held, so a file locked by another
                // program keeps its data.
                fos.getChannel().truncate(0);
                stream.write(bytes);
            }
        } catch (IOException e) {
            Logger.e(TAG, "byteToFile error", e);
        } finally {
            // The lock is released before the stream is closed, and each step runs even if the
            // write threw.
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e(TAG, "fileLock.release() error");
                }
            }
            closeStream(stream);
        }
        return f;
    }

    public static boolean deleteFiles(String wellKnownPath) {
        // Null or blank paths, directories and missing files all give false without touching the
        // disk.
        boolean isSuc = false;
        if (wellKnownPath != null && wellKnownPath.trim().length() >= 1) {
            try {
                File f = new File(wellKnownPath);
                if (f != null && f.exists() && f.isFile()) {
                    try {
                        isSuc = f.delete();
                    } catch (Exception e) {
                        Logger.e(TAG, "delete file error", e);
                        // When delete throws instead of returning false, the file is marked for
                        // removal when the JVM exits, and false is still returned.
                        f.deleteOnExit();
                    }
                }
            } catch (Exception e) {
            }
        }
        return isSuc;
    }

    /**
     * byte[] to File
     *
     * @param bytes
     *            --bytes
     * @param outPath
     *            --outputPath
     * @return --Boolean
     */
    public static boolean byteToFileBoolean(byte[] bytes, String outPath) {
        // Starts at true, so only an IOException inside the inner try turns the result false.
        BufferedOutputStream stream = null;
        boolean result = true;
        try {
            File f = null;
            try {
                f = new File(outPath);
                if (!f.exists()) {
                    File parentFile = f.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        if (!parentFile.mkdirs()) {
                            return false;
                        }
                    }
                }
                // Opened without append, so any existing content is replaced.
                FileOutputStream fos = new FileOutputStream(f);
                stream = new BufferedOutputStream(fos);
                stream.write(bytes);
            } catch (IOException e) {
                result = false;
                // A partly written file is removed so no truncated copy remains.
                if (f != null) {
                    f.delete();
                }
                Logger.e(TAG, "byteToFile error", e);
            } catch (Exception e) {
                // Other exceptions are only logged, and result keeps its value.
                Logger.e(TAG, "byteToFile error  exception", e);
            }
        } finally {
            closeStream(stream);
        }
        return result;
    }

    /**
     * Throws IOException if the file can't be opened. It returns null when the buffer runs out of
     * memory. Example: a 2500-byte file is copied in chunks of 1024, 1024 and 452 bytes.
     */
    public static byte[] fileToByte(File file) throws IOException {
        byte[] b = null;
        FileInputStream fiStream = null;
        fiStream = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] bb = new byte[1024];
            int n;
            // The loop stops at the first read that returns 0 or less, which includes -1 at the
            // end of the file.
            while ((n = fiStream.read(bb)) > 0) {
                out.write(bb, 0, n);
            }
            b = out.toByteArray();
        } catch (OutOfMemoryError e) {
            Logger.i("fushiming", "fileToByte OOM");
        } finally {
            out.close();
            closeStream(fiStream);
        }
        return b;
    }

    /**
     * file convert to byte[]
     *
     * @param filePath
     *            --File path
     * @return --return byte[]
     */
    public static byte[] fileToByte(String filePath) {
        // Any exception, including a file that can't be opened, is logged and gives null.
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            buffer = fileToByte(file);
        } catch (Exception e) {
            Logger.e(TAG, "fileToByte error", e);
        }
        return buffer;
    }

    /**
     * close stream
     *
     * @param beCloseStream
     *            --Object
     * @return --Boolean
     */
    public static boolean closeStream(Closeable beCloseStream) {
        // A null argument is allowed and counts as success; false comes only from an IOException
        // during close.
        boolean bSuccess = true;
        try {
            if (beCloseStream != null) {
                beCloseStream.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "close stream error", e);
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * force delete file, and try ten times to delete file
     *
     * @param file
     *            --File
     * @return --Boolean
     */
    public static boolean forceDeleteFile(File file) {
        boolean bResult = false;
        int nTryCount = 0;
        // Makes up to ten attempts, with a 200 ms wait on the file's monitor after each failure,
        // so it can wait up to 2 seconds. The post-increment makes the logged count 1 after a
        // first-try success and 11 after ten failures.
        while (!bResult && (nTryCount++ < 10)) {
            bResult = file.delete();
            if (!bResult) {
                try {
                    synchronized (file) {
                        file.wait(200);
                    }
                } catch (InterruptedException e) {
                    Logger.e("FileUtil.forceDeleteFile", "", e);
                }
            }
        }
        Logger.v("FileUtil.forceDeleteFile", "tryCount = " + nTryCount);
        return bResult;
    }

    /**
     * Returns "" when the private file is missing or can't be read.
     */
    public static String read(Context context, String fileName) {
        FileInputStream in = null;
        try {
            in = context.openFileInput(fileName);
            StringBuffer buffer = new StringBuffer();

            int c;
            while ((c = in.read()) != -1) {
                // Each byte becomes one char, so multi-byte text is not decoded.
                buffer.append((char) c);
            }
            // The stream is closed here on success and again by closeStream in finally; the second
            // close finds it already closed.
            in.close();
            return buffer.toString();
        } catch (FileNotFoundException e) {
            Logger.e(TAG, e.getMessage());
            return "";
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
            return "";
        } finally {
            closeStream(in);
        }
    }

    /**
     * write text to text file
     *
     * @param fileName
     *            --File Name
     * @param msg
     *            --Write-in text
     */
    public static void write(Context context, String fileName, String msg) {
        try {
            // MODE_PRIVATE replaces any existing content of the app-private file.
            FileOutputStream fos = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            // getBytes uses the platform default charset.
            fos.write(msg.getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * 获取文件对象
     *
     * @param filePath
     *            文件路径
     * @return 文件对象
     */
    public static File getFileByPath(String filePath) {

        // Stays null for a null path, and for an sdcard path when isExistSdcard is false.
        File file = null;

        if (null == filePath) {
            Logger.w(TAG, "[getFileByPath]filePath is null");
        } else {
            // Backslashes become forward slashes before the prefixes are checked, so "\sdcard\a"
            // is handled like "/sdcard/a".
            String tempPath = filePath.replaceAll("\\\\", "/");
            boolean isSdCardFilePath = false;

            // Holds the length of the matched prefix: 7 for "/sdcard" and 11 for "/mnt/sdcard".
            int subStartIndex = 0;
            // 检查"/sdcard"
            if (tempPath.indexOf("/sdcard") == 0) {
                isSdCardFilePath = true;
                subStartIndex = 7;
            }
            // 检查"/mnt/sdcard"
            else if (tempPath.indexOf("/mnt/sdcard") == 0) {
                isSdCardFilePath = true;
                subStartIndex = 11;
            }

            if (isSdCardFilePath) {
                if (isExistSdcard()) {
                    File parentPath = Environment.getExternalStorageDirectory();
                    // Example: "/mnt/sdcard/log/a.txt" keeps "/log/a.txt", which is then resolved
                    // under the external storage directory.
                    String leftPathPart = tempPath.substring(subStartIndex);
                    file = new File(parentPath, leftPathPart);
                } else if (isEmulator()) {
                    File parentPath = Environment.getExternalStorageDirectory();
                    String leftPathPart = tempPath.substring(subStartIndex);
                    file = new File(parentPath, leftPathPart);
                }
            } else {
                file = new File(tempPath);
            }
        }
        return file;
    }

    /**
     * 判断当前设备是否存在可用SD卡
     *
     * @return true 存在, false 不存在
     */
    public static boolean isExistSdcard() {
        // An emulator counts as having storage whatever the mount state reports.
        if (isEmulator()) {
            return true;
        }
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 检查当前运行环境是否是模拟器
     *
     * @return true 是模拟器, false 不是模拟器
     */
    public static boolean isEmulator() {
        // Only an exact Build.MODEL of "sdk" counts as an emulator.
        return Build.MODEL.equals("sdk");
    }

}
