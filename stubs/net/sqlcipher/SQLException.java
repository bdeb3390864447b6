// Stand-in for SQLCipher's SQLException, which no registry serves as a jar: an unchecked exception.
package net.sqlcipher;

public class SQLException extends RuntimeException {
}
