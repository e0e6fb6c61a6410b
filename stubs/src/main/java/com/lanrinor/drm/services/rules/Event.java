// Stand-in for the device-management platform's class of the same name: the event that fired a rule.
package com.lanrinor.drm.services.rules;

public class Event {
}
