/*
 * Schedules repeating plugin tasks on whichever scheduler the server offers and returns a holder
 * that can cancel them. runRepeating first wraps the task so any Throwable is logged instead of
 * escaping. It then tries the global region scheduler through reflection, and when that lookup
 * fails it uses the classic Bukkit timer. The holder records which path was taken, so cancel calls
 * the matching cancel method.
 */
package dev.cynedor.deathcounter.bukkit;

import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Repeating tasks across Paper/Bukkit and Folia without hard-linking Folia-only classes.
 */
public final class SchedulerCompat {
    private SchedulerCompat() {
    }

    public static ScheduledTaskHolder runRepeating(JavaPlugin plugin, Runnable task, long delayTicks, long periodTicks) {
        // The task is wrapped once, so both scheduler paths run the same guarded task.
        Runnable guarded = wrap(plugin, task);
        // A null handle means the reflective lookup failed, which selects the Bukkit fallback.
        Object foliaHandle = tryRunAtFixedRate(plugin, guarded, delayTicks, periodTicks);
        if (foliaHandle != null) {
            return new ScheduledTaskHolder(false, foliaHandle, null);
        }
        BukkitTask legacy = Bukkit.getScheduler().runTaskTimer(plugin, guarded, delayTicks, periodTicks);
        return new ScheduledTaskHolder(true, null, legacy);
    }

    public static void cancel(ScheduledTaskHolder holder) {
        if (holder == null) {
            return;
        }
        holder.cancel();
    }

    /**
     * Only the Bukkit scheduler's cancelTasks is called here, and any Throwable it throws is
     * logged as a warning.
     */
    public static void cancelAll(JavaPlugin plugin) {
        try {
            Bukkit.getScheduler().cancelTasks(plugin);
        } catch (Throwable throwable) {
            plugin.getLogger().log(Level.WARNING, "Unable to cancel tasks via legacy scheduler.", throwable);
        }
    }

    private static Runnable wrap(final JavaPlugin plugin, final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable throwable) {
                    plugin.getLogger().log(Level.SEVERE, "DeathCounter task crashed.", throwable);
                }
            }
        };
    }

    private static Object tryRunAtFixedRate(JavaPlugin plugin, Runnable task, long delayTicks, long periodTicks) {
        try {
            Object server = Bukkit.getServer();
            // getMethod throws NoSuchMethodException on servers without this scheduler, which
            // lands in the catch below and returns null.
            Method getGlobalRegionScheduler = server.getClass().getMethod("getGlobalRegionScheduler");
            Object scheduler = getGlobalRegionScheduler.invoke(server);
            Method runFixed = scheduler.getClass().getMethod(
                    "runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class);
            // The consumer ignores the task object it receives and just runs the guarded task.
            Consumer<Object> consumer = new Consumer<Object>() {
                @Override
                public void accept(Object scheduledTask) {
                    task.run();
                }
            };
            // Delay and period are passed through unchanged as ticks, boxed to match the long
            // parameters.
            return runFixed.invoke(scheduler, plugin, consumer, delayTicks, periodTicks);
        } catch (ReflectiveOperationException ex) {
            return null;
        } catch (ClassCastException ex) {
            return null;
        }
    }

    /**
     * Created only by runRepeating; legacy selects which of the two task fields cancel uses.
     */
    public static final class ScheduledTaskHolder {
        private final boolean legacy;
        private final Object foliaTask;
        private final BukkitTask bukkitTask;

        private ScheduledTaskHolder(boolean legacy, Object foliaTask, BukkitTask bukkitTask) {
            this.legacy = legacy;
            this.foliaTask = foliaTask;
            this.bukkitTask = bukkitTask;
        }

        public void cancel() {
            if (legacy) {
                if (bukkitTask != null) {
                    bukkitTask.cancel();
                }
                return;
            }
            if (foliaTask == null) {
                return;
            }
            // The cancel method is looked up on the task's runtime class, and a reflective failure
            // is swallowed.
            try {
                Method cancel = foliaTask.getClass().getMethod("cancel");
                cancel.invoke(foliaTask);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }
}
