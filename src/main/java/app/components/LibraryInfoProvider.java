package app.components;

/**
 * Gives the user agent built from the known libraries.
 */
public interface LibraryInfoProvider {
    String getUserAgent();
}
