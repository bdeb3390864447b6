// Stand-in for SQLCipher's SQLiteFullException, which no registry serves as a jar: an unchecked
// exception, apart from net.sqlcipher.SQLException.
package net.sqlcipher.database;

public class SQLiteFullException extends RuntimeException {
}
