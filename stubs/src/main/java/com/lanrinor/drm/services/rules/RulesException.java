// Stand-in for the device-management platform's class of the same name: a rule could not be handled.
package com.lanrinor.drm.services.rules;

public class RulesException extends Exception {

    public RulesException(String message) {
        super(message);
    }
}
