/*
 * Returns the Kotlin runtime's version string, or null when its class cannot load.
 */
package app.components;

public abstract class RuntimeVersion {
    public static String getNdkVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
