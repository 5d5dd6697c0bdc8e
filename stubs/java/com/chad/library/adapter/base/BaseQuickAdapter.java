/*
 * Stand-in for the unserved BaseRecyclerViewAdapterHelper (BRVAH 2.x) SDK: a working
 * RecyclerView adapter that inflates one item layout, binds items through convert(), keeps an
 * optional header row, and reports item clicks and registered child clicks to the
 * listener.SimpleClickListener objects added to the RecyclerView with addOnItemTouchListener.
 * Only the members the app calls are provided.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.listener.SimpleClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** View type of the row that holds all header views. */
    public static final int HEADER_VIEW = 0x00000111;

    private static final String TAG = "BaseQuickAdapter";

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    /** The list shown; the list passed in is kept (not copied), null becomes an empty list. */
    protected List<T> mData;

    private LinearLayout mHeaderLayout;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    /** Binds one item to its row. */
    protected abstract void convert(K helper, T item);

    // ---------------------------------------------------------------- data

    public void setNewData(@Nullable List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(@NonNull T data) {
        mData.add(data);
        notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        if (newData == null) {
            return;
        }
        int start = mData.size();
        int count = newData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start + getHeaderLayoutCount(), count);
    }

    /** Removes the item at a data position (header rows not counted). */
    public void remove(int position) {
        mData.remove(position);
        int internal = position + getHeaderLayoutCount();
        notifyItemRemoved(internal);
        notifyItemRangeChanged(internal, mData.size() - position);
    }

    @NonNull
    public List<T> getData() {
        return mData;
    }

    /** Item at a data position (header rows not counted), or null when out of range. */
    @Nullable
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    // ---------------------------------------------------------------- header

    public int addHeaderView(View header) {
        return addHeaderView(header, -1);
    }

    public int addHeaderView(View header, int index) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int count = mHeaderLayout.getChildCount();
        if (index < 0 || index > count) {
            index = count;
        }
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header, index);
        if (mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
        return index;
    }

    /** 1 when at least one header view was added, else 0. */
    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        // Only the header row and data items count here; BRVAH also counts footer, empty-view and
        // load-more rows when set.
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return HEADER_VIEW;
        }
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        if (viewType == HEADER_VIEW) {
            ViewParent old = mHeaderLayout.getParent();
            if (old instanceof ViewGroup) {
                ((ViewGroup) old).removeView(mHeaderLayout);
            }
            K holder = createBaseViewHolder(mHeaderLayout);
            holder.setAdapter(this);
            return holder;
        }
        View view = mLayoutInflater.inflate(mLayoutResId, parent, false);
        final K holder = createBaseViewHolder(view);
        holder.setAdapter(this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(holder, v, false);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // Always a plain BaseViewHolder here; BRVAH creates the subclass named by K by reflection,
        // so a custom holder class needs this overridden.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == HEADER_VIEW) {
            return;
        }
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }

    // ---------------------------------------------------------------- click dispatch

    /**
     * Reports a click on a row (child == false) or on a child view registered with
     * BaseViewHolder.addOnClickListener (child == true) to every SimpleClickListener that was
     * added to the row's RecyclerView with addOnItemTouchListener. The position passed on is the
     * data position (header row not counted).
     */
    void dispatchClick(BaseViewHolder holder, View view, boolean child) {
        int layoutPosition = holder.getLayoutPosition();
        if (layoutPosition == RecyclerView.NO_POSITION) {
            layoutPosition = holder.getAdapterPosition();
        }
        if (layoutPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int position = layoutPosition - getHeaderLayoutCount();
        if (position < 0) {
            return;
        }
        RecyclerView recyclerView = findRecyclerView(holder.itemView);
        if (recyclerView == null) {
            return;
        }
        for (RecyclerView.OnItemTouchListener listener : itemTouchListeners(recyclerView)) {
            if (!(listener instanceof SimpleClickListener)) {
                continue;
            }
            SimpleClickListener clickListener = (SimpleClickListener) listener;
            if (child) {
                clickListener.onItemChildClick(this, view, position);
            } else {
                clickListener.onItemClick(this, view, position);
            }
        }
    }

    private static RecyclerView findRecyclerView(View itemView) {
        ViewParent parent = itemView.getParent();
        while (parent != null) {
            if (parent instanceof RecyclerView) {
                return (RecyclerView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    private static Field sItemTouchListenersField;

    /** The RecyclerView keeps its OnItemTouchListeners private, so they are read by reflection. */
    @SuppressWarnings("unchecked")
    private static List<RecyclerView.OnItemTouchListener> itemTouchListeners(RecyclerView rv) {
        try {
            if (sItemTouchListenersField == null) {
                Field field = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
                field.setAccessible(true);
                sItemTouchListenersField = field;
            }
            Object value = sItemTouchListenersField.get(rv);
            if (value instanceof List) {
                return new ArrayList<>((List<RecyclerView.OnItemTouchListener>) value);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read the RecyclerView's item touch listeners", e);
        }
        return Collections.emptyList();
    }
}
