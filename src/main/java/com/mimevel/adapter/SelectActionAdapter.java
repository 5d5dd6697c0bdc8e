/*
 * Binds each action to a row with its name, and for the one named 控制 shows a BubbleSeekBar whose
 * drag events are passed on to a listener set through setOnProgressListener.
 */
package com.mimevel.adapter;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.GetAction;
import com.mimevel.view.BubbleSeekBar;

import java.util.List;

public class SelectActionAdapter extends BaseQuickAdapter<GetAction.DataBean, BaseViewHolder> {
    private boolean isShow;
    private OnProgressListener onProgressListener;

    public SelectActionAdapter(int layoutResId, List<GetAction.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GetAction.DataBean action_info) {
        if (action_info != null) {


            final TextView selecteAction_title = holder.getView(R.id.selecteAction_title);
            final BubbleSeekBar selecteAction_seekbar = holder.getView(R.id.selecteAction_seekbar);
            // Hidden first on every bind so a recycled row that showed the control entry does not
            // keep its seek bar.
            selecteAction_seekbar.setVisibility(View.GONE);
            selecteAction_title.setText(action_info.getExe_name());
            // Exact match on the literal name; that row's title is then replaced by a string
            // resource, overriding the name set above.
            if ("控制".equals(action_info.getExe_name())){
                selecteAction_seekbar.setVisibility(View.VISIBLE);
                selecteAction_title.setText(R.string.control_curtain);

                // Each bind of a control row installs a fresh listener; every callback checks
                // onProgressListener, so events before one is set are dropped.
                selecteAction_seekbar.setOnBubbleSeekBarChangeListener(new BubbleSeekBar.OnBubbleSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                         if (onProgressListener != null){
                             onProgressListener.onProgressChanged(seekBar, progress, fromUser);
                         }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (onProgressListener != null){
                            onProgressListener.onStartTrackingTouch(seekBar);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (onProgressListener != null){
                            onProgressListener.onStopTrackingTouch(seekBar);
                        }
                    }
                });

            }
        }
    }


    /**
     * Stores the flag and calls notifyDataSetChanged, which rebinds every visible row.
     */
    public void showExtend(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    public void setOnProgressListener(OnProgressListener onProgressListener){
        this.onProgressListener = onProgressListener;
    }

    /**
     * Mirrors SeekBar's three change callbacks, so the host receives them unchanged from the
     * control row's seek bar.
     */
    public interface OnProgressListener{
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);

    }

}
