// Stand-in for xUtils3 (org.xutils): error raised by DbManager and its selectors.
package org.xutils.ex;

/**
 * Extends Exception here; in xUtils3 it is an IOException.
 */
public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
