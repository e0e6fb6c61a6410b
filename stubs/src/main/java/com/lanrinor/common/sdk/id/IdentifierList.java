// Stand-in for the device-management platform's class of the same name: an ordered list of ids.
package com.lanrinor.common.sdk.id;

import java.util.ArrayList;

public class IdentifierList extends ArrayList<Identifier> {
}
