/*
 * Registers a rollouts listener. register wraps the user metadata and queues a callback on
 * nativeProvider that receives the component.
 */
package app.crashlytics;

import c5.b_2;

import m4.m_2;

public class RolloutsRegistrar {
    private final c5.a_2 nativeProvider;

    public RolloutsRegistrar(c5.a_2 deffered) {
        nativeProvider = deffered;
    }

    private static void onRolloutsAvailable(UserMetadataHolder userMetadata, b_2 provider) {
        android.support.v4.media.session.b_2.a(provider.get());
        throw null;
    }

    public void register(m_2 userMetadata) {
        // A null argument only logs a warning and registers nothing.
        if (userMetadata == null) {
            AppLogger.getLogger().warn("Didn't successfully register with UserMetadata for rollouts listener");
            return;
        }
        UserMetadataHolder holder = new UserMetadataHolder(userMetadata);
        nativeProvider.a(component -> onRolloutsAvailable(holder, component));
    }
}
