/*
 * Holds binding field identifiers; only the catch-all value zero is defined.
 */
package com.jalsatro.timelogmonitoring;

/** Data Binding constants for this package. */
public class BR {
    public static final int _all = 0;
}
