package com.renratia.tracking;

/**
 * Marks an activity whose session is tracked.
 */
public interface SessionTrackedActivity {
}
