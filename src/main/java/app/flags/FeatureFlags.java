package app.flags;

/**
 * Switches for behaviour that can be turned off as a whole. The non-compliance check when adding
 * operatives is on, as it always is when operatives are first picked for a job.
 */
public enum FeatureFlags {
    INSTANCE;

    private final boolean nonComplianceCheck = true;

    public boolean isEnabled() {
        return nonComplianceCheck;
    }
}
