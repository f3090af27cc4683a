/*
 * Checked exception for decode failures, named in the field parsers' throws clauses.
 */
package com.welvelix.codec;

class DecodeException extends Exception { }
