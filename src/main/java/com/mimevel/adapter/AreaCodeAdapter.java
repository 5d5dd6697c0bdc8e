/*
 * Lists area codes grouped under pinyin initials and supports a letter sidebar. The constructor
 * walks the data once and records, for each initial, the index where it first differs from the row
 * above. getLetterPosition reads that map so a sidebar can jump to a letter. convert shows the
 * country and its plus-prefixed code. It shows the letter header only on rows whose initial
 * differs from the previous row's, using the same comparison as the constructor. The data needs to
 * be sorted by pinyin, because an initial that reappears later overwrites its earlier index.
 */
package com.mimevel.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.AreaCode;
import com.mimevel.utils.PinyinUtils;

import java.util.HashMap;
import java.util.List;

/**
 * describe:选取区号
 */

public class AreaCodeAdapter extends BaseQuickAdapter<AreaCode, BaseViewHolder> {

    // 字母首位的位置
    private final HashMap<String, Integer> letterIndexes;

    public AreaCodeAdapter(int layoutResId, List<AreaCode> data) {
        super(layoutResId, data);
        // The map is filled only here, so it reflects the list exactly as passed to the
        // constructor.
        letterIndexes = new HashMap<>();

        //1.计算字母的位置
        for (int position = 0; position < data.size(); position++) {
            // 如果这个条目的拼音首字符跟上个条目拼音的首字符不同
            String firstChar = PinyinUtils.getFirstLetter((data.get(position)).getPinyin());
            // The empty string makes row 0 differ from its missing predecessor, so row 0 is
            // recorded unless its own initial is empty.
            String preChar = "";
            //  判断是第一个字母还是在首位中间的字母
            if (position >= 1) {
                 preChar = PinyinUtils.getFirstLetter((data.get(position - 1)).getPinyin());
            }

            // Example: initials A, A, B produce the entries A→0 and B→2.
            if (!TextUtils.equals(firstChar, preChar)) {
                 letterIndexes.put(firstChar, position);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, AreaCode item) {
        if (item != null) {

            TextView itemLetter = helper.getView(R.id.itemArea_letter);
            TextView itemTitle = helper.getView(R.id.itemArea_title);
            TextView itemCode = helper.getView(R.id.itemArea_code);

            //2.展示名字
            itemTitle.setText(item.getCountry());

            //3.展示号码
            itemCode.setText(String.valueOf("+" + item.getCode()));

            //4.展示首字母
            // 获取当前的拼音首字母
            String currentChar = PinyinUtils.getFirstLetter(item.getPinyin());
            // 获取前一个条目的拼音首字母
            int indexInList = mData.indexOf(item);
            String preChar = "";
            //  判断是第一个字母还是在首位中间的字母
            if (indexInList >= 1) {
                preChar = PinyinUtils.getFirstLetter(mData.get(indexInList - 1).getPinyin());
            }
            // 如果首字母不同，那么进行首字母展示和首字母隐藏！
            if (!TextUtils.equals(currentChar, preChar)) {
                itemLetter.setVisibility(View.VISIBLE);
                itemLetter.setText(currentChar);
            } else {
                itemLetter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 将首字母指向特定的位置
     * @param firstChar 首字母，左侧选择栏字母之一
     * @return 该首字母下的第一个Item的位置，没有则返回-1
     */
    public int getLetterPosition(String firstChar) {
        // Example: with A→0 and B→2, the letter B gives 2 and C gives -1.
        Integer position = letterIndexes.get(firstChar);
        // 如果没有以firstChar开头的条目，直接返回-1
        // 防止崩溃
        return position == null ? -1 : position;
    }
}
