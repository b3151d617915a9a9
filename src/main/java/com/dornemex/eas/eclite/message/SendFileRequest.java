/*
 * Uploads a file as a chat message. The constructor stores the message and the local path, runs
 * init to pick the endpoint, then sets mode 3. getFormParams passes the path under the key upload,
 * and getParams turns the non-empty message fields into parameters, always adding a fresh
 * clientMsgId, msgType, msgLen and useMS.
 */
package com.dornemex.eas.eclite.message;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.Header.HeaderBuilder;

import java.util.HashMap;
import java.util.UUID;

public class SendFileRequest extends BaseRequest {
	private SendMessageItem message;
	private String filePath;


	public SendFileRequest(@NonNull SendMessageItem message, @NonNull String filePath) {
		this.message = message;
		this.filePath = filePath;
		// init runs here because it reads message, which is assigned only just above; a message
		// with a publicId goes to the public sendFile path.
		init();
		setMode(3);
	}

	@Override
	public HashMap<String, String> getFormParams() {
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("upload", filePath);
		return map;
	}
	
	@Override
	public Header[] getParams() {
		HeaderBuilder builder = new HeaderBuilder();
		if (! TextUtils.isEmpty(message.groupId)) {
			builder.add("groupId", message.groupId);
		}

		if (! TextUtils.isEmpty(message.content)) {
			builder.add("content", message.content);
		}

		if (! TextUtils.isEmpty(message.toUserId)) {
			builder.add("toUserId", message.toUserId);
		}

		if (! TextUtils.isEmpty(message.param)) {
			builder.add("param", message.param);
		}

		// A new UUID is made on each call, so calling getParams twice yields two different client
		// ids.
		builder.add("clientMsgId", UUID.randomUUID().toString());

		builder.add("msgType", String.valueOf(message.msgType));
		builder.add("msgLen", String.valueOf(message.msgLen));
		builder.add("useMS", "true");


		if (!TextUtils.isEmpty(message.publicId)) {
			builder.add("publicId", message.publicId);
		}
		
		return builder.build();
	}

	@Override
	public void init() {
		if (message != null) {
			if (TextUtils.isEmpty(message.publicId)){
				setTypeAndPath(0, "/ecLite/convers/sendFile.action");
			}else{
				setTypeAndPath(0, "/ecLite/convers/public/sendFile.action");
			}

		}
	}
}
