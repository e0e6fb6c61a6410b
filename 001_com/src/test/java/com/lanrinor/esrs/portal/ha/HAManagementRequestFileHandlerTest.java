/*
 * Checks that HAManagementRequestFileHandler reads a request file for a device and passes four
 * options, in a fixed order, to whichever handler the HA sync key names. The key is pointed at
 * RecordingCallbackHandler, whose static options field keeps what it was last handed, so the test
 * reads it after handleFile returns. restore runs after each test because both tests overwrite
 * that key.
 */
package com.lanrinor.esrs.portal.ha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanrinor.drm.config.TestSettings;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.sdk.device.Model;
import com.lanrinor.esrs.portal.callback.LanrinorCallback;
import com.lanrinor.esrs.portal.callback.LanrinorCallbackManager;
import com.lanrinor.esrs.portal.callback.RecordingCallbackHandler;
import com.lanrinor.esrs.sdk.SDKFacade;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class HAManagementRequestFileHandlerTest {

	@After
	public void restore() {
		TestSettings.restore();
	}

	@Test
	public void handsSerialModelXmlAndFileNameToTheConfiguredHandler() throws Exception {
		// The nanoTime tag keeps the model and serial names of this run apart from those of
		// earlier runs and of the other test.
		String tag = "i7-" + System.nanoTime();
		Context ctx = Context.create();
		Model model = SDKFacade.createModel(ctx, "HA-model-" + tag);
		Device device = SDKFacade.createDevice(ctx, "SN-" + tag, model);
		File file = File.createTempFile("ha-request", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), "<cluster id=\"1\"/>".getBytes("US-ASCII"));
		TestSettings.set(LanrinorCallbackManager.HA_SYNC_CALLBACK_CLASS_PROPERTY, RecordingCallbackHandler.class.getName());
		// answer is a static shared with every other test that uses RecordingCallbackHandler, so
		// it is set here rather than trusting whatever another test left.
		RecordingCallbackHandler.answer = LanrinorCallback.RESPONSE_OK;

		new HAManagementRequestFileHandler().handleFile(device.getId(), file);

		// Expected order: the device's serial number, its model name, the file's content, then the
		// file's name without its folder.
		assertArrayEquals(new String[] {"SN-" + tag, model.getName(), "<cluster id=\"1\"/>", file.getName()},
				RecordingCallbackHandler.options);
	}

	@Test
	public void textOutsideAsciiReachesTheHandlerAsWritten() throws Exception {
		Context ctx = Context.create();
		Model model = SDKFacade.createModel(ctx, "HA-model-u-" + System.nanoTime());
		Device device = SDKFacade.createDevice(ctx, "SN-u-" + System.nanoTime(), model);
		File file = File.createTempFile("ha-request", ".xml");
		file.deleteOnExit();
		String xml = "<cluster name=\"Zürich\"/>";
		// The text is written in the platform default charset, and the handler is expected to
		// receive a string equal to the original, the non-ASCII letter included.
		Files.write(file.toPath(), xml.getBytes(Charset.defaultCharset()));
		TestSettings.set(LanrinorCallbackManager.HA_SYNC_CALLBACK_CLASS_PROPERTY, RecordingCallbackHandler.class.getName());

		new HAManagementRequestFileHandler().handleFile(device.getId(), file);

		assertEquals(xml, RecordingCallbackHandler.options[2]);
	}
}
