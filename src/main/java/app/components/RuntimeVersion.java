package app.components;

public abstract class RuntimeVersion {
    public static String getNdkVersion() {
        try {
            return h9.e_2.r.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
