package com.baidu.upload;

/**
 * Status and entries of a Meta call.
 */
public class MetaResult extends CategoryResult {
}
