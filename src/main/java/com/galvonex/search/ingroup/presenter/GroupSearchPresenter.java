/*
 * Declares no methods; GroupSearchView.setPresenter accepts this type.
 */
package com.galvonex.search.ingroup.presenter;

public interface GroupSearchPresenter {

}
