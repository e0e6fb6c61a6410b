// Stand-in for the device-management platform's interface of the same name: handles a file a device
// uploaded with a hint naming this handler.
package com.lanrinor.drm.services.scm.upload;

import com.lanrinor.common.sdk.id.Identifier;

import java.io.File;

public interface FileHintHandler {

    void handleFile(Identifier deviceId, File file);
}
