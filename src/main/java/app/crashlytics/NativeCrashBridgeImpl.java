/*
 * Forwards crash-bridge calls to a native component that arrives later through nativeProvider. A
 * callback registered in the constructor stores the component in an atomic reference. Until then,
 * queries answer false or return shared empty session files, while openSession is queued as its
 * own callback on the provider.
 */
package app.crashlytics;

import c5.a_2;
import c5.b_2;
import n4.f0_2;
import n4.g0_2;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Adapts a deferred {@link NativeCrashBridge} to {@link NativeCrashBridge}.
 *
 * <p>Until the native component becomes available, queries report no data and
 * {@link #getSessionFiles(String)} returns empty session files; opening a session is
 * deferred until the component is available.
 */
public final class NativeCrashBridgeImpl implements NativeCrashBridge {
  /**
   * Shared by every instance; each of its getters returns null.
   */
  private static final SessionFiles emptyFiles = new EmptySessionFiles();
  /**
   * Holds null until the constructor's callback stores the component; reads happen without locking
   * from any caller thread.
   */
  private final AtomicReference<NativeCrashBridge> nativeComponent;
  private final a_2 nativeProvider;

  public NativeCrashBridgeImpl(a_2 deffered) {
    nativeComponent = new AtomicReference<>(null);
    nativeProvider = deffered;
    nativeProvider.a(provider -> onNativeComponentAvailable(provider));
  }

  private void onNativeComponentAvailable(b_2 provider) {
    AppLogger.getLogger().debug("Crashlytics native component now available.");
    nativeComponent.set((NativeCrashBridge) provider.get());
  }

  private static final class EmptySessionFiles implements SessionFiles {
    @Override
    public f0_2.a_2 getReportMetadata() {
      return null;
    }

    @Override
    public File getSessionFile() {
      return null;
    }

    @Override
    public File getAppFile() {
      return null;
    }

    @Override
    public File getDeviceFile() {
      return null;
    }

    @Override
    public File getOsFile() {
      return null;
    }

    @Override
    public File getMinidumpFile() {
      return null;
    }

    @Override
    public File getBinaryImagesFile() {
      return null;
    }
  }

  /**
   * Runs when the provider hands over the component; casts it and replays the session arguments
   * captured in openSession.
   */
  private static void forwardOpenSession(String s, String s2, long j, g0_2 fileProvider, b_2 deferred) {
    ((NativeCrashBridge) deferred.get()).openSession(s, s2, j, fileProvider);
  }

  @Override
  public SessionFiles getSessionFiles(String str) {
    NativeCrashBridge bridge = nativeComponent.get();
    // A null reference means the component has not arrived yet, so the shared empty files are
    // returned instead.
    return bridge == null ? emptyFiles : bridge.getSessionFiles(str);
  }

  @Override
  public boolean hasNativeCrashData() {
    NativeCrashBridge bridge = nativeComponent.get();
    return bridge != null && bridge.hasNativeCrashData();
  }

  /**
   * Never touches nativeComponent; the arguments are captured in a callback registered with
   * nativeProvider and forwarded by forwardOpenSession when that callback runs.
   */
  @Override
  public void openSession(String str, String str2, long j, g0_2 crashListener) {
    AppLogger.getLogger().info("Deferring native open session: " + str);
    nativeProvider.a(deferred -> forwardOpenSession(str, str2, j, crashListener, deferred));
  }

  @Override
  public boolean hasSessionData(String str) {
    NativeCrashBridge nativeComponent = (NativeCrashBridge) this.nativeComponent.get();
    return nativeComponent != null && nativeComponent.hasSessionData(str);
  }
}
