/*
 * Decodes a rich message from the data object's param field, copying fields chosen by message type
 * into a RichMessage kept in richMessage.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.galvonex.im.chat.entity.RichMessage;

import org.json.JSONObject;

public class RichMessageResponse extends BaseResponse {

	public RichMessage richMessage = null;

	@Override
	protected void decodeBody(JSONObject jo) throws Exception {

		JSONObject data1 = jo.optJSONObject("data");
		if (data1 != null) {
			// param 字段本身是 JSON 字符串
			JSONObject param = new JSONObject(data1.optString("param"));
			RichMessage rich = new RichMessage();
			int msgType = param.optInt("msgType");
			// Type 2 copies content and duration, and type 8 adds the file fields. Any other type
			// still yields a RichMessage that holds only its defaults, msgType included.
			switch (msgType) {
			case 2:
				rich.msgType = msgType;
				rich.content = param.optString("content");
				rich.effectiveDuration = param.optInt("effectiveDuration");
				break;
			case 8:
				rich.msgType = msgType;
				rich.content = param.optString("content");
				rich.isEncrypted = param.optBoolean("isEncrypted");
				rich.fileId = param.optString("file_id");
				rich.name = param.optString("name");
				rich.effectiveDuration = param.optInt("effectiveDuration");
				rich.uploadDate = param.optString("uploadDate");
				rich.ext = param.optString("ext");
				rich.size = param.optString("size");
				break;
			default:
				break;
			}

			richMessage = rich;
		}
	}

}
