/*
 * Exposes a command's result code; mission reply callbacks treat 0 as success.
 */
package dji.internal.state;

public interface ErrorCodeProvider {
    int getErrorCode();
}
