package com.calsanex.common.operation;

import android.util.Log;

import com.unity3d.player.CustomUnityPlayerActivity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Periodic ticker shared as a singleton. onResume starts a single-thread scheduler that calls
 * update with a 3-second fixed delay. onPause only sets a flag, so ticks keep firing but do
 * nothing. update counts ticks and runs registered tasks, which are held by weak reference, under
 * the object's monitor on the scheduler thread. Tasks whose reference was collected or that threw
 * are removed. Both run-time getters multiply a tick count by 3 seconds. destroy stops the
 * scheduler and clears the singleton, so getInstance then builds a fresh one.
 */
public class MainTimer {
    private static final String TAG = "MainTimer";
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object; destroy
     * sets it back to null.
     */
    private static volatile MainTimer instance;
    /**
     * Counts update calls. update is only called while not paused, so paused time is not counted.
     */
    private final AtomicInteger tick = new AtomicInteger(0);
    private final AtomicInteger applicationWillEnterForegroundTick = new AtomicInteger(0);
    private final AtomicInteger taskIdGenerator = new AtomicInteger(0);
    // 单线程调度器（严格保证任务串行执行）
    private volatile ScheduledExecutorService scheduler;
    /**
     * Handle of the repeating job: onResume checks it to avoid starting a second job, and
     * startTimer cancels a live one before scheduling.
     */
    private volatile Future<?> timerFuture;

    // 状态管理
    private volatile boolean isPaused = true;


    // 使用同步的Map来管理任务，配合弱引用防止内存泄漏
    private final Map<Integer, WeakReference<Runnable>> timeTasks =
        Collections.synchronizedMap(new HashMap<>());

    /**
     * Weak so this long-lived singleton does not keep the activity alive.
     */
    private WeakReference<CustomUnityPlayerActivity> mWeakReference = null;

    // 3秒间隔
    private static final long DEFAULT_DELAY_MS = 3000L;

    /* Singleton pattern */
    private MainTimer() {
        // Only creates the executor; nothing is scheduled until onResume.
        initScheduler();
    }

    public static MainTimer getInstance() {
        if (instance == null) {
            synchronized (MainTimer.class) {
                if (instance == null) {
                    instance = new MainTimer();
                }
            }
        }
        return instance;
    }

    private synchronized void initScheduler() {
        // Rebuilds the executor only when it is missing or shut down, as after destroy.
        if (scheduler == null || scheduler.isShutdown() || scheduler.isTerminated()) {
            scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "MainTimer-Thread");
                // Daemon, so this thread never keeps the JVM from exiting.
                t.setDaemon(true);
                return t;
            });
        }
    }

    private boolean isSchedulerInvalid() {
        return scheduler == null || scheduler.isShutdown() || scheduler.isTerminated();
    }

    private synchronized void startTimer() {
        try {
            if (isSchedulerInvalid()) {
                initScheduler();
            }

            // false lets an update that is already running finish instead of interrupting it.
            if (timerFuture != null && !timerFuture.isDone()) {
                timerFuture.cancel(false); // 取消之前的任务
            }


            // scheduleWithFixedDelay：任务结束后等待3秒再执行下一次
            timerFuture = scheduler.scheduleWithFixedDelay(() -> {
                // The initial delay of 0 makes the first tick run at once. Exceptions are caught
                // because one escaping a scheduleWithFixedDelay task suppresses all later runs.
                try {
                    Log.d("tick","scheduleWithFixedDelay: ");
                    // While paused the job still wakes every 3 seconds but skips update.
                    if (!isPaused) {
                        update();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Timer task error", e);
                }
            }, 0, DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS);

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    public void setActivityContex(CustomUnityPlayerActivity activity) {
        mWeakReference = new WeakReference<>(activity);
    }

    /**
     * 添加定时任务
     * @param task 任务
     * @return 任务ID，如果需要删除任务就传这个ID
     */
    public synchronized int on(Runnable task) {
        // IDs start at 0 and increase by one per call; they are never reused.
        int taskId = taskIdGenerator.getAndIncrement();
        if (timeTasks != null) {
            // Only a weak reference is stored, so the caller must keep the Runnable reachable. An
            // inline lambda with no other reference can be collected and then silently dropped on
            // a later tick.
            timeTasks.put(taskId, new WeakReference<>(task));
        }
        return taskId;
    }

    /**
     * 删除定时任务
     * @param taskId 任务ID
     */
    public synchronized void off(int taskId) {
        if (timeTasks != null) {
            // An unknown ID is ignored.
            timeTasks.remove(taskId);
        }
    }

    /**
     * 定时器
     */
    private synchronized void update() {
        // Holds the same monitor as on and off, so registrations from other threads wait until
        // this pass ends.
        tick.incrementAndGet();

        if (!isPaused) {
            // 使用removeIf自动清理已回收的弱引用
            timeTasks.entrySet().removeIf(entry -> {
                // A null referent means the task was collected; it falls through to removal.
                Runnable task = entry.getValue().get();
                if (task != null) {
                    try {
                        // 在调度线程上执行任务
                        task.run();
                        return false; // 保留此任务
                    } catch (Exception e) {
                        Log.e(TAG, "Task execution failed", e);
                        // A task that throws once is removed and never runs again.
                        return true; // 移除失败的任务
                    }
                }
                return true; // 移除已回收的任务
            });
            applicationWillEnterForegroundTick.incrementAndGet();
        }
    }

    public int getAppRunTime() {
        // Example: 20 ticks × (3000 / 1000) = 60 seconds. Under fixed delay each period is 3
        // seconds plus the time update takes, so the figure is approximate.
        return tick.get() * (int) (DEFAULT_DELAY_MS / 1000);
    }

    public int getAppForegroundTime(){
        return applicationWillEnterForegroundTick.get() * (int) (DEFAULT_DELAY_MS / 1000);
    }

    public synchronized void clearAllTasks() {
    }

    /**
     * 暂停定时器
     */
    public void onPause() {
        // Does not cancel the job; only update is skipped.
        isPaused = true;
    }

    /**
     * 恢复定时器
     */
    public void onResume() {
        isPaused = false;
        // 定时任务未运行时重新启动
        if (timerFuture == null || timerFuture.isDone()) {
            startTimer();
        }
    }

    /**
     * 销毁
     */
    public synchronized void destroy() {
        if (timerFuture != null) {
            // true interrupts an update that is in progress.
            timerFuture.cancel(true); // 取消后台任务
            timerFuture = null;
        }
        if (scheduler != null) {
            try {
                scheduler.shutdownNow();
            } catch (SecurityException e) {
                Log.w(TAG, "Security exception while shutting down", e);
            }
            scheduler = null;
        }
        timeTasks.clear();
        // The next getInstance builds a new object whose counters and task IDs start again at 0.
        instance = null; // 清除引用
    }
}
