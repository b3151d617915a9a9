package com.galvonex.contact.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.RequestManager.RequestCallback;
import com.melvenix.android.network.exception.AbsException;

/**
 * sim卡个数获取工具类
 */
public class SimCardCounter {
	private SimCardCounter(){
		
	}
	private static SimCardCounter instance = null;
	public static SimCardCounter getInstance(){
		if(instance == null){
			synchronized (SimCardCounter.class) {
				instance = new SimCardCounter();
			}
		}
		return instance;
	}
	
	public interface SimCountCallback{
		public void onCount(int count);
	}
	
	public void countSimCards(final SimCountCallback callback){
		RequestManager.request(null,new RequestCallback<Object>(){
			int count  = 0 ;	

			@Override
			public void fail(Object data, AbsException exception) {
				if(callback != null){
					callback.onCount(0);
				}
			}

			@Override
			public void run(Object data) throws AbsException {
				Cursor cursor = null ;
				// Any exception during the query is swallowed, so success then reports whatever
				// was counted before it.
				try{
				Uri uri = Uri.parse("content://telephony/siminfo");
				ContentResolver contentResolver = MelvenixApplication.getContext().getContentResolver();
				String[] projection = { "_id", "sim_id" };
				// The selection 0=0 with no arguments matches every row.
				String where = "0=0";
				String[] selectionArgs = new String[0];
				String sortOrder = null ;
				cursor = contentResolver.query(uri, projection, where, selectionArgs, sortOrder) ;
				// A null cursor leaves count at 0; rows with a negative sim_id are not counted.
				if(cursor != null){
					while(cursor.moveToNext()){
						int sim_id = cursor.getInt(cursor.getColumnIndex("sim_id"));
						 cursor.getInt(cursor.getColumnIndex("_id"));
						 if(sim_id < 0 ){
							 continue;
						 }
						 count++;
					}
				}
				}catch (Exception e) {
				}finally{
					if(cursor != null && !cursor.isClosed()){
						cursor.close();
					}
				}
			}
			
			@Override
			public void success(Object data){
				if(callback != null){
					callback.onCount(count);
				}
			}
			
		});
	}
	

}
