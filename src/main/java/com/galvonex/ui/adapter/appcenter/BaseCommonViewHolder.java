/*
 * Base row holder that takes untyped data through convert. It forwards the data to bindData only
 * when it matches the type argument the subclass gives to this class; any other data is logged and
 * skipped.
 */
package com.galvonex.ui.adapter.appcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvonex.utils.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseCommonViewHolder<Data> extends RecyclerView.ViewHolder {

    protected BaseCommonViewHolder(View itemView) {
        super(itemView);

    }

    // Returns the data only if it is an instance of the subclass's declared type argument
    @SuppressWarnings("unchecked")
    private Data castData(Object data) {
        Data typedData = null;
        if (data != null) {
            // Reads the direct superclass of the runtime class. Only a subclass that extends this
            // class directly with a plain class argument passes; a raw subclass, or a
            // parameterized argument such as List<String>, yields null for every item.
            Type rawType = this.getClass().getGenericSuperclass();
            Type[] typeArgs;
            if (rawType instanceof ParameterizedType && (typeArgs = ((ParameterizedType) rawType).
                    getActualTypeArguments()) != null && typeArgs.length > 0
                    && typeArgs[0] instanceof Class && ((Class) typeArgs[0]).isInstance(data)) {
                typedData = (Data) data;
            }
        }
        return typedData;
    }

    public void convert(Object data, int position) {
        Data typedData = castData(data);
        if (typedData != null) {
            bindData(typedData, position);
        } else {
            Logger.warn("BaseCommonViewHolder", getClass().getSimpleName() + "  convert error!");
        }
    }

    public abstract void bindData(Data data, int position);
}
