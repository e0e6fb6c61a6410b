// Stand-in for the device-management platform's class of the same name: how a package file is
// compressed.
package com.lanrinor.drm.sdk.commons.compression;

public enum CompressionType {
    NONE,
    TAR_GZIP
}
