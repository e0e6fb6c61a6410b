// Stand-in for the device-management platform's class of the same name: a deployable package for a
// model (name, version, download instructions), kept by the named-package store once stored.
package com.lanrinor.drm.sdk.scm;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.services.scm.NamedPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NamedPackage {
    private final Context context;
    private Identifier id = Identifier.EMPTY_IDENTIFIER;
    private final String name;
    private final Identifier modelId;
    private final Version version;
    private final String description;
    private final List<DownloadInstruction> instructions = new ArrayList<DownloadInstruction>();

    public NamedPackage(Context context, String name, Identifier modelId, Version version, String description) {
        this.context = context;
        this.name = name;
        this.modelId = modelId;
        this.version = version;
        this.description = description;
    }

    public void addInstruction(DownloadInstruction instruction) {
        instructions.add(instruction);
    }

    public synchronized void store() {
        if (id.isEmpty()) {
            id = NamedPackageManager.getInstance(context.getContext()).storeNamedPackage(this);
        }
    }

    public Identifier getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Identifier getModelId() {
        return modelId;
    }

    public Version getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public List<DownloadInstruction> getInstructions() {
        return Collections.unmodifiableList(instructions);
    }
}
