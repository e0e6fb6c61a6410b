// Stand-in for the device-management platform's class of the same name: a dashboard module showing items
// for the user's most-recently-used devices and for the device selected in the request.
package com.lanrinor.drm.services.dashboard;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.sdk.id.IdentifierList;
import com.lanrinor.drm.services.mru.MruManager;
import com.lanrinor.drm.user.Context;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class MruListModule {

    protected abstract Identifier getDeviceId(HttpServletRequest request);

    protected abstract String getMruKey();

    protected abstract List getMruItems(IdentifierList ids, HttpServletRequest request, Context context);

    protected abstract List getModuleItems(HttpServletRequest request, Context context);

    /** Items for the devices in the user's MRU list under getMruKey(), latest first. */
    public List getRecentItems(HttpServletRequest request, Context context) {
        IdentifierList ids = new IdentifierList();
        for (Object id : MruManager.getInstance(context).getMruList(getMruKey()).getList()) {
            ids.add((Identifier) id);
        }
        return getMruItems(ids, request, context);
    }

    /** Items for the request's device, which goes to the head of the user's MRU list. */
    public List getCurrentItems(HttpServletRequest request, Context context) {
        MruManager.getInstance(context).getMruList(getMruKey()).add(getDeviceId(request));
        return getModuleItems(request, context);
    }
}
