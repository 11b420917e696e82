/*
 * A single process-wide registry mapping each event name to its listeners; onAlways appends a
 * listener, creating that event's list on first use.
 */
package kd.ebg.note.common.core.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Keeps the listeners of each event for as long as the process runs.
 */
public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    /**
     * A concurrent map with copy-on-write lists, so listeners can be added from several threads
     * while others read.
     */
    private final Map<String, List<Consumer<String>>> listeners = new ConcurrentHashMap<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void onAlways(String event, Consumer<String> listener) {
        // computeIfAbsent creates each event's list once; adding the same listener twice keeps
        // both entries.
        listeners.computeIfAbsent(event, key -> new CopyOnWriteArrayList<>()).add(listener);
    }
}
