package app.crashlytics;

import m4.m_2;

/**
 * Holds the user metadata used when registering the rollouts listener.
 */
public final class UserMetadataHolder {
  private final m_2 userMetadata;

  /**
   * RolloutsRegistrar.register only builds a holder for non-null metadata.
   */
  public UserMetadataHolder(m_2 userMetadata) {
    u9.m_2.f(userMetadata, "userMetadata");
    this.userMetadata = userMetadata;
  }
}
