package com.baidu.upload;

/**
 * Status and entries of a Page call.
 */
public class PageResult extends CategoryResult {
}
