/*
 * A routing target, chosen by RouteBuilder through matches and then called through route.
 */
package com.galvonex.framework.router;

import android.content.Context;
import android.os.Bundle;

public interface RouteProvider {

   void route(Context context, String url, int flags, Bundle bundle,String key);

   boolean matches(String url);

}
