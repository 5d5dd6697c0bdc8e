/*
 * Binds each operation log entry to a row with an optional time header, device name, content,
 * optional phone number and a clipped local time, then paints the row's circle and line in a
 * colour picked at random at each bind.
 */
package com.mimevel.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.OperateLog;
import com.mimevel.utils.DateUtils;

import java.util.List;

public class OperateLogAdapter extends BaseQuickAdapter<OperateLog.DataBean, BaseViewHolder> {


    /**
     * Parallel to colors: the same index picks a matching circle image and line colour, so both
     * arrays must keep seven entries in the same order.
     */
    private int[] images = {R.mipmap.me_mystep_green,R.mipmap.me_mystep_pink,R.mipmap.me_mystep_blue,R.mipmap.me_mystep_orange,
R.mipmap.me_mystep_yellow,R.mipmap.me_mystep_qing,R.mipmap.me_mystep_red};

    private int[] colors = {R.color.circle_green,R.color.circle_pink,R.color.circle_blue,R.color.circle_orange,R.color.circle_yellow,
            R.color.circle_qing,R.color.circle_red};

    public OperateLogAdapter(int layoutResId, List<OperateLog.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OperateLog.DataBean device_info) {

            if (device_info != null) {
                TextView operateLog_item_time = helper.getView(R.id.operateLog_item_time);
                TextView operateLog_item_title = helper.getView(R.id.operateLog_item_title);
                TextView operateLog_item_info = helper.getView(R.id.operateLog_item_info);
                TextView operateLog_item_SPTime = helper.getView(R.id.operateLog_item_SPTime);
                final TextView operateLog_item_phone = helper.getView(R.id.operateLog_item_phone);
                // TextUtils.isEmpty treats null and empty alike, so either hides the header;
                // visibility is set in both branches for recycled rows.
                if (TextUtils.isEmpty(device_info.getShowTime())) {
                    operateLog_item_time.setVisibility(View.GONE);
                } else {
                    operateLog_item_time.setVisibility(View.VISIBLE);
                    operateLog_item_time.setText(device_info.getShowTime());
                }

                operateLog_item_title.setText(device_info.getDevice_name());
                operateLog_item_info.setText(device_info.getContent());

                if (TextUtils.isEmpty(device_info.getPhone())){
                    operateLog_item_phone.setVisibility(View.GONE);
                }else {
                    operateLog_item_phone.setText(device_info.getPhone());
                    operateLog_item_phone.setVisibility(View.VISIBLE);

                }

                String localtime = DateUtils.GTMToLocal_2(device_info.getTime());

                // Keeps characters from index 10 up to but not including the last three; for a
                // 19-character string that is indices 10 to 15. A string shorter than 13
                // characters makes substring throw.
                operateLog_item_SPTime.setText(localtime.substring(10,localtime.length()-3));

                // 随机选一种颜色
                int i = (int) (Math.random()*7+0);
                helper.setBackgroundRes(R.id.operateLog_item_circle,images[i]);
                helper.setBackgroundRes(R.id.operateLog_item_lins,colors[i]);

            }

    }

}
