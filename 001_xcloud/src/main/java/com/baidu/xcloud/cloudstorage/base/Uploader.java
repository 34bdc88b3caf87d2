package com.baidu.xcloud.cloudstorage.base;

/**
 * 上传文件
 *
 */
class Uploader extends ActionBase {
}
