/*
 * Downloads voice message audio and manages the local files that hold it. downloadVoice sends a
 * VoiceRequest, which switches to the public path when a publicId is given. VoiceDownloadCallback
 * then writes the raw bytes to the message's voice file, and any failure is raised as an exception
 * carrying the callback's message. Path helpers derive file names from ids under the message and
 * image directories.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.melvenix.android.util.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * 语音文件操作
 */
public final class VoiceFileUtil {

	static Map<Object, Integer> retryCounts = new HashMap<Object, Integer>();
	
	/**
	 * 下载语音到本地文件
	 * 
	 * @param publicId
	 * @param msgId
	 * @throws java.lang.Exception
	 */
	public static File downloadVoice(String publicId, String msgId) throws Exception {
		VoiceRequest request = new VoiceRequest();
		request.setMethod("GET");
		request.setMsgId(msgId);
		request.setPublicId(publicId);
		VoiceDownloadCallback callback = new VoiceDownloadCallback(msgId);
		NetworkSender.send(request, callback);
		// The callback is checked right after send returns; on failure no file is returned.
		if (!callback.isOk()) {
			throw new Exception(callback.getExceptionMsg());
		}
		return new File(getVoiceFilePath(msgId));
	}

	public static void copyDecoded(InputStream source, OutputStream fos)
			throws Exception {
		IOUtils.copy(new DecodingInputStream(source), fos);
	}

	public static String voicePath(String id, int type, int chunkIdx) {
		// For id a, type 3 and chunk 0, this gives imageDir/a_3_0.xt.
		return AppPaths.imageDir + "/" + id + "_" + type + "_" + chunkIdx
				+ ".xt";
	}

	public static String getVoiceFilePath(String msgId) {
		return AppPaths.msgDir + "/" + msgId + ".xt";
	}

	public static String getEncryptedFilePath(String msgId) {
		return AppPaths.msgDir + "/" + msgId + "_encrypt.xt";
	}

	public static String getTempFilePath(String msgId) {
		return AppPaths.msgDir + "/" + msgId + ".xtp";
	}
	
	/**
	 * Only the plain voice file is removed; the encrypted and temp paths for the same msgId are
	 * left alone.
	 */
	public static void deleteVoiceFile(String msgId) {
		String filepath = getVoiceFilePath(msgId);
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
	}
	public static class VoiceRequest extends BaseRequest {
		private String msgId;
		private String publicId;

		@Override
		public Header[] getParams() {

			// With a non-empty publicId both ids are sent, otherwise only msgId; setPublicId
			// switches the path in the same case.
			if (!StringUtils2.isEmpty(publicId)) {
				return Header.withHeader("publicId", publicId)
						.withHeader("msgId", msgId).build();
			} else {

				return Header.withHeader("msgId", msgId).build();
			}
		}

		@Override
		public void init() {
			setTypeAndPath(1,
					"ecLite/convers/httpGetVoice.action");
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

		public void setPublicId(String publicId) {
			this.publicId = publicId;
			if (!StringUtils2.isEmpty(publicId)){
				setActionPath("ecLite/convers/public/httpGetVoice.action");
			}
		}
	}

	public static class VoiceDownloadCallback extends BaseResponse {

		public String msgId;

		public VoiceDownloadCallback(String msgId) {
			this.msgId = msgId;
		}

		/**
		 * Overrides byte decoding so the raw body is written to the file rather than read as JSON.
		 */
		@Override
		public void decode(byte[] b) throws Exception {

			File savedFile = new File(getVoiceFilePath(msgId));
			try {
				FileUtils.writeByteArrayToFile(savedFile, b);
			} catch (Exception e) {
				this.success = false;
				this.exception = true;
				this.exceptionMsg = e.getMessage();
				savedFile.delete();
				return;
			}
			this.success = true;
			this.errorCode = 0;
		}

		@Override
		protected void decodeBody(JSONObject jo) throws Exception {
		}

	}

	public static class DecodingInputStream extends InputStream {
		private InputStream inputStream;

		public DecodingInputStream(InputStream inputStream){
			this.inputStream = inputStream;
		}

		@Override
		public int read() throws IOException {
			// Only read() is overridden, so InputStream's bulk reads go through it one byte at a
			// time, and end of stream, -1, passes through unchanged. XOR with 0x80 flips the top
			// bit: 0x41 becomes 0xC1 and 0xC1 becomes 0x41, so applying it twice restores the
			// bytes.
			int c = inputStream.read();
			if (c != -1){
				return c ^ 0x80;
			}
			return c;
		}
	}
}
