package com.galvonex.ui.presenter;

import android.content.Context;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.account.login.LoginContact;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.CrmTypeRequest;
import com.galvonex.request.InviteByCardRequest;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Saves a recognised business card as an external contact (InviteByCardRequest) and loads the CRM
 * types the user may choose (CrmTypeRequest). Error 1000 of the save is the company's permission
 * control, 1001 means the invitation needs approval first.
 */
public class CardScanPresenter implements CardScanContract.Presenter {

    private final Context context;
    private final CardScanContract.View2 view;

    public CardScanPresenter(Context context, CardScanContract.View2 view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadAuthorizedIds() {
        CrmTypeRequest request = new CrmTypeRequest(new NetworkResponse2.RequestCallback<List<String>>() {
            @Override
            protected void onSuccess(List<String> data) {
                view.showAuthorizedList(data);
            }

            @Override
            protected void onError(NetworkException error) {
                view.onLoadAuthFailed();
            }
        });
        request.setEid(CurrentUser.get().open_eid);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * The tags are kept by the screen; the request carries phones, remarks and the CRM fields. The
     * card picture goes as picId only when it is not a local file path.
     */
    @Override
    public void submitCard(String inviteType, String groupId, Map<String, String> phones, List<LoginContact> remarks,
                           String crmType, String crmCompany, String cardImgPath, List<String> tags) {
        view.showLoading();
        InviteByCardRequest request = new InviteByCardRequest(new NetworkResponse2.RequestCallback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject result) {
                view.hideLoading();
                if (result == null) {
                    view.onCardSaved(null, null, null);
                    return;
                }
                JSONObject data = result.optJSONObject("data");
                String regTipUrl = data != null ? data.optString("regTipUrl") : null;
                String regTipTitle = data != null ? data.optString("regTipTitle") : null;
                int errorCode = result.optInt("errorCode");
                if (result.optBoolean("success")) {
                    view.onCardSaved(data != null ? data.optString("oId") : null, regTipUrl, regTipTitle);
                } else if (errorCode == 1000) {
                    view.onPermissionFailed();
                } else if (errorCode == 1001) {
                    view.onNeedApply(regTipUrl, regTipTitle);
                } else {
                    view.onCardSaved(null, null, null);
                }
            }

            @Override
            protected void onError(NetworkException error) {
                view.hideLoading();
                view.onCardSaved(null, null, null);
            }
        });
        String picId = cardImgPath != null && cardImgPath.startsWith("/") ? null : cardImgPath;
        request.setParams(inviteType, groupId, phones, remarks, crmType, crmCompany, picId);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * The requests hold no resources of the screen beyond their callbacks, so nothing is released.
     */
    @Override
    public void destroy() {
    }
}
