package com.lordatra.smi.metrics;

import java.util.HashMap;

/**
 * Durations of the SDK's backend requests: count, total, shortest and longest, collected into the
 * REPORT payload and started afresh.
 */
public final class MetricsTracker {
    private static final MetricsTracker instance = new MetricsTracker();
    private int count;
    private long total;
    private long min = Long.MAX_VALUE;
    private long max;

    private MetricsTracker() {
    }

    public static MetricsTracker getInstance() {
        return instance;
    }

    public synchronized void recordDuration(long durationMs) {
        count++;
        total += durationMs;
        min = Math.min(min, durationMs);
        max = Math.max(max, durationMs);
    }

    /** The figures since the last collect (empty when nothing was recorded), then a fresh start. */
    public synchronized HashMap<String, String> collect() {
        HashMap<String, String> metrics = new HashMap<>();
        if (count > 0) {
            metrics.put("count", String.valueOf(count));
            metrics.put("averageMs", String.valueOf(total / count));
            metrics.put("minMs", String.valueOf(min));
            metrics.put("maxMs", String.valueOf(max));
        }
        count = 0;
        total = 0;
        min = Long.MAX_VALUE;
        max = 0;
        return metrics;
    }
}
