package com.galvonex.ui.presenter;

import com.pelrofen.sdk.ContactInfo;
import com.galvonex.account.login.LoginContact;
import com.melvenix.android.base.Callback;

import java.util.List;
import java.util.Map;

/**
 * The add-by-business-card screen and its presenter. The view gets the presenter through
 * Callback.onResult.
 */
public interface CardScanContract {

    interface View2 extends Callback<Object> {

        void showRecognizing();

        void showLoading();

        void hideLoading();

        void onRecognized(ContactInfo info);

        void onRecognizeFailed();

        /** The CRM types the user may file the card under. */
        void showAuthorizedList(List<String> types);

        void onLoadAuthFailed();

        /** The card was saved as contact oId; regTipUrl/regTipTitle name a registration page, if any. */
        void onCardSaved(String oId, String regTipUrl, String regTipTitle);

        /** The company must approve first; the page to apply on, if any. */
        void onNeedApply(String regTipUrl, String regTipTitle);

        void onPermissionFailed();

        boolean isAdmin();

        /** An admin gets the customer field prefilled. */
        void setAdminState(boolean isAdmin);

        void showWarning(String error);

        /** A null or empty error shows the generic message. */
        void showError(String error);
    }

    interface Presenter {

        void loadAuthorizedIds();

        void submitCard(String inviteType, String groupId, Map<String, String> phones, List<LoginContact> remarks,
                        String crmType, String crmCompany, String cardImgPath, List<String> tags);

        /** Called when the screen goes away. */
        void destroy();
    }
}
