// Stand-in for the device-management platform's class of the same name: one file of a package and the
// folder on the agent it is delivered to.
package com.lanrinor.drm.sdk.scm;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.commons.compression.CompressionType;

import java.io.File;

public class DownloadInstruction {
    private final Identifier id;
    private final String agentFolder;
    private final File file;
    private final String fileName;
    private final long length;
    private final boolean overwrite;
    private final boolean execute;
    private final boolean compressed;
    private final CompressionType compressionType;
    private final String hash;
    private final boolean required;

    public DownloadInstruction(Identifier id, String agentFolder, File file, String fileName, long length,
            boolean overwrite, boolean execute, boolean compressed, CompressionType compressionType, String hash,
            boolean required) {
        this.id = id;
        this.agentFolder = agentFolder;
        this.file = file;
        this.fileName = fileName;
        this.length = length;
        this.overwrite = overwrite;
        this.execute = execute;
        this.compressed = compressed;
        this.compressionType = compressionType;
        this.hash = hash;
        this.required = required;
    }

    public String getAgentFolder() {
        return agentFolder;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLength() {
        return length;
    }

    public CompressionType getCompressionType() {
        return compressionType;
    }

    public String toString() {
        return "DownloadInstruction[" + file + " -> " + agentFolder + "/" + fileName + ", " + length + " bytes, "
                + compressionType + "]";
    }
}
