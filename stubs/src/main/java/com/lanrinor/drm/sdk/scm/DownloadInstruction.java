// Stand-in for the device-management platform's class of the same name: one file of a package and the
// folder on the agent it is delivered to.
package com.lanrinor.drm.sdk.scm;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.commons.compression.CompressionType;

import java.io.File;

public class DownloadInstruction {
    private final String agentFolder;
    private final File file;
    private final String fileName;
    private final long length;
    private final CompressionType compressionType;

    public DownloadInstruction(Identifier id, String agentFolder, File file, String fileName, long length,
            boolean overwrite, boolean execute, boolean compressed, CompressionType compressionType, String hash,
            boolean required) {
        this.agentFolder = agentFolder;
        this.file = file;
        this.fileName = fileName;
        this.length = length;
        this.compressionType = compressionType;
    }

    public String getAgentFolder() {
        return agentFolder;
    }

    public File getFile() {
        return file;
    }

    public String toString() {
        return "DownloadInstruction[" + file + " -> " + agentFolder + "/" + fileName + ", " + length + " bytes, "
                + compressionType + "]";
    }
}
