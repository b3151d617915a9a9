/*
 * Posts a string of file ids and a type to the doc service to get download URLs; setFids and
 * setType fill the two parameters, and type defaults to "0".
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class FileDownloadUrlRequest extends BaseRequest {

	private String fids;  //文件fileId列表
	private String mType = "0";

	public void setFids(String fids) {
		this.fids = fids;
	}

	public void setType(String type) {
		this.mType = type;
	}

	@Override
	public Header[] getParams() {
		return Header.withHeader("fids", fids)
				.withHeader("type", mType)
				.build();
	}

	@Override
	public void init() {
		setMethod("POST");
		setTypeAndPath(6,"/docrest/doc/public/file/getFileDownLoadURL");
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
