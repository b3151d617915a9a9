package com.galvonex.logsdk;

/**
 * Content of the asset logtag.json, the local log-tag filter.
 */
public class LogBean {
}
