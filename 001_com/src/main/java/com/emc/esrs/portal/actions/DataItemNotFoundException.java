/*
 * Declares a checked exception type with no members of its own.
 */
package com.emc.esrs.portal.actions;

public class DataItemNotFoundException extends Exception {}
