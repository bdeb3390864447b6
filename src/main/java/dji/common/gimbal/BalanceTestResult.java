/*
 * Enumerates balance test results; UNKNOWN is the only value defined.
 */
package dji.common.gimbal;

/**
 * The result of a gimbal balance test.
 */
public enum BalanceTestResult {
    UNKNOWN
}
