/*
 * Shows area codes in a plain ListView adapter, one row per AreaCode with its country and numeric
 * code, and lets the caller swap the contents through changeData.
 */
package com.mimevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevel.R;
import com.mimevel.entity.AreaCode;

import java.util.List;

/**
 * 选中结果 ListAdapter
 */
public class ResultListAdapter extends BaseAdapter {

    /**
     * Held by reference: changeData clears and refills this same list, so the list passed to the
     * constructor changes with it.
     */
    private List<AreaCode> mCities;
    private Context mContext;

    public ResultListAdapter(Context context, List<AreaCode> cities) {
        this.mCities = cities;
        this.mContext = context;
    }

    /**
     * 改变显示的数据
     *
     * @param cities
     */
    public void changeData(List<AreaCode> cities) {
        if (mCities == null) {
            mCities = cities;
        } else {
            mCities.clear();
            mCities.addAll(cities);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows rather than failing.
        return mCities == null ? 0 : mCities.size();
    }

    @Override
    public AreaCode getItem(int position) {
        return mCities == null ? null : mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay attached to an entry across changeData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ResultViewHolder mViewHolder;
        // Inflates and caches the two TextViews only for a new row; recycled rows reuse the holder
        // stored in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_result, parent, false);
            mViewHolder = new ResultViewHolder();
            mViewHolder.name = (TextView) convertView.findViewById(R.id.itemResut_title);
            mViewHolder.code = (TextView) convertView.findViewById(R.id.itemResut_code);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ResultViewHolder) convertView.getTag();
        }

        final AreaCode mCity = mCities.get(position);
        mViewHolder.name.setText(mCity.getCountry());
        mViewHolder.code.setText(String.valueOf(mCity.getCode()));

        return convertView;
    }

    public static class ResultViewHolder {
        TextView name;
        TextView code;
    }

}
