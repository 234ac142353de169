/*
 * Declares an empty public class with no fields or methods.
 */
package com.galritor.agile.spring.boot.dapper.chain;

public class JaNodeEntryScheduled {
}
