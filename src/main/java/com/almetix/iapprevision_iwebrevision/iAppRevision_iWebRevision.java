/*
 * Builds signature records from bitmaps, submits them to a server through RevisionRequestTask
 * commands, and loads them back into FieldEntity objects. A bitmap is compressed to PNG and
 * Base64-encoded. It then goes into a key=value text record with UserCount, AllPosition, UserList
 * and per-signer Position, Modified, HasCASign, Phone and image entries. That record is
 * GBK-encoded and encoded again with the task's alphabet. Request parameters travel through static
 * RevisionConstants fields, which each method must set before calling task.request. Loading runs
 * SIGNATUREINFO for the field list, then LOADSIGNATURE per field, and parseFieldEntity decodes
 * each reply.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.almetix.iapprevision.RevisionEntity;
import com.almetix.iapprevision.iAppRevisionUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

public class iAppRevision_iWebRevision extends iAppRevision {

	/**
	 * These fields hold the arguments of the last save. setRevisionState writes them and
	 * repeatSaveRevision reads them to resend the same encoded record.
	 */
	private FieldEntity fieldEntity;
	private boolean hasHandwriting;//是否有手写
	private String pageId;
	private String signatureUser;
	private byte[] imageBytes;
	private String userName;
	
	private String documentId;
	private String recordId;
	
	
	/**
	 * The SAVESIGNATURE request takes its data from RevisionConstants, so callers set sealName,
	 * authorName and imageBytes (and documentName where used) before calling this.
	 */
	private String initMessages() throws Exception {
		RevisionRequestTask task=new RevisionRequestTask();
		return task.request(task, "SAVESIGNATURE");
	}

	/**
	 * 使用bitmap生成盖章记录并提交
	 * @param bitmap 图片bitmap
	 * @param sealName 印章名称
	 * @param documentName 文档名称
	 * @param isHandwriting 是否是手写
	 * @return 请求结果，bitmap为空或连接异常时返回以 error: 开头的字串
	 */
	private String saveBitmapRevision(Bitmap bitmap, final String sealName,
			final String documentName,final boolean isHandwriting) {
		String ret = "";
		if(bitmap != null){
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

			byte[] imageBytes = bytes.toByteArray();
			// The returned "authorName" is the encoded record content, not a person's name. The
			// content bounds of the bitmap become both AllPosition and the signer's Position.
			String authorName = buildNewRevisionFile(documentName, imageBytes, webRevisionInnerUtil.getContentBounds(bitmap));
			ret = saveRevisionByView(authorName, imageBytes, sealName, documentName,isHandwriting);
			// State is stored whether or not the request succeeded, so repeatSaveRevision can
			// retry. documentName is stored as pageId and sealName as userName, which is the
			// argument order saveRevisionByView expects on retry.
			this.setRevisionState(documentName, authorName, imageBytes, sealName, isHandwriting,null, RevisionConstants.revisionTime, RevisionConstants.docId);
		}else{
			ERROR_CODE = 1;
			ret = "error:bitmap is null!";
		}
		// saveRevisionByView returns a raw exception text without an "error:" prefix, so a
		// connection failure is recognised by substring and replaced by a fixed error with code 3.
		if(ret.contains("ConnectException")){
			ERROR_CODE = 3;
			ret = "error:ConnectException";
		}
		return ret;
	}
	
	/**
	 * 根据bitmap及Field已有的数据生成盖章记录并提交
	 * @param fieldName 该Field名称
	 * @param bitmap 图片bitmap
	 * @param userName 用户名
	 * @param fieldEntity 该Field的数据
	 * @param isHandwriting 是否是手写
	 * @return 请求结果，出错时返回以 error: 开头的字串
	 */
	private String saveFieldBitmapRevision(String fieldName,Bitmap bitmap,String userName, FieldEntity fieldEntity,final boolean isHandwriting){
		String ret = "";
		// Only a user not yet in the field's UserList (isNewUser true) may add a signature here;
		// an existing signer gets code 2.
		if (fieldEntity.isNewUser()) {
			if (bitmap != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

			// The record's image entry holds the new bitmap alone, while the imageBytes submitted
			// alongside (next line) are the field's existing picture spliced with the new one.
			String authorName = buildPropertiesRevision(fieldName,fieldEntity,bytes.toByteArray(),webRevisionInnerUtil.getContentBounds(bitmap));
			byte[] imageBytes =composeFieldImage(fieldEntity, bitmap);
			ret = signRevisionForEntity(fieldName,authorName,imageBytes,userName,fieldEntity,isHandwriting);
			this.setRevisionState(fieldName, authorName, imageBytes, userName, isHandwriting,fieldEntity, RevisionConstants.revisionTime, RevisionConstants.docId);
			} else {
				ERROR_CODE = 1;
				ret = "error:bitmap is null!";
			}
		} else {
			ERROR_CODE = 2;
			ret = "error:current user can not "+userName;
			}
		if(ret.contains("ConnectException")){
			ERROR_CODE = 3;
		}
		return ret;
	}

	/**
	 * Because saveFieldBitmapRevision only calls this for new users, !isNewUser is false there and
	 * buildRevisionContent takes its appending branch. With no Properties, the returned "error:"
	 * text stands in place of the content.
	 */
	private String buildPropertiesRevision(String fieldName,
			FieldEntity fieldEntity, byte[] imageBytes, String currentPosition) {
		String returnValue="";
		Properties pro = fieldEntity.getProperties();
		if(pro!=null){
			returnValue=buildRevisionContent(fieldName,pro,imageBytes,currentPosition,!fieldEntity.isNewUser());
		}else{
			returnValue="error:Properties is null";
		}
		return returnValue;
	}
	
	private String signRevisionForEntity(String fieldName,String authorName, byte[] imageBytes,
			String userName, FieldEntity fileEntity,boolean isHandwriting) {
		String ret="";
		// The isNewUser check is repeated here because repeatSaveRevision calls this method
		// directly.
		if (fileEntity.isNewUser()) {
			RevisionConstants.sealName = userName;
			RevisionConstants.authorName = authorName;
			RevisionConstants.imageBytes = imageBytes;
			try {
				// Empty content, such as the "" from a failed buildRevisionContent, stops before
				// any request and ends in the catch with an "error:" result.
				if (TextUtils.isEmpty(authorName)) {
					throw new Exception("revision content is empty");
				}
				ret = initMessages();
				// History is saved only after a successful submission marked as handwriting.
				// recordNo must be set first because SAVEHISTORY reads it, and both responses end
				// up concatenated in ret.
				if (isSuccessAndSetErrorCode(ret)&&isHandwriting) {
					RevisionConstants.recordNo="手写签名";
					ret=ret+saveHistory();
				}
			} catch (Exception e) {
				ret = "error:"+e.toString();
				Log.e("iAppRevision", "updateRevisionByView:" + e.toString());
			}
		} else {
			ERROR_CODE = 2;
			updateMessageMap(ERROR_CODE,userName+"区域，"+getMessageByCode(ERROR_CODE));
			ret = "error:current user can not "+userName;
		}
		if(ret.contains("ConnectException")){
			ERROR_CODE = 3;
		}
		return ret;
		
	}

	/**
	 * Rebuilds the whole record text from the loaded Properties plus this signer's entries.
	 * Properties.load reads ISO8859-1, so stored GBK text is recovered by taking its ISO8859-1
	 * bytes and decoding them as GBK. If UserList or UserCount is missing, the resulting exception
	 * makes the method return "".
	 */
	private String buildRevisionContent(String fieldName,
			Properties properties, byte[] imageBytes, String currentPosition,boolean isOldUser) {
		RevisionRequestTask requestTask=new RevisionRequestTask();
		try{
			String value="";
			String oldUserList=new String(properties.getProperty("UserList").getBytes("ISO8859-1"),"GBK");
			String oldPosition = properties.getProperty("AllPosition");
			String newPosition = webRevisionInnerUtil.mergePosition(oldPosition, currentPosition);
			String imageValue= Base64Codec.encodeWithAlphabet(imageBytes, "ISO8859-1", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
			//老用户
			if(isOldUser){
				// Stored keys are in raw ISO8859-1 form, so the field name is converted from GBK
				// to that form to find its existing Position entry.
				String oldUser = new String(fieldName.getBytes("gbk"),"ISO8859-1");
				String oldImagePosition = properties.getProperty(oldUser+"Position");
				String newImagePosition = webRevisionInnerUtil.mergePosition(oldImagePosition, currentPosition);
				// AllPosition is updated in the Properties before the copy loop, so the merged
				// value is what gets copied out.
				properties.setProperty("AllPosition", newPosition);
				//手动拼接
				//用户位置
				value += fieldName + "Position=" + newImagePosition + "\r\n";
				value += fieldName + "Modified=-1\r\n";
				//是否有CA
				value += fieldName + "HasCASign=0\r\n";
				value += fieldName + "=" + imageValue + "\r\n";
				value += fieldName + "Phone=1\r\n";
				// This signer's new entries are written first, then every other property is
				// copied. The filter is a substring test, so any key containing fieldName anywhere
				// is left out.
				Set<Entry<Object, Object>> set = properties.entrySet();
				for (Entry<Object, Object> entry : set) {
					Object key = entry.getKey();
					Object val = entry.getValue();
					String keyString = new String(((String)key).
							getBytes("ISO8859-1"),"gbk");
					String valString = new String(((String)val).
							getBytes("ISO8859-1"),"gbk");
					if(!keyString.contains(fieldName)){
						value += keyString + "=" + valString + "\r\n";
					}
				}
				return Base64Codec.encodeWithAlphabet(value.getBytes("gbk"), "gbk", requestTask.alphabet);
			}
			else{
				// The user count goes up by one, for example UserCount=2 becomes 3. A missing or
				// non-numeric value throws here and the method returns "".
				properties.setProperty("UserCount", String.valueOf((Integer.parseInt(properties.getProperty("UserCount"))+1)));
				properties.setProperty("AllPosition", newPosition);
				Set<Entry<Object, Object>> set = properties.entrySet();
				for (Entry<Object, Object> entry : set) {
					Object key = entry.getKey();
					Object val = entry.getValue();
					// UserList is skipped in the copy because it is rewritten below with the new
					// name appended, for example "A,B," becomes "A,B,C,". oldUserList was already
					// decoded to GBK before this loop.
					if(!((String)key).equalsIgnoreCase("UserList"))
					{
						String keyString = new String(((String)key).getBytes("ISO8859-1"),"gbk");
						String valString = new String(((String)val).getBytes("ISO8859-1"),"gbk");
						value += keyString + "=" + valString + "\r\n";
					}	
				}
				oldUserList += fieldName + ",";
				value += "UserList=" + oldUserList + "\r\n";
				value += fieldName + "Position=" + currentPosition + "\r\n";
				value += fieldName + "Modified=-1" + "\r\n";
				value += fieldName + "HasCASign=0" + "\r\n";
				value += fieldName + "Phone=1" + "\r\n";
				value += fieldName + "=" + imageValue + "\r\n";
				// The text is GBK-encoded and encoded again with the task's alphabet to form the
				// content string that is submitted.
				return Base64Codec.encodeWithAlphabet(value.getBytes("gbk"), "gbk", requestTask.alphabet);
			}
		}catch(Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
			return "";
	}

	/**
	 * 生成新的签章记录内容
	 * @param sealName 印章名称
	 * @param imageBytes 图片数据
	 * @param currentPosition 图片位置
	 * @return 编码后的记录内容，编码失败时返回空字串
	 */
	private String buildNewRevisionFile(String sealName, byte[] imageBytes,
			String currentPosition) {
		RevisionRequestTask requestTask=new RevisionRequestTask();
		// Builds a record for a first signer: UserCount=1, AllPosition equal to this signer's
		// Position, and a UserList holding only this name with a trailing comma.
		String value="";
		String authorName="";
		String imageValue= Base64Codec.encodeWithAlphabet(imageBytes, "ISO8859-1", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
		value += "UserCount=1" + "\r\n";
		String oldPosition = currentPosition;
		value += "AllPosition=" + oldPosition + "\r\n";
		value += "UserList=" + sealName + "," + "\r\n";
		value += "Version=6.0.0.96\r\n";
		value += sealName + "Position=" + currentPosition + "\r\n";// 图案位置


		value += sealName + "Modified=-1" + "\r\n";

		// 是否有CA加密
		value += sealName + "HasCASign=0\r\n";

		value += sealName + "Phone=1\r\n";
		//签章数据
		value += sealName + "=" + imageValue + "\r\n";
		try {
			// If GBK is unsupported the content is "", which signRevisionForEntity rejects.
			// saveRevisionByView performs no such check.
			authorName = Base64Codec.encodeWithAlphabet(value.getBytes("gbk"), "gbk",requestTask.alphabet);

		} catch (UnsupportedEncodingException e) {
			authorName = "";
			Log.e("iAppRevision", "saveRevision(...):" + e.toString());
		}
		return authorName;
	}


	private String saveRevisionByView(final String authorName,
			final byte[] imageBytes,final String sealName,
			final String documentName,final boolean isHandwriting) {
		// The request parameters are published to RevisionConstants before initMessages, which
		// reads them.
		RevisionConstants.sealName = sealName;
		RevisionConstants.documentName = documentName;
		RevisionConstants.authorName = authorName;
		RevisionConstants.imageBytes = imageBytes;
		String ret="";
		try {
			ret = initMessages();
			if (isSuccessAndSetErrorCode(ret)&&isHandwriting) {
				RevisionConstants.recordNo="手写签名";
				ret=ret+saveHistory();
			}
		} catch (Exception e) {
			// Errors come back as plain exception text without the "error:" prefix;
			// saveBitmapRevision relies on that text to detect ConnectException.
			ret = e.toString();
			Log.e("iAppRevision", "saveRevisionByView error:" + e.toString());
		}
		return ret;
	}

	private Map<String,FieldEntity> loadFieldEntities(String recordId,String userName,String signatureResult){
		Map<String,FieldEntity> fieldEntities = new HashMap<String, FieldEntity>();
		List<String> list = webRevisionInnerUtil.splitIntoGroups(signatureResult, 2, "\r\n");
		for (int i = 0; i < list.size(); i++) {
			String temp2 = list.get(i);
			// Each entry is split on commas: the first part is the field id and the second is sent
			// as reviewerName. Missing parts become "".
			String[] record_doc=temp2.split(",");
			String docid="";
			if(record_doc.length>0){
				docid=record_doc[0];
			}
			String backup="";
			if(record_doc.length>1){
				backup=record_doc[1];
			}
			// These statics are set per field before each LOADSIGNATURE request, since the request
			// reads them rather than taking arguments.
			RevisionConstants.revisionTime = recordId;
			RevisionConstants.sealName = docid;
			RevisionConstants.reviewerName = backup;
			String docRevisonData="";
			try {
				RevisionRequestTask task=new RevisionRequestTask();
				docRevisonData =task.request(task, "LOADSIGNATURE");
			} catch (Exception e) {
				docRevisonData="";
				Log.e("iAppRevision", "loadSignature():" + e.toString());
			}
			if(iAppRevision.isDebug)Log.d("iAppRevision", "docRevisonData = " + docRevisonData);
			boolean isSuccess= isSuccessAndSetErrorCode(docRevisonData);
			// A field whose load fails is left out of the map and records code 5 with a timeout
			// message, so the map may hold fewer fields than were listed.
			if(isSuccess){
				FieldEntity fileEntity = parseFieldEntity(docid, docRevisonData, userName);
				fieldEntities.put(docid, fileEntity);
			}else{
				if(iAppRevision.isDebug)Log.e("iAppRevision", docid + "区域数据请求超时");
				updateMessageMap(5,docid+"区域数据请求超时");
				ERROR_CODE = 5;
			}
		}
		return fieldEntities;
		
		
	}
	
	private void setRevisionState(String pageId,String signatureUser, byte[] imageBytes,
			String userName, boolean isHandwriting,FieldEntity fieldEntity, String recordId, String documentId) {
		this.pageId = pageId;
		this.signatureUser = signatureUser;
		this.imageBytes = imageBytes;
		this.userName = userName;
		this.hasHandwriting = isHandwriting;
		this.fieldEntity = fieldEntity;
		this.documentId=documentId;
		this.recordId=recordId;
	}
	
	/**
	 * 合并原历史bitmap以及新的bitmap内容
	 */
	private byte[] composeFieldImage(FieldEntity mFielEntity,Bitmap mBitmap){
		// The field's existing bitmap and the new one are joined by spliceBitmap, and the result
		// is re-encoded as PNG for submission.
		Bitmap fieldBitmap = mFielEntity.getFieldBitmap();
		Bitmap newBitmap = iAppRevisionUtil.spliceBitmap(fieldBitmap, mBitmap, true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		newBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}
	
	
	private FieldEntity parseFieldEntity(String docid,String docRevisonData,String userName){
		String value = docRevisonData;
		// Decodes the server reply with the standard Base64 alphabet, including padding, back into
		// the key=value text.
		byte[] decodeValue = Base64Codec.decodeWithAlphabet(value, "GBK", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
		Log.d("iAppRevision", "value = " + new String(decodeValue));
		ByteArrayInputStream is = new ByteArrayInputStream(decodeValue);
		Properties pro = null;
		try {
			pro = new Properties();
			pro.load(is);
		} catch (IOException e) {
			Log.e("iAppRevision", "Properties load error:" + e.toString());
		}
		List<RevisionEntity> list = null;
		String user = "";
		boolean isNewUser=true;
		if (pro == null) {
		} else {
			// With no UserList the entity gets a null revision list and isNewUser stays true, so
			// the current user counts as new.
			user = pro.getProperty("UserList");
			if (TextUtils.isEmpty(user)) {
			} else {
				list = new ArrayList<RevisionEntity>();
				String[] users = user.split(",");
				for (int j = 0; j < users.length; j++) {
					if (!users[j].equals("")) {
						String signerName="";
						try {
							signerName=new String(users[j].getBytes("ISO8859-1"),"gbk");
							Log.i("iAppRevision",userName+":"+"User:" + signerName);
							// isNewUser turns false only when a decoded name in UserList equals
							// userName exactly.
							if(signerName.equals(userName)){
								isNewUser=false;
							}
						} catch (UnsupportedEncodingException e1) {
							Log.e("iAppRevision",""+ e1.toString());
						}
						 
						// The raw ISO8859-1 name is used as the key because stored keys were never
						// converted. If the image cannot be decoded, BitmapFactory yields null and
						// the entity holds a null bitmap.
						value = pro.getProperty(users[j]);
						byte[] imageBytes = new RevisionRequestTask().decodeBytes(value);
						ByteArrayInputStream inputStream = new ByteArrayInputStream(imageBytes);
						Bitmap decode_bitmap = BitmapFactory.decodeStream(inputStream);
						Log.d("tbz", "decode_bitmap = " + decode_bitmap);

						list.add(new RevisionEntity(signerName,decode_bitmap));
					}
				}
			}
		}
		return new FieldEntity(docid, user, isNewUser, list, pro);
	}
	
	/**
	 * 获取服务器签名列表
	 * @return 签名数组，失败时返回null
	 */
	public String[] getSignatureList() {
		try {
			RevisionRequestTask task = new RevisionRequestTask();
			// On success the reply is split into one signature entry per CRLF-separated line; any
			// failure returns null.
			String temp = task.request(task, "SIGNATRUELIST");
			boolean isSuccess = isSuccessAndSetErrorCode(temp);
			if (isSuccess) {
				// 以"\r\n"分割
				return temp.split("\r\n");
			}
		} catch (Exception e) {
			Log.e("iAppRevision", "getSignatureList():" + e.toString());
		}
		return null;
	}
	
	/**
	 * 获取图片保存的位置
	 * @return	图片保存的位置
	 */
	public String getSignaturePath() {
		return RevisionConstants.documentType;
	}

	
	/**
	 * 解析iWebRevision数据，得到该Field的签章图片列表
	 * @param fieldName Field名称
	 * @return 签章图片列表，没有用户时返回null
	 */
	public List<RevisionEntity> loadBitmapFromiWebRevision(String fieldName, String authorName, String userName) {
		// authorName here is an encoded record string, such as the output of
		// parseBitmapToiWebRevision, which is decoded locally without a request.
		FieldEntity fieldEntity = parseFieldEntity(fieldName, authorName, userName);
		return fieldEntity.getRevisionList();
		
	}
	
	/**
	 * 使用recordId以及documentId获取一个map来加载
	 * @param documentId 文档id
	 * @param recordId 记录id
	 * @param userName 当前用户名
	 * @return 方法返回一个FieldEntity的map，以方便直接加载，请求失败时返回null
	 */
	public Map<String, FieldEntity> loadRevision(String documentId,
			String recordId, String userName) {
		// revisionTime and docId must be set before SIGNATUREINFO because the request reads them
		// from RevisionConstants.
		RevisionConstants.revisionTime = recordId;
		RevisionConstants.docId = documentId;
		String value="";
		try {
			RevisionRequestTask task=new RevisionRequestTask();
			value = task.request(task, "SIGNATUREINFO");
		} catch (Exception e) {
			value="";
			Log.e("iAppRevision", "getSignListByRecordId():" + e.toString());
		}
		if(iAppRevision.isDebug)Log.d("iAppRevision", "recordValue = " + value);
		Map<String,FieldEntity> entities = null;
		
		boolean isSuc = isSuccessAndSetErrorCode(value);
		if(isSuc){
			entities = loadFieldEntities(recordId, userName, value);
		}else{
			// On failure, code 4 is reported as 8 for this load, and the method returns null
			// instead of a map.
			if(ERROR_CODE==4){
				ERROR_CODE=8;
			}
		}
		return entities;
	}
	
	
	/**
	 * 加载所有签章列表图片
	 * @return 执行信息
	 */
	public String loadSignatureImage(String pagePosition,String docName,String pagePosition2,String pagePosition3,String imageSave) {
		// Each argument is published to the RevisionConstants field that SIGNATRUEIMAGE reads. A
		// failed request returns its exception as an "error:" string.
		RevisionConstants.imageSuffix =imageSave;
		RevisionConstants.docId=pagePosition;
		RevisionConstants.recordNo =pagePosition2;
		RevisionConstants.documentName =docName;
		RevisionConstants.fileNo =pagePosition3;
		String temp="";
		RevisionRequestTask task=new RevisionRequestTask();
		try {
			temp = task.request(task, "SIGNATRUEIMAGE");
		} catch (Exception e) {
			temp ="error:"+e.toString();
			Log.e("iAppRevision", "loadSignatureImage():" + e.toString());
		}
		return temp;
	}
	
	/**
	 * 将bitmap转换为一段String，用于在web端加载
	 * @param userName 用户名
	 * @param bitmap 需要转换的bitmap
	 * @return 返回一个String，bitmap为空时返回null
	 */
	public String parseBitmapToiWebRevision(String userName, Bitmap bitmap){
		
		String iWebRevision = null;
		if(bitmap != null){
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			byte[] imageBytes =bytes.toByteArray();
			// The position covers the whole bitmap; for example, a 200x80 bitmap gives
			// "0,200,0,80,".
			iWebRevision = buildNewRevisionFile(userName, imageBytes,
					"0," + bitmap.getWidth() + ",0," + bitmap.getHeight() + ",");
		}
		return iWebRevision;
	}
	
	@Override
	public boolean repeatSaveRevision() {
		boolean isOk = false;
		if(isSaved){
			String result = "";
			// Uses the same branch rule as saveRevision and resends the stored encoded content
			// without rebuilding it. RevisionConstants fields such as docId and revisionTime keep
			// whatever values they currently hold.
			if(fieldEntity != null && !fieldEntity.hasFieldBitmap()){
				result = signRevisionForEntity(pageId, signatureUser, imageBytes, userName, fieldEntity,
						hasHandwriting);
			}else{
				result = saveRevisionByView(signatureUser, imageBytes, userName, pageId, hasHandwriting);
			}
			isOk = isSuccessAndSetErrorCode(result);
		}
		return isOk;
	}
	@Override
	public String saveHistory(){
		String result="";
		String recordID = RevisionConstants.revisionTime;
		Log.v("iAppRevision", "save document history recordID is: "+recordID);
		// Without a record id the current time in milliseconds is used and stored back into
		// RevisionConstants, so later requests reuse it.
		if(TextUtils.isEmpty(recordID)){
			Date date = new Date();
			Long long1 = new Long(date.getTime());
			RevisionConstants.revisionTime = long1.toString();
		}
		RevisionRequestTask task = new RevisionRequestTask();
		try {
			result = task.request(task, "SAVEHISTORY");
		} catch (Exception e) {
			Log.e("iAppRevision", "saveHistory:"+e);
			// A failure is returned with a "saveHistory error:" prefix, and signRevisionForEntity
			// appends it to the save reply.
			result = "saveHistory error:"+e;
		}
		return result;
	}
	
	
	@Override
	public boolean saveRevision(String signID,Bitmap bitmap, String userName,
			String userID,FieldEntity fieldEntity,
			boolean needHistory) {
		if (!copyRightGranted) {
			ERROR_CODE = ERROR_CODE_UNAUTHORIZED;
			return false;
		}
		RevisionConstants.docId = signID;
		// isSaved is set before the attempt, so repeatSaveRevision may retry even a failed save.
		isSaved = true;
		String result = "";
		if(fieldEntity != null && !fieldEntity.hasFieldBitmap()){
			// userID becomes the signer or field name in the record, userName the seal name, and
			// needHistory the handwriting flag that triggers saveHistory.
			result = saveFieldBitmapRevision(userID, bitmap, userName,fieldEntity ,needHistory);
		}else{
			result = saveBitmapRevision(bitmap, userName, userID,needHistory);
		}
		return isSuccessAndSetErrorCode(result);
	}
	@Override
	public boolean saveRevision(String recordID,String signID, Bitmap bitmap,
			String userName, String userID,
			FieldEntity fieldEntity, boolean needHistory) {
		if (!copyRightGranted) {
			ERROR_CODE = ERROR_CODE_UNAUTHORIZED;
			return false;
		}
		RevisionConstants.docId = signID;
		// Unlike the other overload, this one also sets the record id. The other keeps the
		// previous value, and saveHistory fills in the current time if it is empty.
		RevisionConstants.revisionTime = recordID;
		String result = "";
		if(fieldEntity != null && !fieldEntity.hasFieldBitmap()){
			result = saveFieldBitmapRevision(userID, bitmap, userName,fieldEntity ,needHistory);
		}else{
			result = saveBitmapRevision(bitmap, userName, userID,needHistory);
		}
		isSaved = true;
		return isSuccessAndSetErrorCode(result);
	}
}
