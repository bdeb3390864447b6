/*
 * Lets a writer fill null columns the same way across row types before storing them.
 */
package dji.midware.data.forbid.model;

/**
 * A table row that gives its null fields a value before it is written.
 */
public interface IFlyfrbBaseDb {
    void handleNullField();
}
