/*
 * Holds back analytics listener registrations and event logging until a deferred analytics
 * connector becomes available, then switches both to live implementations. Callers get an
 * EventLogger and a ListenerRegistry from createEventLogger and createListener. These lambdas
 * route back into the bridge, so they keep working across the switch. Until onConnectorAvailable
 * succeeds, events go to the no-op logger and listeners are stored in pendingListeners. When a
 * listener registration with the connector succeeds, the stored listeners are copied into a
 * ListenerBroadcaster, and both volatile fields are replaced under the bridge's monitor.
 */
package app.analytics;

import android.os.Bundle;

import deferred.DeferredNotifier;

import app.crashlytics.AppLogger;

import deferred.DeferredProvider;

import connector.AnalyticsConnector;

import eventlog.ConnectorEventAdapter;

import eventlog.EventLogger;

import eventlog.ListenerBroadcaster;

import eventlog.NoOpEventLogger;

import eventlog.ThrottledEventLogger;

import listeners.AnalyticsEventListener;

import listeners.ListenerRegistry;

import listeners.NoOpListenerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Bridge between the Analytics connector and Crashlytics. */
public class AnalyticsBridge {

    //region Private Fields
    private final DeferredNotifier connector;
    /**
     * Replaced by the broadcaster once the connector registration succeeds; addListener reads it
     * under the monitor, and its type tells whether that switch has happened yet.
     */
    private volatile ListenerRegistry listener;
    /**
     * Listeners added while the registry is still a NoOpListenerRegistry; they are replayed into
     * the broadcaster when the connector arrives, and access is guarded by the bridge's monitor.
     */
    private final List<AnalyticsEventListener> pendingListeners;

    /**
     * Volatile because forwardEvent reads it without locking and must see the throttled logger as
     * soon as it is installed.
     */
    private volatile EventLogger eventLogger;
    //endregion

    /**
     * Starts with a no-op listener registry and event logger until the connector is available.
     *
     * @param connector a deferred provider of the AnalyticsConnector.
     */
    public AnalyticsBridge(DeferredNotifier connector) {
        this(connector, new NoOpListenerRegistry(), new NoOpEventLogger());
    }

    public AnalyticsBridge(DeferredNotifier connector, ListenerRegistry listener, EventLogger eventLogger) {
        this.connector = connector;
        this.listener = listener;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;
        // Subscribing here means the switch to live implementations can happen at any time after
        // construction.
        subscribeToConnector();
    }

    //region Private Methods
    private void subscribeToConnector() {
        AnalyticsBridge bridge = this;
        connector.whenAvailable(provider -> bridge.onConnectorAvailable(provider));
    }

    /**
     * Registers a listener, remembering it while the connector is not yet available.
     */
    private void addListener(AnalyticsEventListener listener) {
        synchronized (this) {
            // The type check and the registration happen under the same lock that
            // onConnectorAvailable uses for the swap, so each listener either lands in
            // pendingListeners before the copy or is registered directly with the broadcaster
            // afterwards.
            if (this.listener instanceof NoOpListenerRegistry) {
                pendingListeners.add(listener);
            }
            this.listener.register(listener);
        }
    }

    private void forwardEvent(String name, Bundle parameters) {
        eventLogger.logEvent(name, parameters);
    }

    private void onConnectorAvailable(DeferredProvider provider) {
        AppLogger.getLogger().debug("AnalyticsConnector now available.");

        AnalyticsConnector connector = (AnalyticsConnector) provider.get();

        ConnectorEventAdapter adapter = new ConnectorEventAdapter(connector);

        ConnectorListenerStub stub = new ConnectorListenerStub();
        AnalyticsConnector.ListenerRegistration registration =
                registerCrashlyticsListener(connector, stub);

        // A null registration only logs a warning and leaves the no-op registry and logger in
        // place, so listeners stay buffered in pendingListeners.
        if (registration != null) {
            AppLogger.getLogger().debug("Registered Firebase Analytics listener.");

            ListenerBroadcaster broadcaster = new ListenerBroadcaster();
            // Events reach the connector through the adapter, wrapped in a throttled logger
            // configured with 500 milliseconds.
            ThrottledEventLogger logger = new ThrottledEventLogger(adapter, 500, TimeUnit.MILLISECONDS);

            // Replaying pending listeners and swapping both fields in one block keeps addListener
            // from slipping a listener in between; the stub is given the same broadcaster and
            // logger as the bridge.
            synchronized (this) {
                for (AnalyticsEventListener listener : pendingListeners)
                    broadcaster.register(listener);

                stub.setBroadcaster(broadcaster);
                stub.setEventLogger(logger);
                this.listener = broadcaster;
                this.eventLogger = logger;
            }

        } else {
            AppLogger.getLogger().warn("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    /**
     * Registers the listener with the Crashlytics ("clx") origin, falling back to the "crash" origin.
     */
    private static AnalyticsConnector.ListenerRegistration
    registerCrashlyticsListener(AnalyticsConnector connector, ConnectorListenerStub stub) {

        // Tries the "clx" origin first and retries with the "crash" origin only if that returns
        // null, warning when the fallback succeeds; null comes back when both fail.
        AnalyticsConnector.ListenerRegistration registration =
                connector.registerListener("clx", stub);
        if (registration == null) {
            AppLogger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration = connector.registerListener("crash", stub);
            if (registration != null) {
                AppLogger.getLogger()
                        .warn(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved "
                                        + "performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return registration;
    }
    //endregion

    //region Public Methods
    public EventLogger createEventLogger() {
        AnalyticsBridge bridge = this;
        // The returned logger captures the bridge rather than a concrete logger, so events logged
        // through it follow whichever eventLogger is current.
        return (s, bundle) -> bridge.forwardEvent(s, bundle);
    }

    public ListenerRegistry createListener() {
        AnalyticsBridge bridge = this;
        // Like createEventLogger, this captures the bridge, so registrations go to
        // pendingListeners or the broadcaster depending on when they happen.
        return analyticsListener -> bridge.addListener(analyticsListener);
    }
    //endregion
}
