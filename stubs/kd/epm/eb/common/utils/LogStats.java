package kd.epm.eb.common.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the EPM library's log statistics: entries gathered in order and logged as one line.
 */
public class LogStats {
    private final String prefix;
    private final List<String> entries = new CopyOnWriteArrayList<>();

    public LogStats(String prefix) {
        this.prefix = prefix;
    }

    public void add(String entry) {
        entries.add(entry);
    }

    /**
     * Adds the entry with the time it was added, in milliseconds.
     */
    public void addInfo(String info) {
        entries.add(info + "@" + System.currentTimeMillis());
    }

    @Override
    public String toString() {
        return prefix + String.join(", ", entries);
    }
}
