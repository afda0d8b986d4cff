/*
 * Watches for main-thread stalls from a daemon thread: about once a second it posts a task that
 * stamps the uptime when the main looper runs it, and when the newest stamp is 5 s or more old it
 * writes a text report with device details and the stack traces of all live threads under
 * files/anr-reports. Reports are spaced at least 30 s apart and older files are pruned so the
 * newest five are kept. start launches the loop once; readRecentReports, getRecentReports and
 * deleteReports let other code collect and remove the reports.
 */
package com.calsanex.common.diagnostics;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class AnrWatchdog {

    private static final String TAG = "YYWL-ANR-Watchdog";
    private static final long CHECK_INTERVAL_MS = 1000L;
    /**
     * Main-thread silence of at least this long, measured from the last acknowledged post, counts
     * as blocked.
     */
    private static final long BLOCKED_THRESHOLD_MS = 5000L;
    /**
     * After a report, no other is written for this long even if the stall goes on.
     */
    private static final long DUMP_COOLDOWN_MS = 30_000L;
    /**
     * Report files kept on disk, counting the one about to be written.
     */
    private static final int MAX_REPORT_FILES = 5;
    private static final String REPORT_DIR_NAME = "anr-reports";
    private static final String REPORT_PREFIX = "watchdog_anr_";
    private static final String REPORT_SUFFIX = ".txt";

    private static final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Uptime clock, which stops in deep sleep, so time asleep is not counted as blocking; written
     * by the main thread, read by the watchdog thread.
     */
    private static final AtomicLong lastMainThreadAckMs = new AtomicLong(SystemClock.uptimeMillis());
    private static volatile long lastDumpMs = 0L;

    private AnrWatchdog() {
    }

    /**
     * A null application returns without setting started, so a later call with a real application
     * can still start the loop; otherwise only the first call does anything.
     */
    public static void start(Application application) {
        if (application == null || !started.compareAndSet(false, true)) {
            return;
        }

        Context context = application.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Replaces the value set at class load so the first check does not count time spent before
        // start.
        lastMainThreadAckMs.set(SystemClock.uptimeMillis());

        Thread watchdogThread = new Thread(() -> runLoop(context, mainHandler), "YYWL-ANR-Watchdog");
        // Daemon so the watchdog does not keep the process from exiting.
        watchdogThread.setDaemon(true);
        watchdogThread.start();

        AnrBreadcrumbStore.add("watchdog", "start threshold_ms=" + BLOCKED_THRESHOLD_MS);
    }

    /**
     * Concatenates the newest maxFiles reports, each under a header with its path, within a rough
     * budget of maxTotalChars checked before each file, so headers and markers can run slightly
     * past it. Example: a budget of 1000 and a 1500-byte newest report give its header, about 940
     * of its bytes and a truncated marker, then the loop stops at the next file.
     */
    public static String readRecentReports(Context context, int maxFiles, int maxTotalChars) {
        File[] reports = getRecentReports(context, maxFiles);
        if (reports.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (File report : reports) {
            if (builder.length() >= maxTotalChars) {
                builder.append("\n<watchdog reports truncated>");
                break;
            }
            if (builder.length() > 0) {
                builder.append("\n\n");
            }
            builder.append("[watchdog_report file=").append(report.getAbsolutePath()).append("]\n");
            builder.append(readFile(report, maxTotalChars - builder.length()));
        }
        return builder.toString();
    }

    /**
     * Returns at most maxFiles report files, newest first; a null context, a non-positive count or
     * a missing directory yields an empty array.
     */
    public static File[] getRecentReports(Context context, int maxFiles) {
        if (context == null || maxFiles <= 0) {
            return new File[0];
        }

        File dir = getReportDirectory(context);
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name != null && name.startsWith(REPORT_PREFIX) && name.endsWith(REPORT_SUFFIX);
            }
        });
        if (files == null || files.length == 0) {
            return new File[0];
        }

        List<File> reportList = new ArrayList<>();
        Collections.addAll(reportList, files);
        sortNewestFirst(reportList);
        List<File> selected = reportList.size() > maxFiles ? reportList.subList(0, maxFiles) : reportList;
        return selected.toArray(new File[0]);
    }

    /**
     * Deletion failures are logged, not thrown; null entries and files already gone are skipped.
     */
    public static void deleteReports(File[] reports) {
        if (reports == null) {
            return;
        }

        for (File report : reports) {
            if (report != null && report.exists() && !report.delete()) {
                Log.w(TAG, "Failed to delete watchdog report: " + report.getAbsolutePath());
            }
        }
    }

    /**
     * Each round posts a stamp task, sleeps a second and then compares. While the main thread runs
     * normally the stamp lands right after posting, so blockedMs stays near 1000. Once the main
     * thread stops, the queued posts do not run and blockedMs grows by about a second per round
     * until it reaches 5000.
     */
    private static void runLoop(Context context, Handler mainHandler) {
        while (true) {
            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lastMainThreadAckMs.set(SystemClock.uptimeMillis());
                    }
                });

                Thread.sleep(CHECK_INTERVAL_MS);

                long now = SystemClock.uptimeMillis();
                long blockedMs = now - lastMainThreadAckMs.get();
                if (blockedMs < BLOCKED_THRESHOLD_MS) {
                    continue;
                }
                // Example: a 40 s stall writes one report at about 5 s and a second at about 35 s.
                if (now - lastDumpMs < DUMP_COOLDOWN_MS) {
                    continue;
                }

                lastDumpMs = now;
                File reportFile = writeReport(context, blockedMs);
                if (reportFile != null) {
                    Log.w(TAG, "Main thread blocked for " + blockedMs + " ms, report=" + reportFile.getAbsolutePath());
                }
            } catch (Throwable throwable) {
                Log.w(TAG, "Watchdog loop failed", throwable);
                SystemClock.sleep(CHECK_INTERVAL_MS);
            }
        }
    }

    /**
     * Returns the written file, or null when the directory cannot be created or writing fails.
     */
    private static File writeReport(Context context, long blockedMs) {
        File dir = getReportDirectory(context);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "Failed to create watchdog report directory: " + dir.getAbsolutePath());
            return null;
        }

        // Pruning before writing leaves room for the new file within the five-file cap.
        cleanupOldReports(dir);

        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File reportFile = new File(dir, REPORT_PREFIX + timestamp + REPORT_SUFFIX);
        String content = buildReportContent(context, blockedMs);

        try (FileOutputStream outputStream = new FileOutputStream(reportFile)) {
            outputStream.write(content.getBytes(StandardCharsets.UTF_8));
            return reportFile;
        } catch (IOException e) {
            Log.w(TAG, "Failed to write watchdog report", e);
            return null;
        }
    }

    /**
     * Runs on the watchdog thread while the main thread is still blocked, so the captured main
     * stack shows what it is doing at that moment.
     */
    private static String buildReportContent(Context context, long blockedMs) {
        StringBuilder builder = new StringBuilder(64 * 1024);
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        Thread mainThread = Looper.getMainLooper().getThread();

        builder.append("[summary]\n");
        builder.append("type=main_thread_watchdog\n");
        builder.append("blockedMs=").append(blockedMs).append('\n');
        builder.append("time=").append(timeFormat.format(new Date())).append('\n');
        builder.append("package=").append(context.getPackageName()).append('\n');
        builder.append("pid=").append(android.os.Process.myPid()).append('\n');
        builder.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(" sdk=").append(Build.VERSION.SDK_INT).append('\n');
        builder.append("\n[breadcrumbs]\n");
        // Breadcrumbs are not copied here; this line only notes where they are stored.
        builder.append("<stored in yywl_anr_diagnostics previous_session on next launch>").append("\n\n");
        builder.append("[threads]\n");

        Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
        List<Thread> threads = new ArrayList<>(stacks.keySet());
        // Main thread first, then the rest by name.
        Collections.sort(threads, new Comparator<Thread>() {
            @Override
            public int compare(Thread left, Thread right) {
                if (left == mainThread) {
                    return -1;
                }
                if (right == mainThread) {
                    return 1;
                }
                return safeName(left).compareTo(safeName(right));
            }
        });

        for (Thread thread : threads) {
            StackTraceElement[] stackTrace = stacks.get(thread);
            builder.append('"').append(safeName(thread)).append('"');
            if (thread == mainThread) {
                builder.append(" <main>");
            }
            builder.append(" tid=").append(thread.getId());
            builder.append(" state=").append(thread.getState());
            builder.append(" priority=").append(thread.getPriority());
            builder.append('\n');
            // Threads with no frames get an <empty> marker instead.
            if (stackTrace == null || stackTrace.length == 0) {
                builder.append("    <empty>\n\n");
                continue;
            }
            for (StackTraceElement element : stackTrace) {
                builder.append("    at ").append(String.valueOf(element)).append('\n');
            }
            builder.append('\n');
        }

        return builder.toString();
    }

    /**
     * Reads at most the smaller of the file length, maxChars and 64 KiB in a single read, and adds
     * a truncated marker when fewer bytes were read than the file holds. Example: a 100 KiB file
     * with maxChars 200000 gives its first 64 KiB plus the marker. A read error returns an error
     * message in place of the contents.
     */
    private static String readFile(File file, int maxChars) {
        if (file == null || maxChars <= 0) {
            return "";
        }

        int maxBytes = (int) Math.min(file.length(), maxChars);
        byte[] buffer = new byte[Math.min(maxBytes, 64 * 1024)];
        try (FileInputStream inputStream = new FileInputStream(file)) {
            int count = inputStream.read(buffer);
            if (count <= 0) {
                return "";
            }
            String text = new String(buffer, 0, count, StandardCharsets.UTF_8);
            if (file.length() > count) {
                return text + "\n<watchdog report truncated>";
            }
            return text;
        } catch (IOException e) {
            Log.w(TAG, "Failed to read watchdog report", e);
            return "Failed to read watchdog report: " + e.getMessage();
        }
    }

    private static void cleanupOldReports(File dir) {
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name != null && name.startsWith(REPORT_PREFIX) && name.endsWith(REPORT_SUFFIX);
            }
        });
        // With fewer than five reports there is room already.
        if (files == null || files.length < MAX_REPORT_FILES) {
            return;
        }

        List<File> reportList = new ArrayList<>();
        Collections.addAll(reportList, files);
        sortNewestFirst(reportList);
        // Keep one slot free for the report about to be written.
        for (int i = MAX_REPORT_FILES - 1; i < reportList.size(); i++) {
            File oldFile = reportList.get(i);
            if (oldFile.exists() && !oldFile.delete()) {
                Log.w(TAG, "Failed to delete old watchdog report: " + oldFile.getAbsolutePath());
            }
        }
    }

    private static File getReportDirectory(Context context) {
        return new File(context.getFilesDir(), REPORT_DIR_NAME);
    }

    private static void sortNewestFirst(List<File> reports) {
        Collections.sort(reports, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                // Compares by sign instead of casting the long difference to int, which could
                // overflow and flip the order. Equal times fall back to reverse name order, so the
                // later timestamped name comes first.
                long diff = right.lastModified() - left.lastModified();
                if (diff > 0) {
                    return 1;
                }
                if (diff < 0) {
                    return -1;
                }
                return right.getName().compareTo(left.getName());
            }
        });
    }

    /**
     * Keeps sorting and headers from failing on a null name.
     */
    private static String safeName(Thread thread) {
        if (thread == null || thread.getName() == null) {
            return "";
        }
        return thread.getName();
    }
}
