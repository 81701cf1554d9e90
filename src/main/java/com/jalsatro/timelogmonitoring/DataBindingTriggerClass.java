/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.jalsatro.timelogmonitoring;

public class DataBindingTriggerClass {
}
