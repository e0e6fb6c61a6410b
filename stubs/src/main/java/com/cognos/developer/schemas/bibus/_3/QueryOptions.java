// Stand-in for the reporting server's class of the same name: options of a content query (none used).
package com.cognos.developer.schemas.bibus._3;

import java.io.Serializable;

public class QueryOptions implements Serializable {
}
