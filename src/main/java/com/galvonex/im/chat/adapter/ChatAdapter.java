/*
 * Drives a RecyclerView of Message2 chat items by mapping each message's runtime class to a
 * registered ItemViewProvider through a TypeRouter, which defaults to ClassTypeRouter.
 * getItemViewType turns the router's index into a view type that also carries the message's side,
 * and providerAt decodes that value back into a provider plus a direction before a holder is
 * created or bound. Providers must be registered with registerProvider before the list is shown,
 * or findTypeIndex throws. Providers are shared across positions, so the direction the adapter
 * writes onto one is only meaningful right after providerAt returns.
 */
package com.galvonex.im.chat.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;

import java.util.List;

/**
 * 聊天列表Adapter（适配Message2）
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TypeRouter, me.drakeet.multitype.FlatTypeAdapter {

    /**
     * Backing list read by position on every count, type and bind call; the caller's list
     * reference is stored, not copied.
     */
    @NonNull
    protected List<Message2> items;

    /**
     * Passed unchanged to every provider's bindViewHolder; replaced only through setConfig.
     */
    private ChatItemCallback config = new ChatItemCallback();

    @NonNull
    protected TypeRouter typeRouter; // 类型处理

    /**
     * Gap used to fold the side into the view type: router indexes must stay below 1000 so that
     * the ranges below 0, 0 to 999, and 1000 upward never overlap.
     */
    private final int typeOffset = 1000;

    @Nullable
    private me.drakeet.multitype.FlatTypeAdapter classResolver;


    @Nullable
    protected LayoutInflater inflater;

    public MessageAdapter.MessageListener messageListener;

    public ChatAdapter(@NonNull List<Message2> items2) {
        this(items2, new ClassTypeRouter(), null);
    }


    public ChatAdapter(@NonNull List<Message2> items2, @NonNull TypeRouter typeRouter2, @Nullable me.drakeet.multitype.FlatTypeAdapter classResolver2) {
        this.items = items2;
        this.typeRouter = typeRouter2;
        // Installed as the resolver for all items: a Message2 resolves to its own runtime class
        // and to itself, anything else to null. Since items holds Message2 values, resolveClass
        // and resolveItem give the item's class and the item.
        this.classResolver = new me.drakeet.multitype.FlatTypeAdapter() {
            @NonNull
            @Override
            public Class onFlattenClass(@NonNull Object item) {
                if (item instanceof Message2) {
                    return item.getClass();
                }
                return null;
            }

            @NonNull
            @Override
            public Object onFlattenItem(@NonNull Object item) {
                if (item instanceof Message2) {
                    return item;
                }
                return null;
            }
        };

    }

    /**
     * Turns the router's -1 for an unknown class into ProviderNotFoundException, so
     * getItemViewType fails at once on an unregistered message class.
     */
    @Override
    public int findTypeIndex(@NonNull Class<?> clazz) throws me.drakeet.multitype.ProviderNotFoundException {
        int index = typeRouter.findTypeIndex(clazz);
        if (index < 0)
            throw new me.drakeet.multitype.ProviderNotFoundException(clazz);
        return index;
    }

    public void setConfig(ChatItemCallback config) {
        this.config = config;
    }

    public void setMessageListener(MessageAdapter.MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    // 存放Provider
    @Override
    public void registerProvider(@NonNull Class<?> clazz, @NonNull
            ItemViewProvider provider) {
        typeRouter.registerProvider(clazz, provider);
    }

    @NonNull
    Class resolveClass(@NonNull Object item) {
        return classResolver != null ? classResolver.onFlattenClass(item) : onFlattenClass(item);
    }

    @NonNull
    Object resolveItem(@NonNull Object item) {
        return classResolver != null ? classResolver.onFlattenItem(item) : onFlattenItem(item);
    }

    @NonNull
    @Override
    public Class onFlattenClass(@NonNull Object item) {
        return item.getClass();
    }

    @NonNull
    @Override
    public Object onFlattenItem(@NonNull Object item) {
        return item;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Encodes the side into the view type. Example: a class at router index 2 yields 2 when
     * isMiddle, -998 when shown on the left, and 1002 otherwise. isMiddle is tested first, so it
     * wins over isLeftShow.
     */
    @Override
    public int getItemViewType(int position) {
        Message2 item = this.items.get(position);
        int index = findTypeIndex(resolveClass(item));
        if (item.isMiddle) {

        } else if (item.isLeftShow()) {
            index -= typeOffset;
        } else {
            index += typeOffset;
        }
        return index;
    }

    /**
     * Reverses getItemViewType: -998 gives index 2 with direction -1, 1002 gives index 2 with
     * direction 1, and 2 gives index 2 with direction 0.
     */
    @NonNull
    @Override
    public ItemViewProvider providerAt(int index) {
        int direction;
        if (index >= typeOffset) {
            index -= typeOffset;
            direction = 1;
        } else if (index < 0) {
            index += typeOffset;
            direction = -1;
        } else {
            direction = 0;
        }

        ItemViewProvider provider = typeRouter.providerAt(index);
        // The same provider instance serves every view type that decodes to this index, so this
        // write replaces whatever direction the previous lookup left there.
        provider.direction = direction;
        return provider;
    }

    /**
     * Returns null for a negative position; a position at or past the list size goes to List.get,
     * which throws.
     */
    public Message2 getItemAt(int position) {
        return (position < 0 || items == null) ? null : items.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message2 item = items.get(position);

        // Only message types 2 and 13 are reported to the listener, and this happens before the
        // holder is bound.
        if (messageListener != null) {
            if (item.msgType == 2 ||
                    item.msgType == 13) {
                messageListener.onItemBind(item);
            }
        }

        // The view type is recomputed from the item rather than read from the holder, and
        // resolveItem hands the Message2 itself to the provider.
        ItemViewProvider provider = providerAt(getItemViewType(position));
        provider.bindViewHolder(holder, resolveItem(item), config);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the first parent's context and reused for every later holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        ItemViewProvider provider = providerAt(viewType);
        // Lets the provider reach this adapter through getAdapter; the direction passed next was
        // set by the providerAt call just above for this view type.
        provider.adapter = this;
        return provider.createViewHolder(inflater, parent, provider.direction);
    }

}
