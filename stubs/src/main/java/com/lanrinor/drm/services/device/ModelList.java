// Stand-in for the device-management platform's class of the same name: a list of models.
package com.lanrinor.drm.services.device;

import java.util.ArrayList;

public class ModelList extends ArrayList<Model> {
}
