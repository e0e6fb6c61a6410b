package com.lanrinor.esrs.portal.remote;

public interface RemoteSessionFilter {
    /**
     * Returns a URL to redirect to for the application link
     * @param remoteSessionId - The Id of the Remote Session
     * @param applicationId - The Id of the Application to link to
     * @return The URL to redirect to
     */
    String getApplicationLinkUrl(long remoteSessionId, long applicationId);

    /**
     * Checks the list of provided Applications that are configured for the current portal against the allowed list of
     * Application for the current user session.
     *
     * @param userId - The Id of the current user
     * @param requestedApplications - The list of Applications to check
     * @return The list of Applications allowed to be viewed and executed by the current user
     */
    String[] checkApplicationAccess(long userId, String[] requestedApplications);

}
