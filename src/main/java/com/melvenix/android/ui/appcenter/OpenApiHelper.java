/*
 * Builds query-string fragments for group and open-id requests and keeps a list of weakly held
 * listeners. An instance initializer fills three maps before any constructor body runs, each
 * mapping keys 0 to 2 to one fixed id string. addListener and removeListener both scan the list
 * from the end, dropping references whose listener has been garbage collected. Listeners are
 * compared by identity, so the same object is never registered twice.
 */
package com.melvenix.android.ui.appcenter;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OpenApiHelper {
    private Context mContext;

    private Map<Integer, String> appIdsPrimary = new HashMap<>();
    private Map<Integer, String> appIdsSecondary = new HashMap<>();
    private Map<Integer, String> appIdsTertiary = new HashMap<>();

    {
        init();
    }

    private void init(){
        appIdsPrimary.put(0, "PRIMARY_APP_ID");
        appIdsPrimary.put(1, "PRIMARY_APP_ID");
        appIdsPrimary.put(2, "PRIMARY_APP_ID");

        appIdsSecondary.put(0, "SECONDARY_APP_ID");
        appIdsSecondary.put(1, "SECONDARY_APP_ID");
        appIdsSecondary.put(2, "SECONDARY_APP_ID");

        appIdsTertiary.put(0, "TERTIARY_APP_ID");
        appIdsTertiary.put(1, "TERTIARY_APP_ID");
        appIdsTertiary.put(2, "TERTIARY_APP_ID");
    }

    /**
     * extras[0] must be a String. Empty extras throws ArrayIndexOutOfBoundsException. For example,
     * extras "g1", groupType 2 and rowCount 10 give "groupId=g1&gType=2&gCount=10".
     */
    public String buildGroupParams(String openId, int rowCount, int groupType, Object... extras){
        return String.format("groupId=%s&gType=%d&gCount=%d", (String)extras[0], groupType, rowCount);
    }

    /**
     * For openId "abc" this returns "openId=abc&gType=1".
     */
    public String buildOpenIdParams(String openId, Object... extras){
        return String.format("openId=%s&gType=1", openId);
    }

    public interface Listener{
    }

    /**
     * Weak references keep registration from holding listeners in memory.
     */
    private ArrayList<WeakReference<Listener>> listeners = new ArrayList<>();

    public void addListener(Listener listener){
        if(listener != null){
            //manual clean
            int lastInArraySize;
            // Walking backward lets an entry be removed without shifting the indices still to be
            // visited.
            for(int i = listeners.size()-1; i >= 0; i--){
                lastInArraySize = i;
                WeakReference<Listener> interReference = listeners.get(lastInArraySize);
                Listener inter = interReference.get();
                if(inter == null){
                    listeners.remove(lastInArraySize);
                }else{
                    if(inter == listener){
                        // Returning here stops pruning, so cleared references at lower indices
                        // stay until a later scan.
                        return;
                    }
                }
            }

            listeners.add(new WeakReference<Listener>(listener));
        }
    }


    public void removeListener(Listener listener){

        int lastInArraySize;
        // Removes every entry identical to listener, together with any cleared references found
        // along the way.
        for(int i = listeners.size()-1; i >= 0; i--){
            lastInArraySize = i;
            WeakReference<Listener> interReference = listeners.get(lastInArraySize);
            Listener inter = interReference.get();
            if(inter == null){
                listeners.remove(lastInArraySize);
            }else{
                if(inter == listener){
                    listeners.remove(lastInArraySize);
                }
            }
        }
    }


    public void setContext(Context context){
        this.mContext = context;
    }
}
