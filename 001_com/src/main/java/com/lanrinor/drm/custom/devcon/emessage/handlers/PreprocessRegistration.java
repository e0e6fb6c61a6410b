/*
 * Gives a configurable callback handler the chance to veto the registration of a new device agent.
 * preProcessNewAgents packs the device and model details into the options of a UserNameCallback,
 * passes it to the handler chosen from configuration, and reads the verdict from the first
 * response. Existing agents are always let through.
 */
package com.lanrinor.drm.custom.devcon.emessage.handlers;

import com.lanrinor.drm.entity.device.communication.DeviceContext;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.services.device.ModelType;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackException;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackHandler;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackManager;
import com.lanrinor.esrs.portal.callback.UserNameCallback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PreprocessRegistration {

	/**
	 * Checks if the user should continue with the message. Here the user can
	 * return true to continue or false to return.
	 * 
	 * 
	 * @param devContext
	 *            Device Context
	 * @param modelType
	 *            Model Type
	 * @param managingGateway
	 *            Managing Gateway Device
	 * @return true if should continue processing
	 */
	public boolean preProcessNewAgents(DeviceContext devContext,
			ModelType modelType, Device managingGateway) {
		boolean continueProcessing = true;

		LanrinorCallbackManager acm = new LanrinorCallbackManager();
		LanrinorCallbackHandler ach = null;
		try {
			ach = acm.getCallbackHandlerByConfig(
					LanrinorCallbackManager.REGISTRATION_CALLBACK_CLASS_PROPERTY,
					LanrinorCallbackManager.DEFAULT_REGISTRATION_CALLBACK_CLASS_PROPERTY);
			UserNameCallback unc = new UserNameCallback();
			// Options are fixed by position: serial number, model number, model type name, then
			// the gateway's serial and model number. For a model type other than "managed" the
			// last two are empty strings and managingGateway is not read, so it may be null then.
			String[] options = new String[5];
			options[0] = devContext.getSerialNumber();
			options[1] = devContext.getModelNumber();
			options[2] = modelType.getName();
			if (modelType.getName().equals("managed")) {
				options[3] = managingGateway.getSerialNumber();
				options[4] = managingGateway.getModel().getModelNumber();
			} else {
				options[3] = "";
				options[4] = "";
			}
			unc.setOptions(options);
			ach.handle(unc);
			String response[] = unc.getResponses();
			// Only a first response exactly equal to "OK" (case-sensitive) lets processing
			// continue; any other value stops it.
			if (!response[0].equals("OK")) {
				return false;
			} else {
				return true;
			}
		} catch (LanrinorCallbackException ace) {
			logger.error(ace);
			// A failing handler lookup or callback ends processing rather than letting the
			// registration through.
			continueProcessing = false;
		}
		return continueProcessing;
	}

	public boolean preProcessExistingAgents(DeviceContext devContext,
			ModelType modelType) {
		boolean continueProcessing = true;
		return continueProcessing;
	}

	private static Log logger = LogFactory
			.getLog(PreprocessRegistration.class);
}
