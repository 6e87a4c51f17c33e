package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Apptimize A/B-testing SDK (not served by any registry here): no experiments run, so there are no
 * variants; forcing and clearing variants is kept in memory, and disable() stops it for the process.
 */
public final class Apptimize {
    private static final Set<Long> sForcedVariants = new HashSet<>();
    private static boolean sDisabled;

    private Apptimize() {
    }

    public static void disable() {
        sDisabled = true;
        sForcedVariants.clear();
    }

    /** Variant id to its properties, for the experiments running on this device: none here. */
    public static Map<Long, Map<String, Object>> getVariants() {
        return new HashMap<>();
    }

    public static void forceVariant(Long variantId) {
        if (!sDisabled) {
            sForcedVariants.add(variantId);
        }
    }

    public static void clearForcedVariant(Long variantId) {
        sForcedVariants.remove(variantId);
    }

    public static void clearAllForcedVariants() {
        sForcedVariants.clear();
    }
}
