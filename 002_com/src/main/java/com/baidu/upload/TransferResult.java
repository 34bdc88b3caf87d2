package com.baidu.upload;

/**
 * Status and meta data of the file a meta or download call was about.
 */
public class TransferResult extends FileResponse {
}
