// Stand-in for the device-management platform's class of the same name: per-session holder of the
// reporting server's content-manager port, logged on as the request's remote user.
package com.lanrinor.drm.webapp.service.reports;

import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_Port;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContentManagerService implements Serializable {

    private ContentManagerService_Port cms;

    public ContentManagerService() {
    }

    /** Returns the cached port, or logs on as the request's remote user and caches a new one. */
    public synchronized ContentManagerService_Port getCms(HttpServletRequest request, HttpServletResponse response) {
        if (cms == null) {
            cms = new Port(request.getRemoteUser());
        }
        return cms;
    }

    public synchronized void setCms(ContentManagerService_Port cms) {
        this.cms = cms;
    }

    /** A port that answers a query with one object carrying the asked search path and the logged-on user. */
    private static class Port implements ContentManagerService_Port, Serializable {

        private final String userName;

        Port(String userName) {
            this.userName = userName;
        }

        public BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Object[] sortBy,
                QueryOptions options) {
            BaseClass found = new BaseClass();
            if (properties != null) {
                for (PropEnum prop : properties) {
                    if (prop == PropEnum.searchPath) {
                        found.setProperty(prop, search == null ? null : search.getValue());
                    } else if (prop == PropEnum.userName) {
                        found.setProperty(prop, userName);
                    }
                }
            }
            return new BaseClass[] { found };
        }
    }
}
