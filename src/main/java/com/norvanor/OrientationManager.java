/*
 * Holds process-wide orientation settings and works out which orientation the screen should show
 * and how far it is rotated from it. One instance is created lazily by getInstance and captures
 * the shared ContextHolder. getRequestedOrientation and getScreenAngle read the context from that
 * holder, so the context must be set before either is called. The other members are plain
 * accessors for the listener, name, cache key and flags.
 */
package com.norvanor;

import com.sdk.orientation.screen.Orientation;
import com.sdk.orientation.screen.OrientationUtils;

public final class OrientationManager
{
    // this class is used singleton-style
    private volatile static OrientationManager instance = null;

    private OrientationListener listener;

    private String orientationName;

    /**
     * Default timeout of 30000 ms, that is 30 seconds.
     */
    private int timeoutMs = 30000;

    private String cacheKey;

    /**
     * Null until set; getOverrideValue turns null into an empty string.
     */
    private String overrideValue = null;

    private boolean enabled = false;

    private boolean locked = false;

    private boolean initialized = false;

    private boolean ignoreSensor = false;

    // holds the context
    private ContextHolder contextHolder = null;

    // holds info about requested orientation if the app wants to override the current one
    private boolean orientationLocked;
    private Orientation forcedOrientation;

    private OrientationManager() {
        contextHolder = ContextHolder.getInstance();
    }

    public static OrientationManager getInstance() {
        // ContextHolder.getInstance runs before the manager is built; its result is discarded here
        // and fetched again by the constructor.
        ContextHolder.getInstance();
        // The first call builds the instance, and later calls return that same one.
        if (instance == null) {
            instance = new OrientationManager();
        }

        return instance;
    }

    public void setListener(final OrientationListener listener) {
        this.listener = listener;
    }

    public void setOrientationName(final String orientationName) {
        this.orientationName = orientationName;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setCacheKey(final String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getOverrideValue() {
        // Callers always get a non-null string.
        return (overrideValue == null) ? "" : overrideValue;
    }

    public String getOrientationName() {
        return orientationName;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public OrientationListener getListener() {
        return listener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isIgnoreSensor() {
        return ignoreSensor;
    }

    public Orientation getRequestedOrientation() {
        // Fails with an exception when there is no context, even in the case where a forced
        // orientation would be returned without reading the context.
        if (contextHolder.getContext() == null) {
            throw new IllegalStateException("The context must be set through the Chartboost method onCreate() before calling getOrientation().");
        }

        // A forced orientation is returned only when the lock flag is set and it is not
        // UNSPECIFIED; otherwise the current orientation is read from the context.
        return (orientationLocked && forcedOrientation != Orientation.UNSPECIFIED) ? forcedOrientation : OrientationUtils.getCurrentOrientation(contextHolder.getContext());
    }

    /**
     * Returns the angle by which the orientation is being rotated
     * in the event that the current orientation does not match the
     * desired orientation.
     */
    public Orientation.Angle getScreenAngle() {
        // Without a lock no rotation is applied, so the angle is zero.
        if (!orientationLocked) {
            return Orientation.Angle.ANGLE_0;
        } else {
            Orientation orientation = OrientationUtils.getCurrentOrientation(contextHolder.getContext());
            Orientation desiredOrientation = getRequestedOrientation();

            // UNSPECIFIED or a match with the current orientation means there is nothing to
            // rotate.
            if (desiredOrientation == Orientation.UNSPECIFIED || desiredOrientation == orientation) {
                return Orientation.Angle.ANGLE_0;
            } else {
                // Quarter turns are checked in order: if the current orientation turned by 90
                // equals the desired one, the result is ANGLE_90. Anything matching neither 90 nor
                // 180 falls through to ANGLE_270.
                if (desiredOrientation == orientation.getRotated90()) {
                    return Orientation.Angle.ANGLE_90;
                } else if (desiredOrientation == orientation.getRotated180()) {
                    return Orientation.Angle.ANGLE_180;
                } else {
                    return Orientation.Angle.ANGLE_270;
                }
            }
        }
    }
}
