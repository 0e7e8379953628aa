package dev.ixbetor.npc.util;

import dev.ixbetor.npc.IxbetorNPC;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Runs work handed over from other threads (web requests, skin lookups, Netty) on the server
 * thread, at the start of the next server tick.
 */
public final class ServerThreadExecutor {

    private static final Queue<Job> QUEUE = new ConcurrentLinkedQueue<>();
    private static volatile MinecraftServer server;

    private ServerThreadExecutor() { }

    public static void bind(MinecraftServer minecraftServer) {
        server = minecraftServer;
    }

    /**
     * Work still queued is dropped, and every pending submit() future fails, so no web request is
     * left waiting for a server that is gone.
     */
    public static void unbind() {
        server = null;
        Job job;
        while ((job = QUEUE.poll()) != null) {
            if (job.future != null) {
                job.future.completeExceptionally(notRunning());
            }
        }
    }

    /**
     * Queues fire-and-forget work. Without a bound server it is dropped; a failure is logged.
     */
    public static void execute(Runnable task) {
        if (server == null) {
            IxbetorNPC.logger().debug("[ixbetorNPC] Server not running, dropped a server-thread task");
            return;
        }
        QUEUE.add(new Job(() -> {
            try {
                task.run();
            } catch (Exception e) {
                IxbetorNPC.logger().error("[ixbetorNPC] Server-thread task failed", e);
            }
        }, null));
    }

    /**
     * Queues a task whose result (or failure) completes the returned future. Without a bound
     * server the future has already failed. A future completed or cancelled by the caller before
     * its turn (e.g. by completeOnTimeout) skips the task.
     */
    public static <T> CompletableFuture<T> submit(Callable<T> task) {
        CompletableFuture<T> future = new CompletableFuture<>();
        if (server == null) {
            future.completeExceptionally(notRunning());
            return future;
        }
        QUEUE.add(new Job(() -> {
            if (future.isDone()) {
                return;
            }
            try {
                future.complete(task.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        }, future));
        // An unbind() between the check above and the add has already drained the queue.
        if (server == null && QUEUE.removeIf(job -> job.future == future)) {
            future.completeExceptionally(notRunning());
        }
        return future;
    }

    /**
     * Blocks the calling thread until the task has run on the server thread. Must not be called
     * from the server thread itself, which would wait out the timeout.
     *
     * @return the task's result
     * @throws Exception the task's own failure as thrown (so a ValidationException arrives
     *                   unwrapped), or a TimeoutException after {@code timeoutMs}
     */
    public static <T> T await(Callable<T> task, long timeoutMs) throws Exception {
        CompletableFuture<T> future = submit(task);
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception ex) {
                throw ex;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw e;
        } catch (TimeoutException e) {
            // Cancelled so a task that has not started yet is skipped instead of running late.
            future.cancel(false);
            throw new TimeoutException("The server thread did not answer within " + timeoutMs + " ms");
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.START || server == null) {
            return;
        }
        // Only jobs queued before this pass run now; anything they queue waits for the next tick.
        for (int n = QUEUE.size(); n > 0; n--) {
            Job job = QUEUE.poll();
            if (job == null) {
                break;
            }
            job.body.run();
        }
    }

    private static IllegalStateException notRunning() {
        return new IllegalStateException("The server is not running");
    }

    /** A queued body, with the future to fail if the queue is dropped (null for execute()). */
    private record Job(Runnable body, CompletableFuture<?> future) { }
}
