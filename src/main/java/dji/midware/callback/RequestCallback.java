package dji.midware.callback;

/**
 * The answer of a request to the aircraft: onSuccess gets the request with its reply filled in.
 */
public interface RequestCallback extends DataCallback {
}
