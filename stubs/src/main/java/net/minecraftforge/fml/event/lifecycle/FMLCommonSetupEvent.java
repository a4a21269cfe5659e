// Stand-in for Forge 47: fml.event.lifecycle.FMLCommonSetupEvent (work queued here runs after the event)
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.StandInWorkQueue;

public class FMLCommonSetupEvent extends Event {
    private final StandInWorkQueue work = new StandInWorkQueue();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) { return work.enqueue(runnable); }

    // stand-in helper: the loader runs the queue once the event has been posted
    public void runEnqueuedWork() { work.runAll(); }
}
