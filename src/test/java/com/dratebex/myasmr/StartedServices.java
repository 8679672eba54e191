/*
 * Keeps one controller per service class name and drives the services as the platform would.
 * runStarted drains the intents queued by startService, creates a service on its first start and
 * calls onStartCommand with a start id from one shared counter. destroyStopped destroys the
 * services whose stopSelf matched their latest id. await repeats these steps around idling the
 * main looper. audioCache must run before an activity binds, and destroyAll ends the run.
 */
package com.dratebex.myasmr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the services that the app starts, one instance per class as Android keeps them, and the
 * main looper, until what a test waits for has happened.
 */
final class StartedServices {
    /**
     * Insertion order is kept, so destroyAll destroys services in the order they were created.
     */
    private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /**
     * The id of each service's latest start; the audio cache gets 0 because it is created without
     * being started.
     */
    private final Map<String, Integer> lastStartIds = new LinkedHashMap<>();
    /** Every intent started so far, in order. */
    final List<Intent> started = new ArrayList<>();
    /**
     * The counter is shared by all classes, so starts of A, B and A get ids 1, 2 and 3, and A's
     * latest id is 3.
     */
    private int startId;

    /** An AudioCacheService that the app's screens bind and start, as the one instance. */
    AudioCacheService audioCache() {
        ServiceController<AudioCacheService> controller =
                Robolectric.buildService(AudioCacheService.class).create();
        running.put(AudioCacheService.class.getName(), controller);
        lastStartIds.put(AudioCacheService.class.getName(), 0);
        // Every bind to this component gets the one binder taken here from onBind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioCacheService.class),
                controller.get().onBind(null));
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    void runStarted() throws Exception {
        // Each call consumes one queued intent, and the loop ends on null, so services started
        // from within onStartCommand are handled in the same loop.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null; ) {
            started.add(intent);
            // Only intents with an explicit component can be handled here.
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                // The first intent builds the instance, and later starts reuse it.
                controller = Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(name), intent).create();
                running.put(name, controller);
            }
            lastStartIds.put(name, ++startId);
            controller.get().onStartCommand(intent, 0, startId);
        }
    }

    /** Destroys the services that stopped themselves after their last start. */
    void destroyStopped() {
        // The keys are copied because services are removed while iterating.
        for (String name : new ArrayList<>(running.keySet())) {
            Service service = running.get(name).get();
            // stopSelf with an older id does not count, so a service started with ids 2 and 5 that
            // calls stopSelf(2) keeps running.
            if (shadowOf(service).isStoppedBySelf()
                    && shadowOf(service).getStopSelfId() == lastStartIds.get(name)) {
                running.remove(name).destroy();
            }
        }
    }

    <T extends Service> T get(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(serviceClass.getName());
        // Null when the class was never started or has already been destroyed.
        return controller == null ? null : serviceClass.cast(controller.get());
    }

    /** Runs started services and the main looper until the condition holds, for up to 10 s. */
    void await(BooleanSupplier condition) throws Exception {
        // The condition is checked before the deadline, so a pass that ends past 10 s still
        // succeeds if the condition holds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Starts are run before idling, so posted work finds its services; work the looper
            // runs may start more services, which are handled on the next pass.
            runStarted();
            shadowOf(Looper.getMainLooper()).idle();
            destroyStopped();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The pause gives background threads time before the next pass.
            Thread.sleep(10);
        }
    }

    void destroyAll() {
        for (ServiceController<? extends Service> controller : running.values()) {
            controller.destroy();
        }
        running.clear();
    }
}
