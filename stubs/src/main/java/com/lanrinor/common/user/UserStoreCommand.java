// Stand-in for the device-management platform's class of the same name: one unit of work against a user
// store, with an optional result; UserStoreException passes through to the caller.
package com.lanrinor.common.user;

public abstract class UserStoreCommand {

    private Object result;

    protected abstract void doExecute() throws UserStoreException;

    protected void setResult(Object result) {
        this.result = result;
    }

    public void execute() throws UserStoreException {
        doExecute();
    }

    /** Runs the command and returns what it gave setResult. */
    public Object executeCommand() throws UserStoreException {
        result = null;
        doExecute();
        return result;
    }
}
