/*
 * Callback contract for orientation events: readiness, typed events with or without string data,
 * actions and names with boolean answers, and activity lifecycle notices, where each pause,
 * resume, stop and start call has a variant keyed by activity name.
 */
package com.norvanor;

import com.sdk.orientation.events.Event;

public interface OrientationListener {
    void onReady();
    void onEvent(final Event.Type type);
    void onEventWithData(final String data, final Event.Data type);
    void onEventWithType(final String data, final Event.Type type);
    boolean onAction(final ContextHolder.Action action);
    boolean onName(final String orientationName);
    boolean isActive();
    boolean isNamed(final String name);
    void onPause();
    void onPauseFor(String activityName);
    void onResume();
    void onResumeFor(String activityName);
    void onStop();
    void onStopFor(String activityName);
    void onStart();
    void onStartFor(String activityName);
    boolean isReady();

    void onRemove(String activityName);
}
