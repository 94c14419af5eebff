/*
 * Sends app logging to Android's logcat, prefixing tags with the app's database name once it is
 * known and with APP_START before then. Until the name is found, each call retries the lookup and
 * writes only to logcat. After that, e, d and i also append a timestamped line to a 200-entry
 * in-memory cache, which getRecentLog and sendCrashlyticsLog read back while skipping lines
 * containing "_token".
 */
package by.solledex.core.other;

import android.support.v4.util.LruCache;

import by.solledex.core.BaseApp;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Log {
    private static final String TAG = Log.class.getSimpleName();
    public static final boolean LOG_TO_FILE = false;

    /**
     * Read at class load and may be null then; isFlagSet stays false until a later call finds a
     * non-null name, and it is never reset.
     */
    private static String TAG_FLAG = BaseApp.getInstance().getDatabaseName();
    private static boolean isFlagSet = false;

    private static boolean fileAvailable = false;
    private static int fileFailures = 0;
    private static FileOutputStream fos;
    private static String filename;
    /**
     * Ever-increasing key for the next cached line; the readers only look at the 200 keys just
     * below it, which are the newest entries the capped cache keeps.
     */
    private static int logCacheLine = 0;
    private static final int cacheLines = 200;
    private static final char delimiter = ':';
    private static LruCache<Integer, String> logCache = new LruCache<Integer, String>(cacheLines);

    /**
     * D is the day of the year and hh a 12-hour clock. SimpleDateFormat is not thread-safe, and
     * here it is used only inside synchronized logToStorage.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("D hh:mm:ss SSS");
    static final DateFormat filenameFormat = new SimpleDateFormat("D_HH_mm_ss");


    public static void e(String tag, String message) {
        if (isFlagSet) {
            // Long messages go out in 4000-character slices: a 9000-character message becomes
            // slices 0–4000, 4000–8000 and 8000–9000. The cache still gets the whole message as
            // one line.
            if (message.length() > 4000) {
                for (int i = 0; i < message.length(); i += 4000) {
                    logE(TAG_FLAG + delimiter + tag, message.substring(i, Math.min(i + 4000, message.length())));
                }
            } else {
                logE(TAG_FLAG + delimiter + tag, message);
            }
            logToStorage("\nE " + tag + delimiter + message + "\n");

        } else {
            //will still get the initial message to logcat if database has not been loaded yet
            logE("APP_START" + delimiter + tag, message);

            // Retrying here lets the tag switch to the database name on the first call after it
            // becomes available; this message itself already went out under APP_START.
            TAG_FLAG = BaseApp.getInstance().getDatabaseName();
            //now the database is loaded, so later we will get the real tag
            if (TAG_FLAG != null) {
                isFlagSet = true;
            }
            if (BaseApp.getInstance().isDebugMode()) {
                setUpLogFile();
            }
        }

    }

    public static void d(String tag, String message) {

        // Outside debug mode debug messages are dropped entirely, including the retry of the name
        // lookup.
        if (BaseApp.getInstance().isDebugMode()) {
            if (isFlagSet) {

                if (message.length() > 4000) {
                    for (int i = 0; i < message.length(); i += 4000) {
                        logD(TAG_FLAG + delimiter + tag, message.substring(i, Math.min(i + 4000, message.length())));
                    }
                } else {
                    logD(TAG_FLAG + delimiter + tag, message);
                }

                logToStorage("D   " + tag + delimiter + message);
            } else {
                //will still get the initial message to logcat if database has not been loaded yet
                logD("APP_START" + delimiter + tag, message);

                TAG_FLAG = BaseApp.getInstance().getDatabaseName();
                //now the database is loaded, so later we will get the real tag
                if (TAG_FLAG != null) {
                    isFlagSet = true;
                }
                if (BaseApp.getInstance().isDebugMode()) {
                    setUpLogFile();
                }
            }
        }
    }

    public static void i(String tag, String message) {

        if (isFlagSet) {

            // Unlike e and d, messages here are not split at 4000 characters.
            logI(TAG_FLAG + delimiter + tag, message);

            logToStorage("I     " + tag + delimiter + message);
        } else {
            //will still get the initial message to logcat if database has not been loaded yet
            logI("APP_START" + delimiter + tag, message);

            TAG_FLAG = BaseApp.getInstance().getDatabaseName();
            //now the database is loaded, so later we will get the real tag
            if (TAG_FLAG != null) {
                isFlagSet = true;
            }
            if (BaseApp.getInstance().isDebugMode()) {
                setUpLogFile();
            }
        }
    }

    /**
     * Synchronized so that the put and the increment form one step: two callers cannot write the
     * same key, and the shared formatter is never used by two threads at once.
     */
    private synchronized static void logToStorage(String message) {
        logCache.put(logCacheLine, dateFormat.format(Long.valueOf(Util.now())) + " " + message + "\n");
        logCacheLine++;
    }

    static String getRecentLog() {
        StringBuilder logText = new StringBuilder();
        //format is:  ~tag0:message0~tag1:message1~tag2:message2
        String tempLine;
        // Reads keys from logCacheLine minus 200 up to logCacheLine. At 250 that is keys 50 to
        // 249; with fewer than 200 lines, the negative keys return null and are skipped.
        for (int i = logCacheLine - cacheLines; i < logCacheLine; i++) {
            tempLine = logCache.get(i);
            if (tempLine != null && !tempLine.contains("_token")) {
                if (tempLine.length() > 21) {
                    //strip the date stamp off the front of the message
                    tempLine = tempLine.substring(21);
                }
                // Each kept line gets a '~' prefix and already ends in the newline added by
                // logToStorage.
                logText.append('~');
                logText.append(tempLine);
            }
        }
        return logText.toString();
    }

    public static void sendCrashlyticsLog(Throwable throwable) {
        logD(TAG, "Send logs to crashlytics");
        StringBuilder logText = new StringBuilder();
        String tempLine;
        // Uses the same window as getRecentLog, but joins lines without '~' and writes the result
        // to logcat through logD whether or not debug mode is on.
        for (int i = logCacheLine - cacheLines; i < logCacheLine; i++) {
            tempLine = logCache.get(i);
            if (tempLine == null) {
                continue;
            }
            tempLine = tempLine.substring(21);
            if (!tempLine.contains("_token")) {
                logText.append(tempLine);
            }
        }
        logD(TAG, "Send logs to crashlytics: " + logText.toString());
    }

    public static void setUpLogFile() {
    }

    public static void closeLog() {
    }

    private static void logE(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    private static void logD(String tag, String message) {
        android.util.Log.d(tag, message);
    }


    private static void logI(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
