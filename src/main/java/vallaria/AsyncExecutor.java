/*
 * Runs background work on two separate single-thread daemon executors, one for general jobs
 * through run and one for lower-priority index jobs through runIndex. Because each executor has a
 * single thread, jobs on the same executor run one at a time in submission order, while jobs on
 * different executors may overlap. Both paths share submit, which ignores a null job, logs and
 * swallows any exception a job throws, and runs the job on the caller's own thread if the executor
 * refuses it.
 */
package vallaria;

import com.vallaria.VallaRia;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** 两个单线程守护执行器：通用异步任务与索引任务。 */
public final class AsyncExecutor {

    /**
     * Gives each new async thread a distinct numbered suffix.
     */
    private static final AtomicInteger threadCounter = new AtomicInteger();

    private static final ThreadFactory asyncThreadFactory = runnable -> {
        Thread thread = new Thread(runnable, "vallaria-async-" + threadCounter.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    };

    private static final ThreadFactory indexThreadFactory = runnable -> {
        Thread thread = new Thread(runnable, "vallaria-index");
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY - 2);
        return thread;
    };

    private static final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor(asyncThreadFactory);

    private static final ExecutorService indexExecutor = Executors.newSingleThreadExecutor(indexThreadFactory);

    private AsyncExecutor() {
    }

    public static void run(Runnable runnable) {
        submit(asyncExecutor, runnable);
    }

    /** 在低优先级的索引线程上运行。 */
    public static void runIndex(Runnable runnable) {
        submit(indexExecutor, runnable);
    }

    private static void submit(ExecutorService executor, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        try {
            executor.execute(() -> {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    VallaRia.LOGGER.debug("[VallaRia][async] job failed", t);
                }
            });
        } catch (Throwable t) {
            // 提交失败：在调用方线程运行，而不是丢弃它。
            runnable.run();
        }
    }
}
