/*
 * Lets the user pick an area code and returns it to the calling activity. All entries are read
 * from a local database into a list, and a side letter bar jumps that list to the first entry for
 * a letter. Typing in the search field queries the database on each change and shows matches in a
 * separate ListView, or an empty view when there are none. Tapping an entry in either list returns
 * it as the "areaCode" extra with RESULT_OK and finishes the screen.
 */
package com.mimevel.frame;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mimevel.BaseActivity;
import com.mimevel.R;
import com.mimevel.adapter.AreaCodeAdapter;
import com.mimevel.adapter.ResultListAdapter;
import com.mimevel.db.DBManager;
import com.mimevel.entity.AreaCode;
import com.mimevel.view.SideLetterBar;

import java.util.List;

public class AreaCodeActivity extends BaseActivity implements View.OnClickListener  {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AreaCodeAdapter areaCodeAdapter;
    private DBManager dbManager;
    private List<AreaCode> areaCodeList;
    private LinearLayout searchEmpty;
    private ListView resultRecyclerView;
    private List<AreaCode> resultList;
    private ResultListAdapter resultAdapter;

    @Override
    protected int bindLayout() {
        return R.layout.activity_area_code;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        dbManager = new DBManager(AreaCodeActivity.this);
        // copyDBFile runs before the first query. The result of getAllCities becomes the fixed
        // backing list of the main adapter.
        dbManager.copyDBFile();
        areaCodeList = dbManager.getAllCities();
        EditText searchInput = (EditText) findViewById(view, R.id.areaCode_search);
        TextView searchView = (TextView) findViewById(view, R.id.areaCode_searchText);
        recyclerView = (RecyclerView) findViewById(view, R.id.areaCode_cuntry);
        TextView toast = (TextView) findViewById(view, R.id.areaCode_toast);
        SideLetterBar bar = (SideLetterBar) findViewById(view, R.id.areaCode_bar);
        searchEmpty = (LinearLayout) findViewById(view, R.id.search_empty_view);
        resultRecyclerView = (ListView) findViewById(view, R.id.areaCode_result);

        layoutManager = new LinearLayoutManager(AreaCodeActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        areaCodeAdapter = new AreaCodeAdapter(R.layout.item_area_code, areaCodeList);
        recyclerView.setAdapter(areaCodeAdapter);

        bar.setOverlay(toast);
        bar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // -1 means no entry starts with that letter, and the list then stays where it is.
                // Otherwise offset 0 puts the matching entry at the top.
                int pos = areaCodeAdapter.getLetterPosition(letter);
                if (pos != -1) {
                    layoutManager.scrollToPositionWithOffset(pos, 0);
                    layoutManager.setStackFromEnd(false);
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchContent = s.toString();
                // Clearing the search hides both the result list and the empty view.
                if (TextUtils.isEmpty(searchContent)) {
                    resultRecyclerView.setVisibility(View.GONE);
                    searchEmpty.setVisibility(View.GONE);
                } else {
                    resultRecyclerView.setVisibility(View.VISIBLE);
                    // The database is queried again on every text change, on the thread that
                    // delivers the TextWatcher callbacks.
                    resultList = dbManager.searchCity(searchContent);
                    // A null or empty result shows the empty view and hides the result list, whose
                    // adapter still holds its previous results.
                    if (resultList == null || resultList.size() == 0) {
                        searchEmpty.setVisibility(View.VISIBLE);
                        resultRecyclerView.setVisibility(View.GONE);
                    } else {
                        searchEmpty.setVisibility(View.GONE);
                        resultAdapter.changeData(resultList);
                    }
                }
            }
        });
        // resultList is still null here, so the result adapter starts with no data until a search
        // passes results to changeData.
        resultAdapter = new ResultListAdapter(AreaCodeActivity.this, resultList);
        resultRecyclerView.setAdapter(resultAdapter);
        resultRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped item from the result adapter, which holds the latest non-empty
                // search results.
                AreaCode result = resultAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("areaCode", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Taps on the main list are detected by this touch listener rather than by a click
        // listener set on the adapter.
        recyclerView.addOnItemTouchListener(new MyItemOnClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainToolbar_back:
                finish();
                break;
        }
    }

    /**
     * Turns a tap on the main list into the activity's result, in the same way as a tap on the
     * search results.
     */
    private class MyItemOnClickListener extends OnItemClickListener {

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            AreaCode areaCode = (AreaCode) adapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("areaCode", areaCode);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Child-view clicks get only the base class behaviour.
            super.onItemChildClick(adapter, view, position);
        }
    }

    /**
     * Only the back icon is wired up, and its click goes to onClick, which finishes the screen
     * without setting a result.
     */
    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        TextView title = (TextView) findViewById(toolbar, R.id.mainToolbar_title);
        ImageView back = (ImageView) findViewById(toolbar, R.id.mainToolbar_back);
        title.setText(R.string.select_area_code);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }

}
