/*
 * Lets callers read any zone row's centre without knowing its concrete class.
 */
package dji.midware.data.forbid.model;

/**
 * A table of areas placed by a centre.
 */
public interface IFlyfrbAreaTable {
    double getLat();

    double getLng();
}
