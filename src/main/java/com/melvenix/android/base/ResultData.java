package com.melvenix.android.base;

/**
 * A result a presenter hands to its view through onResult(Object).
 */
public class ResultData {
}
