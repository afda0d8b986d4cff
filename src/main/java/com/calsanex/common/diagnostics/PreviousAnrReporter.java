/*
 * Checks whether the previous app process hung and reports it once, on a background executor. Two
 * sources are used: on Android R and later, the newest unreported ANR exit record from
 * ActivityManager; on every version, the recent report text returned by
 * AnrWatchdog.readRecentReports. If either source has data, the code builds a text summary and
 * collects the previous session's breadcrumb snapshot, plus the trace when there is an exit
 * record. It writes all of these to one file, then sends custom keys, trimmed log lines and a
 * non-fatal exception to Crashlytics. Only after every Crashlytics call succeeds does it store the
 * exit timestamp and clear the breadcrumbs; failures are logged and swallowed.
 */
package com.calsanex.common.diagnostics;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class PreviousAnrReporter {

    private static final String TAG = "YYWL-PreviousANR";
    private static final String PREFS_NAME = "yywl_anr_diagnostics";
    /**
     * Holds the timestamp of the last exit record sent. When the preference is absent, the default
     * of 0 lets any record with a positive timestamp qualify.
     */
    private static final String KEY_LAST_REPORTED_ANR_TS = "last_reported_anr_ts";

    /**
     * Cap on each main-thread section sent as a Crashlytics log line; longer sections keep their
     * head.
     */
    private static final int MAX_CRASHLYTICS_THREAD_CHARS = 6_144;
    /**
     * Cap on the breadcrumb tail sent to Crashlytics; older lines are dropped first.
     */
    private static final int MAX_BREADCRUMB_LOG_CHARS = 4_096;
    /**
     * Character limit for the system ANR trace, 256 × 1024 = 262,144 characters, plus a truncation
     * marker.
     */
    private static final int MAX_TRACE_FILE_CHARS = 256 * 1024;
    /**
     * Character limit passed to AnrWatchdog.readRecentReports.
     */
    private static final int MAX_WATCHDOG_READ_CHARS = 32 * 1024;
    /**
     * File count passed to AnrWatchdog.readRecentReports.
     */
    private static final int MAX_WATCHDOG_REPORT_FILES = 5;

    private PreviousAnrReporter() {
    }

    /**
     * A null application or executor makes the call a no-op. The Android version is checked inside
     * the task, so callers need no version check. Below R, only watchdog reports are used, because
     * exit records cannot be queried there.
     */
    public static void reportPreviousAnrAsync(@Nullable Application application, @Nullable Executor executor) {
        if (application == null || executor == null) {
            return;
        }

        executor.execute(() -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                reportPreviousWatchdogOnly(application);
            } else {
                reportPreviousAnr(application);
            }
        });
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private static void reportPreviousAnr(@NonNull Application application) {
        ApplicationExitInfo anr = findPreviousAnr(application);
        String watchdogReports = AnrWatchdog.readRecentReports(
            application,
            MAX_WATCHDOG_REPORT_FILES,
            MAX_WATCHDOG_READ_CHARS
        );
        // A report goes out if either source has data, so watchdog text alone is enough even with
        // no new exit record.
        if (anr == null && TextUtils.isEmpty(watchdogReports)) {
            return;
        }

        // With no exit record, the summary describes the current process, and the trace stays
        // empty.
        String summary = anr == null ? buildWatchdogOnlySummary(application) : buildSummary(application, anr);
        String breadcrumbs = AnrBreadcrumbStore.getPreviousSessionSnapshot();
        String trace = anr == null ? "" : readTrace(anr, MAX_TRACE_FILE_CHARS);
        File reportFile = writeReportFile(application, summary, breadcrumbs, trace, watchdogReports);

        // The timestamp is stored only for an exit record, so a watchdog-only report does not move
        // the cutoff used by findPreviousAnr.
        if (reportToCrashlytics(anr, summary, breadcrumbs, trace, watchdogReports, reportFile)) {
            if (anr != null) {
                markReported(application, anr.getTimestamp());
            }
            // Runs only after a successful Crashlytics report; after a failure, the breadcrumbs
            // are left in place.
            AnrBreadcrumbStore.clearPreviousSession();
        }
    }

    /**
     * Watchdog-only path for versions below R. It has the same shape as reportPreviousAnr but has
     * no exit record, no trace and no preference write.
     */
    private static void reportPreviousWatchdogOnly(@NonNull Application application) {
        String watchdogReports = AnrWatchdog.readRecentReports(
            application,
            MAX_WATCHDOG_REPORT_FILES,
            MAX_WATCHDOG_READ_CHARS
        );
        if (TextUtils.isEmpty(watchdogReports)) {
            return;
        }

        String summary = buildWatchdogOnlySummary(application);
        String breadcrumbs = AnrBreadcrumbStore.getPreviousSessionSnapshot();
        File reportFile = writeReportFile(application, summary, breadcrumbs, "", watchdogReports);

        if (reportWatchdogToCrashlytics(summary, breadcrumbs, watchdogReports, reportFile)) {
            AnrBreadcrumbStore.clearPreviousSession();
        }
    }

    /**
     * Returns the newest ANR exit record of this app that is newer than the stored cutoff, or
     * null. Example: with a cutoff of 1000 and ANR records at 900, 1500 and 1200, the 900 record
     * is skipped and 1500 is returned over 1200.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    @Nullable
    private static ApplicationExitInfo findPreviousAnr(@NonNull Context context) {
        // Returns null below R.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return null;
        }

        ActivityManager activityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }

        long lastReported = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getLong(KEY_LAST_REPORTED_ANR_TS, 0L);
        String packageName = context.getPackageName();

        ApplicationExitInfo newest = null;
        try {
            // A null package name queries this app's own package, and pid 0 means any process; at
            // most the 10 most recent records are examined.
            List<ApplicationExitInfo> exitInfos =
                activityManager.getHistoricalProcessExitReasons(null, 0, 10);
            for (ApplicationExitInfo exitInfo : exitInfos) {
                if (exitInfo == null || exitInfo.getReason() != ApplicationExitInfo.REASON_ANR) {
                    continue;
                }
                String process = exitInfo.getProcessName();
                // The prefix match accepts the app's other processes, such as a name with a
                // ":suffix", as well as the main process.
                if (TextUtils.isEmpty(process) || !process.startsWith(packageName)) {
                    continue;
                }
                // The strict comparison means a record whose timestamp equals the stored one is
                // treated as already reported.
                if (exitInfo.getTimestamp() <= lastReported) {
                    continue;
                }
                if (newest == null || exitInfo.getTimestamp() > newest.getTimestamp()) {
                    newest = exitInfo;
                }
            }
        } catch (Exception exception) {
            // Any failure of the query is treated as "no ANR found"; the watchdog text can still
            // trigger a report.
            Log.w(TAG, "Failed to query historical exit reasons", exception);
            return null;
        }

        return newest;
    }

    /**
     * Writes one key=value line per exit-record field. The description line is added only when
     * present, and the device line comes last with no trailing newline.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    @NonNull
    private static String buildSummary(
        @NonNull Context context,
        @NonNull ApplicationExitInfo anr
    ) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        StringBuilder summary = new StringBuilder();
        summary.append("package=").append(context.getPackageName()).append('\n');
        summary.append("process=").append(anr.getProcessName()).append('\n');
        // The time is formatted in the device's default time zone; Locale.US keeps the digits
        // ASCII.
        summary.append("timestamp=").append(dateFormat.format(new Date(anr.getTimestamp()))).append('\n');
        summary.append("pid=").append(anr.getPid()).append('\n');
        summary.append("reason=").append(anr.getReason()).append('\n');
        summary.append("importance=").append(anr.getImportance()).append('\n');
        summary.append("status=").append(anr.getStatus()).append('\n');
        summary.append("pssKb=").append(anr.getPss()).append('\n');
        summary.append("rssKb=").append(anr.getRss()).append('\n');

        if (!TextUtils.isEmpty(anr.getDescription())) {
            summary.append("description=").append(anr.getDescription()).append('\n');
        }

        summary.append("device=")
            .append(Build.MANUFACTURER)
            .append(' ')
            .append(Build.MODEL)
            .append(" sdk=")
            .append(Build.VERSION.SDK_INT);

        return summary.toString();
    }

    /**
     * The timestamp and pid come from the reporting process at report time, not from the process
     * that blocked.
     */
    @NonNull
    private static String buildWatchdogOnlySummary(@NonNull Context context) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        StringBuilder summary = new StringBuilder();
        summary.append("package=").append(context.getPackageName()).append('\n');
        summary.append("timestamp=").append(dateFormat.format(new Date())).append('\n');
        summary.append("reason=watchdog_main_thread_blocked").append('\n');
        summary.append("pid=").append(android.os.Process.myPid()).append('\n');
        summary.append("device=")
            .append(Build.MANUFACTURER)
            .append(' ')
            .append(Build.MODEL)
            .append(" sdk=")
            .append(Build.VERSION.SDK_INT);
        return summary.toString();
    }

    /**
     * Returns an empty string when the system has no trace stream. Any read error returns a
     * message string instead, which then becomes the trace text that is written to the file and
     * searched for the main thread.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    @NonNull
    private static String readTrace(
        @NonNull ApplicationExitInfo anr,
        int maxChars
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return "";
        }

        try (InputStream traceInputStream = anr.getTraceInputStream()) {
            if (traceInputStream == null) {
                return "";
            }
            return readInputStream(traceInputStream, maxChars);
        } catch (Exception exception) {
            Log.w(TAG, "Failed to read ANR trace", exception);
            return "Failed to read ANR trace: " + exception.getMessage();
        }
    }

    /**
     * Decodes UTF-8 in 4,096-character chunks and stops once maxChars characters are kept.
     * Example: with maxChars 10 and a first chunk of 30 characters, 10 characters are kept and the
     * marker is added. If the stream ends exactly at maxChars, no marker is added. The result can
     * exceed maxChars by the marker's length.
     */
    @NonNull
    private static String readInputStream(@NonNull InputStream inputStream, int maxChars)
        throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4_096];

        try (Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            int read;
            while ((read = reader.read(buffer)) != -1) {
                int remaining = maxChars - builder.length();
                if (remaining <= 0) {
                    builder.append("\n<trace truncated>");
                    break;
                }

                builder.append(buffer, 0, Math.min(read, remaining));
                if (read > remaining) {
                    builder.append("\n<trace truncated>");
                    break;
                }
            }
        }

        return builder.toString();
    }

    /**
     * Writes the summary, breadcrumbs, trace and watchdog sections to a file under the internal
     * files directory, with "<empty>" for a missing section. It returns null if the directory
     * cannot be created or the write fails, and callers then send an empty path.
     */
    @Nullable
    private static File writeReportFile(
        @NonNull Context context,
        @NonNull String summary,
        @Nullable String breadcrumbs,
        @NonNull String trace,
        @Nullable String watchdogReports
    ) {
        File reportDir = new File(context.getFilesDir(), "anr-reports");
        if (!reportDir.exists() && !reportDir.mkdirs()) {
            return null;
        }

        // The name has one-second resolution, so two reports in the same second go to the same
        // file name.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(reportDir, "previous_anr_" + timestamp + ".txt");
        StringBuilder payload = new StringBuilder();
        payload.append("[summary]\n").append(summary).append("\n\n");
        payload.append("[breadcrumbs]\n")
            .append(TextUtils.isEmpty(breadcrumbs) ? "<empty>\n" : breadcrumbs)
            .append("\n\n");
        payload.append("[trace]\n")
            .append(TextUtils.isEmpty(trace) ? "<empty>\n" : trace)
            .append("\n\n");
        payload.append("[watchdog]\n")
            .append(TextUtils.isEmpty(watchdogReports) ? "<empty>\n" : watchdogReports);

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(payload.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException exception) {
            Log.w(TAG, "Failed to write ANR report file", exception);
            return null;
        }

        return file;
    }

    /**
     * Returns true only if every Crashlytics call finished without throwing; the caller uses this
     * to decide whether to mark the record and clear the breadcrumbs.
     */
    private static boolean reportToCrashlytics(
        @Nullable ApplicationExitInfo anr,
        @NonNull String summary,
        @Nullable String breadcrumbs,
        @NonNull String trace,
        @Nullable String watchdogReports,
        @Nullable File reportFile
    ) {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // The three keys are set in both branches, so each report carries values for its own
            // source.
            if (anr != null) {
                crashlytics.setCustomKey("previous_anr_process", safe(anr.getProcessName()));
                crashlytics.setCustomKey("previous_anr_timestamp", anr.getTimestamp());
                crashlytics.setCustomKey("previous_anr_description", safe(anr.getDescription()));
            } else {
                crashlytics.setCustomKey("previous_anr_process", "");
                crashlytics.setCustomKey("previous_anr_timestamp", 0L);
                crashlytics.setCustomKey("previous_anr_description", "watchdog_main_thread_blocked");
            }
            crashlytics.setCustomKey(
                "previous_anr_report_file",
                reportFile == null ? "" : reportFile.getAbsolutePath()
            );
            crashlytics.log("Previous ANR summary:\n" + summary);

            if (!TextUtils.isEmpty(breadcrumbs)) {
                crashlytics.log(
                    "Previous ANR breadcrumbs tail:\n"
                        + trimTailForLog(breadcrumbs, MAX_BREADCRUMB_LOG_CHARS)
                );
            }

            // The system trace names its main thread with the quoted header "main"; only that
            // section is logged, because the full trace is too large.
            String mainThread = extractThreadSection(trace, "\"main\"");
            if (!TextUtils.isEmpty(mainThread)) {
                crashlytics.log(
                    "Previous ANR main thread:\n"
                        + trimForLog(mainThread, MAX_CRASHLYTICS_THREAD_CHARS)
                );
            }
            // The watchdog text is searched the same way as the system trace, using the same
            // "main" header.
            String watchdogMainThread = extractThreadSection(watchdogReports, "\"main\"");
            if (!TextUtils.isEmpty(watchdogMainThread)) {
                crashlytics.log(
                    "Previous watchdog main thread:\n"
                        + trimForLog(watchdogMainThread, MAX_CRASHLYTICS_THREAD_CHARS)
                );
            }

            // The exception type records which source triggered the report.
            if (anr != null) {
                crashlytics.recordException(
                    new PreviousProcessAnrException(
                        "Previous ANR detected in " + safe(anr.getProcessName())
                            + " at " + anr.getTimestamp()
                    )
                );
            } else {
                crashlytics.recordException(
                    new PreviousWatchdogAnrException(
                        "Previous main thread block detected by watchdog"
                    )
                );
            }
            return true;
        } catch (Exception exception) {
            Log.w(TAG, "Failed to report ANR to Crashlytics", exception);
            return false;
        }
    }

    /**
     * Watchdog-only counterpart of reportToCrashlytics, used below R. It sends the same keys, logs
     * and exception type as the no-exit-record branch there.
     */
    private static boolean reportWatchdogToCrashlytics(
        @NonNull String summary,
        @Nullable String breadcrumbs,
        @Nullable String watchdogReports,
        @Nullable File reportFile
    ) {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("previous_anr_process", "");
            crashlytics.setCustomKey("previous_anr_timestamp", 0L);
            crashlytics.setCustomKey("previous_anr_description", "watchdog_main_thread_blocked");
            crashlytics.setCustomKey(
                "previous_anr_report_file",
                reportFile == null ? "" : reportFile.getAbsolutePath()
            );
            crashlytics.log("Previous watchdog summary:\n" + summary);

            if (!TextUtils.isEmpty(breadcrumbs)) {
                crashlytics.log(
                    "Previous watchdog breadcrumbs tail:\n"
                        + trimTailForLog(breadcrumbs, MAX_BREADCRUMB_LOG_CHARS)
                );
            }

            String mainThread = extractThreadSection(watchdogReports, "\"main\"");
            if (!TextUtils.isEmpty(mainThread)) {
                crashlytics.log(
                    "Previous watchdog main thread:\n"
                        + trimForLog(mainThread, MAX_CRASHLYTICS_THREAD_CHARS)
                );
            }

            crashlytics.recordException(
                new PreviousWatchdogAnrException(
                    "Previous main thread block detected by watchdog"
                )
            );
            return true;
        } catch (Exception exception) {
            Log.w(TAG, "Failed to report watchdog ANR to Crashlytics", exception);
            return false;
        }
    }

    /**
     * Returns the text from the first match of the header up to the next line that starts with a
     * quote, where the next thread block begins. Example: "\"main\" prio=5\n  at a\n\"Binder\"…"
     * gives "\"main\" prio=5\n  at a". With several watchdog reports joined together, only the
     * first main section is returned.
     */
    @NonNull
    private static String extractThreadSection(@Nullable String trace, @NonNull String threadHeader) {
        if (TextUtils.isEmpty(trace) || TextUtils.isEmpty(threadHeader)) {
            return "";
        }

        int start = trace.indexOf(threadHeader);
        if (start < 0) {
            return "";
        }

        int nextThreadStart = trace.indexOf("\n\"", start + threadHeader.length());
        return nextThreadStart < 0
            ? trace.substring(start)
            : trace.substring(start, nextThreadStart);
    }

    /**
     * Keeps the head of the value. Null and empty values are returned unchanged, and the result
     * can exceed maxChars by the marker's length.
     */
    @Nullable
    private static String trimForLog(@Nullable String value, int maxChars) {
        if (TextUtils.isEmpty(value) || value.length() <= maxChars) {
            return value;
        }

        return value.substring(0, maxChars) + "\n<truncated>";
    }

    /**
     * Keeps roughly the last maxChars characters, so the newest breadcrumbs survive.
     */
    @Nullable
    private static String trimTailForLog(@Nullable String value, int maxChars) {
        if (TextUtils.isEmpty(value) || value.length() <= maxChars) {
            return value;
        }

        // Start on a line boundary so the kept tail begins with a whole breadcrumb.
        int start = Math.max(0, value.length() - maxChars);
        // Example: for a length of 5,000 and a limit of 4,096, the cut starts at 904. If the next
        // newline is at 950, the kept text starts at 951 (4,049 characters). If no newline
        // follows, or it is the last character, the cut stays mid-line at 904.
        int newline = value.indexOf('\n', start);
        if (newline >= 0 && newline + 1 < value.length()) {
            start = newline + 1;
        }

        return "<truncated older breadcrumbs>\n" + value.substring(start);
    }

    /**
     * Converts null to an empty string for the Crashlytics keys and exception message.
     */
    @NonNull
    private static String safe(@Nullable String value) {
        return value == null ? "" : value;
    }

    /**
     * apply() writes the value in the background. Only exit-record timestamps are stored, and they
     * become the strict lower bound used in findPreviousAnr.
     */
    private static void markReported(@NonNull Context context, long timestamp) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_LAST_REPORTED_ANR_TS, timestamp)
            .apply();
    }

    /**
     * These exceptions are never thrown; they are only passed to recordException to report an
     * exit-record ANR.
     */
    private static final class PreviousProcessAnrException extends RuntimeException {
        PreviousProcessAnrException(@NonNull String message) {
            super(message);
        }
    }

    /**
     * These exceptions are never thrown; they are only passed to recordException to report a
     * watchdog-only block.
     */
    private static final class PreviousWatchdogAnrException extends RuntimeException {
        PreviousWatchdogAnrException(@NonNull String message) {
            super(message);
        }
    }
}
