/*
 * Loads one Person by id through RequestManager and reports it to a PersonDetailCallback. run
 * first looks the id up in the local PersonDataHelper store. Only on a miss does it query the
 * public-accounts endpoint, saving the first returned person locally. run leaves its result in
 * personDetail, which success passes on, while fail passes null.
 */
package com.galvonex.contact.helper;

import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.RequestManager.RequestCallback;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountsInfoRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountsInfoResponse;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;

import org.json.JSONArray;

/**
 * 用于加载人员详情的工具类
 */
public class PersonDetailLoader {
	
	public interface PersonDetailCallback{
		/**
		 * 
		 * @param person  加载成功返回person的对象，加载失败返回null
		 */
		public void onResult(Person person);
	}
	

	public void loadPersonDetail(final String personId,final PersonDetailCallback callback){
		RequestManager.request(null,new RequestCallback<Object>(){
			Person personDetail;

			@Override
			public void fail(Object data, AbsException exception) {
				callback.onResult(null);
			}

			@Override
			public void run(Object data) throws AbsException {
				personDetail = PersonDataHelper.getInstance().getByPersonId(personId);
				if(personDetail != null) return;
				PublicAccountsInfoRequest request = new PublicAccountsInfoRequest();
				JSONArray array = new JSONArray();
				array.put(personId);
				// publicIds holds a one-element JSON array, e.g. ["p1"] for id p1.
				request.publicIds = array.toString();
				PublicAccountsInfoResponse response = new PublicAccountsInfoResponse();
				NetworkSender.send(request, response);
				// On a failed response personDetail stays null, so success reports null.
				if(response == null || !response.isSuccess()) return;
				Person mPerson = response.persons.get(0);
				PersonDataHelper.getInstance().saveOne(mPerson);
				personDetail = mPerson;
			}

			@Override
			public void success(Object data) {
				if(personDetail != null){
					callback.onResult(personDetail);
				}else{
					callback.onResult(null);
				}
			}
			
		});
	}
}
