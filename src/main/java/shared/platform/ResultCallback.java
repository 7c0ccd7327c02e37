package shared.platform;

/**
 * Result of an ad or other platform action; success is false when it failed or was skipped.
 */
public interface ResultCallback {
    void onResult(boolean success);
}
