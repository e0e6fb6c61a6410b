// Stand-in for the device-management platform's class of the same name: a list of data items.
package com.lanrinor.drm.services.device;

import java.util.ArrayList;

public class DataItemList extends ArrayList<DataItem> {
}
