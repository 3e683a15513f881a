/*
 * Records uncaught exceptions as text files and reports them on a later run. When any thread dies,
 * uncaughtException writes the thread name and stack trace to a new crash_ file in dir. It then
 * passes the exception to the handler that was the default when this object was built. Later,
 * upFileToSevice reads every crash_*.log file in the same dir, writes its content to the error log
 * and deletes it, so each crash is reported once.
 */
package com.zh.bt.scale.application;

import android.content.Context;

import com.zh.bt.scale.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常捕捉：未捕获异常的堆栈写入 dir 下的 crash_*.log，再交给原来的默认处理器
 */
public class SimpleUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "SimpleUncaughtExceptionHandler";
    private static final String FILE_PREFIX = "crash_";
    private static final String FILE_SUFFIX = ".log";

    /**
     * Folder for crash files, used by both the writer and upFileToSevice, so both read and write
     * the same place.
     */
    private String dir;
    /**
     * The default handler at construction time; every exception is handed on to it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public SimpleUncaughtExceptionHandler(Context context, String dir) {
        this.dir = dir;
        // Captures whichever handler is the default right now; installing this object as the
        // default afterwards keeps that earlier handler in the chain.
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written before delegating because the default handler normally ends the
        // process.
        saveCrashFile(thread, ex);
        // With no earlier default, handling stops here once the file is saved.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 上传上次运行的异常文件：没有服务器，文件内容写入日志后删除
     */
    public void upFileToSevice() {
        File dirFile = new File(dir);
        File[] files = dirFile.listFiles();
        // listFiles gives null when dir is missing or is not a folder, which means there is
        // nothing to report.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // Only regular files named crash_*.log are touched; any other entry in dir is left
            // alone.
            if (!file.isFile() || !name.startsWith(FILE_PREFIX) || !name.endsWith(FILE_SUFFIX)) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                // The whole file goes out as one error log entry, headed by its file name.
                LogUtils.e(TAG, name + "\n" + sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Deletion runs whether or not reading succeeded, so a file that failed to read is
            // still removed.
            if (!file.delete()) {
                LogUtils.e(TAG, "delete fail : " + name);
            }
        }
    }

    private void saveCrashFile(Thread thread, Throwable ex) {
        File dirFile = new File(dir);
        // The mkdirs result is not checked; if the folder is missing, the FileWriter below throws
        // IOException, which is only printed.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Names follow crash_yyyyMMdd_HHmmss_SSS.log; the millisecond part keeps two crashes in
        // the same second apart, and Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dirFile, FILE_PREFIX + time + FILE_SUFFIX);
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file));
            // The first line names the dying thread; printStackTrace then adds the trace with its
            // causes.
            writer.println("thread : " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
