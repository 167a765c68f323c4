// Stand-in for the Bukkit server API: delayed tasks run on the main thread as ticks pass (20 a
// second), async tasks on one other thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Map.Entry<Long, Runnable>> delayed = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor();
    private long currentTick;

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        // Returns no task to cancel, unlike Bukkit's BukkitTask.
        delayed.add(Map.entry(currentTick + delay, task));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.execute(task);
    }

    /** Lets that many ticks pass, running each delayed task in the tick that it is due. */
    public void tick(long ticks) {
        for (long end = currentTick + ticks; currentTick < end; ) {
            currentTick++;
            for (Map.Entry<Long, Runnable> task : new ArrayList<>(delayed)) {
                if (task.getKey() <= currentTick) {
                    delayed.remove(task);
                    task.getValue().run();
                }
            }
        }
    }

    /** Waits for the async tasks that were started. */
    public void shutdown() throws InterruptedException {
        async.shutdown();
        async.awaitTermination(1, TimeUnit.MINUTES);
    }
}
