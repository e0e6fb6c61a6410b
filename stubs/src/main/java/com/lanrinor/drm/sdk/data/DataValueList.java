// Stand-in for the device-management platform's class of the same name: a list of data values.
package com.lanrinor.drm.sdk.data;

import java.util.ArrayList;

public class DataValueList extends ArrayList<DataValue> {
}
