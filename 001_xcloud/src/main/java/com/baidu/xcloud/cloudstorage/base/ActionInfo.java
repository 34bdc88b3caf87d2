package com.baidu.xcloud.cloudstorage.base;

/**
 * Choices of the PCS actions.
 */
public class ActionInfo {

    /**
     * What an upload does when the target name is taken: overwrite it, or store a renamed copy.
     */
    public enum PCSUploadSameNameFile {
        overWrite,
        rename
    }
}
