// Stand-in for the device-management platform's interface of the same name: something stored with an id.
package com.lanrinor.common.entity;

import com.lanrinor.common.sdk.id.Identifier;

public interface Entity {

    Identifier getId();
}
