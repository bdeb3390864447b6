/*
 * Holds the database server's answer, with public fields filled in from its reply.
 */
package dji.internal.geo.sync;

/**
 * The database server's answer: status 0 with the url of a newer database, 1 none, 400 a bad
 * signature, 101 wrong parameters.
 */
public class Sync1860ApiResult {
    public int status;
    public String url;
}
