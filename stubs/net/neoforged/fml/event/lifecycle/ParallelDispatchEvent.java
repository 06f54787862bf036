// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Setup events; work queued with enqueueWork is run by the host after the event (runQueuedWork). */
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    public final List<Runnable> queuedWork = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        queuedWork.add(() -> {
            try {
                work.run();
                future.complete(null);
            } catch (RuntimeException e) {
                future.completeExceptionally(e);
                throw e;
            }
        });
        return future;
    }

    public void runQueuedWork() {
        List<Runnable> work = new ArrayList<>(queuedWork);
        queuedWork.clear();
        work.forEach(Runnable::run);
    }
}
