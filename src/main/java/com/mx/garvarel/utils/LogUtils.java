/*
 * Gates Android log output and crash-file writing on one static threshold, logLevel. It starts at
 * 99, so every message is dropped until setLogLevel or logAble lowers it. The v, d, i, w and e
 * helpers pass their priority to println, which compares it with the threshold before formatting.
 * saveCrashToFile acts only when the threshold is exactly -1: collectCrashLog builds a report,
 * trying a printed stack trace first and a hand-built one second, and writeExMessageToFile stores
 * it.
 */
package com.mx.garvarel.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressWarnings("unused")
/** 日志类,设置不同等级,可控制是否输出日志! */
public class LogUtils {

    @Deprecated
    public static void logAble(boolean logAble) {
        // True maps to VERBOSE (2), which lets every priority through but is not -1, so crash
        // files stay off; false restores 99, above every Android priority.
        setLogLevel(logAble ? Log.VERBOSE : 99);
    }


    public static void setLogLevel(int logLevel) {
        LogUtils.logLevel = logLevel;
    }

    /**
     * A message passes when its priority is at least this value; with DEBUG (3) set, INFO (4)
     * prints and VERBOSE (2) does not.
     */
    private static int logLevel = 99;

    public static void saveCrashToFile(Throwable tr,Context context) {
        // Only -1 enables crash saving, and logAble never sets that value.
        if (logLevel != -1) return;
        String crashLog = collectCrashLog(tr);
        File dir;
        // Without a Context the file goes to the shared external storage root; with one, it goes
        // to the app's own external files directory.
        if (context == null) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = context.getExternalFilesDir(null);
        }
        // The name carries the local time down to the second, so two crashes within one second
        // write to the same file.
        String time = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault()).format(System.currentTimeMillis());
        File file = new File(dir, time + ".crash");
        writeExMessageToFile(crashLog,file);
    }


    public static void v(String tag, String format, Object... args) {
        println(Log.VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        println(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        println(Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        println(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        println(Log.ERROR, tag, format, args);
    }

    public static void e(String tag, Throwable tr, String format, Object... args) {
        // Unlike println, this always runs String.format, so a literal % in format must be escaped
        // even when no args are given.
        if (Log.ERROR >= logLevel) {
            Log.e(tag, String.format(format, args), tr);
        }
    }


    private static void println(int priority, String tag, String format, Object... args) {
        if (priority >= logLevel) {
            // With no args the text is logged as given, so a message holding % cannot throw a
            // format exception here.
            if (args == null || args.length == 0) {
                Log.println(priority,tag,format);
            }else {
                Log.println(priority,tag,String.format(format,args));
            }
        }
    }



    /* 以下是保存本地的Crash日志! */

    private static String collectCrashLog(Throwable tr) {
        String exMessage = tryCollectMessageByWrite(tr);
        if (exMessage == null) {
            // The fallback walks the cause chain by hand when printing the trace failed.
            exMessage = tryCollectMessageByEx(tr);
        }
        if (exMessage == null) {
            return "Can't collect crash log !";
        }
        String crashLog = "";
        // The version text is a fixed literal placed before the trace.
        crashLog += ("Version Name : [" + "2.2.2.9" + "]" +
                 "\n");
        crashLog += ("Crash Info : " + "\n");
        crashLog += exMessage;
        return crashLog;
    }

    private static String tryCollectMessageByWrite(Throwable tr) {
        String message = null;
        try {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            tr.printStackTrace(printWriter);
            // printStackTrace already prints the Caused by chain; this loop then appends each
            // cause's full trace once more after it.
            Throwable cause = tr.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            message = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    private static String tryCollectMessageByEx(Throwable tr) {
        String message = null;
        try {
            StringBuilder msgBuild = new StringBuilder();
            Throwable tempT = tr;
            while (tempT != null) {
                msgBuild.append(tempT.toString()).append('\n');
                StackTraceElement[] stackTrace = tempT.getStackTrace();
                for (StackTraceElement e : stackTrace) {
                    msgBuild.append(e).append('\n');
                }
                tempT = tempT.getCause();
            }
            message = msgBuild.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * This replaces any existing file. Every I/O failure is dropped without a trace, the stream is
     * closed all the same, and the text is encoded with the platform default charset.
     */
    private static void writeExMessageToFile(String msg, File logFile) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(logFile)) {
            fileOutputStream.write(msg.getBytes());
            fileOutputStream.flush();
        } catch (Exception e) {
        }
    }

}
