/*
 * Reacts to an uploaded file for a device by passing its contents to the configured HA callback
 * handler. handleFile gets the handler through LanrinorCallbackManager using the HA sync key pair,
 * looks up the device, and reads the whole file. It fills four options: serial number, model name,
 * file text and file name. After handle returns, it logs the first response. A
 * LanrinorCallbackException from lookup or handling is logged and not rethrown.
 */
package com.lanrinor.esrs.portal.ha;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.sdk.device.DeviceFinder;
import com.lanrinor.drm.services.scm.upload.FileHintHandler;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackException;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackHandler;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackManager;
import com.lanrinor.esrs.portal.callback.HAManagementRequestCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class HAManagementRequestFileHandler implements FileHintHandler {
    /** The logger. */
    private static Logger logger = LogManager.getLogger(HAManagementRequestFileHandler.class);
    public HAManagementRequestFileHandler() {}
	@Override
	public void handleFile(Identifier deviceId, File file) {
	    logger.debug(this.getClass().getName() + " invoked with file " + file.getName());
	       
	    // A new manager for each file means the configuration lookup and handler instantiation
	    // repeat on every upload.
	    LanrinorCallbackManager acm = new LanrinorCallbackManager();
	    LanrinorCallbackHandler ach = null;
		try {
			ach = acm.getCallbackHandlerByConfig(LanrinorCallbackManager.HA_SYNC_CALLBACK_CLASS_PROPERTY, LanrinorCallbackManager.DEFAULT_HA_SYNC_CALLBACK_CLASS_PROPERTY);
			HAManagementRequestCallback hsc = new HAManagementRequestCallback();
			// The slot order is the one DefaultHAManagementRequestCallback expects, and it logs
			// the slots only when exactly four are present.
			String options[] = new String[4];
			// The lookup uses a fresh SDK context from Context.create(), which is not tied to any
			// user.
			Device device = findDevice(deviceId);
			options[0] = device.getSerialNumber();
			options[1] = device.getModel().getName();
			// Bytes are decoded with the platform default charset. An unreadable file is not handed on.
			byte[] contents = loadFileContents(file);
			// The handler was already created at this point, but it is never called for an
			// unreadable file.
			if (contents == null) {
				return;
			}
			options[2] =  new String(contents);
			options[3] = file.getName();
			hsc.setOptions(options);
			ach.handle(hsc);
			String[] responses = hsc.getResponses();        	
			// This assumes the handler set at least one response. An empty array makes index 0
			// throw ArrayIndexOutOfBoundsException, which the catch below does not cover.
			logger.info("Found post-Callback response: " + responses[0]);
		} catch (LanrinorCallbackException ace) {
			// Log4j gets the exception as the message object with no throwable argument, so no
			// stack trace is written. The text is only the class name, because the exception has
			// neither a message nor its code in toString.
			logger.error(ace);
		}
	}
	/**
	 * Builds a new finder with its own SDK context and searches by identifier alone.
	 */
	private Device findDevice(Identifier id) {
		DeviceFinder finder = new DeviceFinder(Context.create());
		finder.setId(id);
		return finder.find();
	}
	
	/**
	 * Returns null when the file cannot be read; the stream is closed either way. Each byte
	 * becomes one char of value 0 to 255, which ISO-8859-1 turns back into that same byte.
	 */
	private byte[] loadFileContents(File file) {
		byte[] contents = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			StringBuilder strContents = new StringBuilder("");
			int ch;
			// read() returns one byte as 0 to 255, or -1 at end. The stream is unbuffered, so each
			// byte is a separate read call.
			while ((ch = fis.read())!= -1) {
				strContents.append((char)ch);
			}
			// The byte array is built twice, once for this count and once for the return value.
			logger.info("Found File String of " + strContents.toString().getBytes(StandardCharsets.ISO_8859_1).length + " bytes");
			return strContents.toString().getBytes(StandardCharsets.ISO_8859_1);
		} catch (IOException ie) {
			logger.error(ie);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		}
		
		// Reached only after an IOException, so contents is still null here.
		return contents;
	}
}
