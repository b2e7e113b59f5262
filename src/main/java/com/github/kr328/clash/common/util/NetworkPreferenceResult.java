/*
 * Enumerates four outcome values: cancelled, saved, restarted or stopped.
 */
package com.github.kr328.clash.common.util;

public enum NetworkPreferenceResult {
    Cancelled, Saved, Restarted, Stopped
}
