// Stand-in for the reporting server's interface of the same name: the content-manager port.
package com.cognos.developer.schemas.bibus._3;

import java.rmi.RemoteException;

public interface ContentManagerService_Port {

    /** The third argument (sort order) is not used by the project, which passes null. */
    BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Object[] sortBy,
            QueryOptions options) throws RemoteException;
}
