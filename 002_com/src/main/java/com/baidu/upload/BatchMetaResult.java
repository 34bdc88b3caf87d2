package com.baidu.upload;

/**
 * Status and entries of a BatchMeta call.
 */
public class BatchMetaResult extends CategoryResult {
}
