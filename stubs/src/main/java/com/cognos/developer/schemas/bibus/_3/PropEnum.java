// Stand-in for the reporting server's class of the same name: names of object properties a query returns.
package com.cognos.developer.schemas.bibus._3;

public enum PropEnum {
    searchPath,
    userName
}
