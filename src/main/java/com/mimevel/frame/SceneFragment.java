/*
 * Shows the user's scenes: four fixed system scenes as tiles and the custom scenes in a
 * pull-to-refresh list, with actions to run, edit, delete and add them. getScene loads both lists
 * from the server through an RxJava chain. The request is built and sent on the io scheduler, and
 * the result is handled on the main thread, where it fills sysScenes and customeScenes and
 * switches between the list and the empty layout. Execute and delete calls follow the same chain
 * and report by toast. EventBus events from the add, modify and configure screens reload or patch
 * the local data; registration happens in findView and ends in onDestroy.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.GetSceneAdapter;
import com.mimevel.apiInfo.SceneDeleteInfo;
import com.mimevel.apiInfo.SceneExecuteInfo;
import com.mimevel.apiInfo.SceneGetInfo;
import com.mimevel.entity.MySceneBean;
import com.mimevel.entity.RecSceneModel;
import com.mimevel.entity.SceneDelete;
import com.mimevel.entity.SceneExecute;
import com.mimevel.entity.SceneGet;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.StatusBarUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneFragment extends BaseFragmentIml implements View.OnClickListener {

    /**
     * Tiles whose selected state only mirrors edit mode; their clicks go through the recScene
     * layouts.
     */
    private ImageView scene1, scene2, scene3, scene4;
    private TextView editText, addScene;
    private RecyclerView recyclerView;
    /**
     * System scenes from the last successful load, indexed by tile position 0 to 3; null until the
     * first response with code 200.
     */
    private List<MySceneBean> sysScenes;
    /**
     * Custom scenes from the last successful load; null before that. getScene checks whether it is
     * empty to choose between a progress dialog and the refresh indicator.
     */
    private List<MySceneBean> customeScenes;
    /**
     * Toggled from the toolbar; decides whether tapping a system tile opens its editor or runs and
     * configures it.
     */
    private boolean isEditState;
    private GetSceneAdapter getSceneAdapter;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout addScene_empty;
    /**
     * Built on first use by showConfigDialog and reused after that, so its listeners are attached
     * only once.
     */
    private AlertDialog showConfigDialog;
    private LinearLayout emptyLayout;
    /**
     * modifiedPosition is the adapter index of the custom scene sent to the modify screen, read
     * when the edited bean comes back over EventBus. recScenePos is the tile being configured; the
     * RecSceneModel handler ignores events while it is still -1.
     */
    private int modifiedPosition, recScenePos = -1;

    private LinearLayout recScene1, recScene2, recScene3, recScene4;


    /**
     * Creates the fragment with an empty argument Bundle; all state comes from the server in
     * initData.
     */
    public static SceneFragment newInstance() {
        Bundle bundle = new Bundle();
        SceneFragment homeFragment = new SceneFragment();
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    protected void initStateBar() {
        super.initStateBar();
        StatusBarUtil.darkMode(getActivity());
        StatusBarUtil.setPaddingSmart(getContext().getApplicationContext(), getFra_toolbar());
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Registered here and unregistered in onDestroy, so the three handEventBus methods receive
        // events for the whole life of the fragment.
        EventBus.getDefault().register(this);
        refreshLayout = view.findViewById(R.id.sceneFragment_smartRefresh);
        scene1 = view.findViewById(R.id.sceneFragment_scene1);
        scene2 = view.findViewById(R.id.sceneFragment_scene2);
        scene3 = view.findViewById(R.id.sceneFragment_scene3);
        scene4 = view.findViewById(R.id.sceneFragment_scene4);

        recScene1 = view.findViewById(R.id.sceneFragment_recScene1);
        recScene2 = view.findViewById(R.id.sceneFragment_recScene2);
        recScene3 = view.findViewById(R.id.sceneFragment_recScene3);
        recScene4 = view.findViewById(R.id.sceneFragment_recScene4);

        addScene = view.findViewById(R.id.sceneFragment_add);
        addScene_empty = view.findViewById(R.id.sceneFragment_empty_add);
        emptyLayout = view.findViewById(R.id.sceneFragment_empty);
        recyclerView = view.findViewById(R.id.sceneFragment_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // On first creation customeScenes is still null, so the adapter starts without data until
        // getScene calls setNewData.
        getSceneAdapter = new GetSceneAdapter(R.layout.item_scene_custome, customeScenes);
        recyclerView.setAdapter(getSceneAdapter);
    }

    @Override
    protected void initListener() {

        addScene.setOnClickListener(this);
        addScene_empty.setOnClickListener(this);

        getSceneAdapter.setOnMyClickListener(new GetSceneAdapter.OnMyClickListener() {
            @Override
            public void onItemChildClic(int position, View childView, MySceneBean myScene) {

                // Each row has three child views: the row itself runs the scene, one opens the
                // modify screen, and one deletes the scene.
                switch (childView.getId()) {
                    case R.id.sceneItem_item:
                        executeScene("" + myScene.getScene_id());
                        break;
                    case R.id.sceneItem_modify:
                        // Remembered so the MySceneBean event from the modify screen can replace
                        // this same row.
                        modifiedPosition = position;
                        Intent intent = new Intent(getContext(), ModifySceneActivity.class);
                        intent.putExtra("sceneData", myScene);
                        startActivity(intent);
                        break;
                    case R.id.sceneItem_delete:
                        // The position is passed along so a successful delete can remove the row
                        // locally without reloading the list.
                        deleteScene("" + myScene.getScene_id(), position);
                        break;
                }

            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull reloads everything through getScene; its observer ends the refresh
                // animation with success or failure.
                refreshLayout.setEnableRefresh(true);
                getScene();
            }
        });

        recScene1.setOnClickListener(this);
        recScene2.setOnClickListener(this);
        recScene3.setOnClickListener(this);
        recScene4.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        getScene();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainToolbar_chiildText://点击编辑
            case R.id.mainToolbar_childLock:
                //点击编辑
                isEditState = !isEditState;
                if (isEditState) {
                    editText.setText(R.string.complete);
                } else {
                    editText.setText(R.string.edit);
                }

                scene1.setSelected(isEditState);
                scene2.setSelected(isEditState);
                scene3.setSelected(isEditState);
                scene4.setSelected(isEditState);

                break;

            case R.id.sceneFragment_add:
            case R.id.sceneFragment_empty_add://点击顶部的添加
                // The new scene appears once the add screen posts "addSceneSuccess", which makes
                // handEventBus reload the list.
                startActivity(new Intent(getContext(), AddSceneActivity.class));
                break;

            case R.id.sceneFragment_recScene1://点击场景1
                // The four tiles map to indices 0 to 3 of sysScenes.
                handRecScene(0);
                break;
            case R.id.sceneFragment_recScene2://点击场景2
                handRecScene(1);
                break;
            case R.id.sceneFragment_recScene3://点击场景3
                handRecScene(2);
                break;
            case R.id.sceneFragment_recScene4://点击场景4
                handRecScene(3);
                break;

            case R.id.dialogScene_cancel:
                //取消编辑
                if (showConfigDialog != null) {
                    showConfigDialog.dismiss();
                }
                break;
        }
    }

    /**
     * 处理点击4个系统场景
     *
     * @param position 位置
     */
    private void handRecScene(int position) {
        if (isEditState) {
            Intent intent = new Intent(getContext(), ModifyRecSceneActivity.class);
            // If the scenes have not loaded yet, the editor still opens, but without sceneData.
            if (sysScenes != null && sysScenes.size() > 0) {
                intent.putExtra("sceneData", sysScenes.get(position));
            }
            // Set before leaving so the RecSceneModel event coming back updates this tile.
            recScenePos = position;
            startActivity(intent);
        } else {
            // Before a successful load, a tap outside edit mode does nothing.
            if (sysScenes != null && sysScenes.size() > 0) {
                if (sysScenes.get(position).getScene_content() != null && sysScenes.get(position).getScene_content().size() > 0) {
                    //执行场景
                    executeScene("" + sysScenes.get(position).getScene_id());
                } else {
                    //先进行配置
                    recScenePos = position;
                    // recScenePos was set just above because the dialog's config button reads that
                    // field, not this argument.
                    showConfigDialog(position);
                }
            }
        }
    }

    /**
     * 删除场景
     *
     * @param sceneId  场景ID
     * @param position 位置
     */
    private void deleteScene(String sceneId, int position) {

        showProgressDialog();

        Observable.create(new ObservableOnSubscribe<SceneDeleteInfo>() {
            @Override
            public void subscribe(@android.support.annotation.NonNull ObservableEmitter<SceneDeleteInfo> e) throws Exception {
                SceneDeleteInfo sceneDeleteInfo = new SceneDeleteInfo();
                SceneDeleteInfo.DataBean dataBean = new SceneDeleteInfo.DataBean();
                dataBean.setUser_id(((BaseApplication) getContext().getApplicationContext()).getPhone());
                dataBean.setScene_id(sceneId);
                sceneDeleteInfo.setData(dataBean);
                e.onNext(sceneDeleteInfo);
            }
        }).flatMap(new Function<SceneDeleteInfo, ObservableSource<SceneDelete>>() {
            @Override
            public ObservableSource<SceneDelete> apply(@android.support.annotation.NonNull SceneDeleteInfo sceneDeleteInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).deleteScene(((BaseApplication) getContext().getApplicationContext()).getToken(), sceneDeleteInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SceneDelete>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@android.support.annotation.NonNull Disposable d) {
                        this.disposable = d;
                        // Hands the subscription to addDisposable; each callback that ends the
                        // request removes it again.
                        addDisposable(this.disposable);
                    }

                    @Override
                    public void onNext(@android.support.annotation.NonNull SceneDelete sceneDelete) {

                        // One response ends the request, so the subscription is released before
                        // the result is handled.
                        removeDisposable(disposable);

                        if (sceneDelete != null) {
                            int errorCode = sceneDelete.getCode();
                            if (errorCode == 200) {
                                //成功执行
                                getSceneAdapter.remove(position);
                                CommonUtil.showToast(getContext().getApplicationContext(), R.string.delete_scene_success);

                                // Deleting the last custom scene switches to the empty layout and
                                // hides the top add button, as an empty load in getScene does.
                                if (getSceneAdapter.getData().size() <= 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    addScene.setVisibility(View.GONE);
                                }

                            } else if (errorCode == 401){
                                // 401 means the token is no longer accepted, so the user is sent
                                // back to login.
                                resetLogin(getActivity());
                            } else{

                                CommonUtil.showToast(getContext().getApplicationContext(), R.string.delete_scene_failed);

                            }
                        }

                        // Runs for every response, including a null body, so the dialog never
                        // stays open.
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@android.support.annotation.NonNull Throwable e) {

                        // Transport or parsing failures end here; the list is left unchanged and
                        // only a no-network toast is shown.
                        removeDisposable(disposable);

                        hideProgressDialog();

                        CommonUtil.showToast(getContext().getApplicationContext(), R.string.no_net_info);

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 执行场景
     *
     * @param sceneId 场景ID
     */
    private void executeScene(String sceneId) {

        showProgressDialog();

        Observable.create(new ObservableOnSubscribe<SceneExecuteInfo>() {
            @Override
            public void subscribe(@android.support.annotation.NonNull ObservableEmitter<SceneExecuteInfo> e) throws Exception {
                SceneExecuteInfo sceneExecuteInfo = new SceneExecuteInfo();
                SceneExecuteInfo.DataBean dataBean = new SceneExecuteInfo.DataBean();
                dataBean.setUser_id(((BaseApplication) getContext().getApplicationContext()).getPhone());
                dataBean.setScene_id(sceneId);
                sceneExecuteInfo.setData(dataBean);
                e.onNext(sceneExecuteInfo);
            }
        }).flatMap(new Function<SceneExecuteInfo, ObservableSource<SceneExecute>>() {
            @Override
            public ObservableSource<SceneExecute> apply(@android.support.annotation.NonNull SceneExecuteInfo sceneExecuteInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).executeScene(((BaseApplication) getContext().getApplicationContext()).getToken(), sceneExecuteInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SceneExecute>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@android.support.annotation.NonNull Disposable d) {
                        this.disposable = d;
                        addDisposable(this.disposable);
                    }

                    @Override
                    public void onNext(@android.support.annotation.NonNull SceneExecute sceneExecute) {

                        // Released before handling, as in deleteScene.
                        removeDisposable(disposable);

                        if (sceneExecute != null) {
                            int errorCode = sceneExecute.getCode();
                            if (errorCode == 200) {
                                //成功执行
                                CommonUtil.showToast(getContext().getApplicationContext(), R.string.execute_scene_success);
                            } else if (errorCode == 401) {
                                // Expired login is handled as in the other requests.
                                resetLogin(getActivity());
                            } else {

                                CommonUtil.showToast(getContext().getApplicationContext(), R.string.execute_scene_failed);

                            }
                        }

                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@android.support.annotation.NonNull Throwable e) {

                        removeDisposable(disposable);

                        hideProgressDialog();

                        // A network failure only shows a toast; the scene is not retried.
                        CommonUtil.showToast(getContext().getApplicationContext(), R.string.no_net_info);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取场景
     */
    private void getScene() {

        //如果是自定义场景为空的话，才显示fragment页面的progressDialog，否则采用下拉刷新
        if (customeScenes == null || customeScenes.size() <= 0) {
            // With rows already on screen, a reload comes from the pull gesture, whose own
            // indicator shows progress.
            showProgressDialog();
        }

        Observable.create(new ObservableOnSubscribe<SceneGetInfo>() {
            @Override
            public void subscribe(@android.support.annotation.NonNull ObservableEmitter<SceneGetInfo> e) throws Exception {
                SceneGetInfo sceneGetInfo = new SceneGetInfo();
                SceneGetInfo.DataBean dataBean = new SceneGetInfo.DataBean();
                dataBean.setUser_id(((BaseApplication) getContext().getApplicationContext()).getPhone());
                sceneGetInfo.setData(dataBean);
                e.onNext(sceneGetInfo);
            }
        }).flatMap(new Function<SceneGetInfo, ObservableSource<SceneGet>>() {
            @Override
            public ObservableSource<SceneGet> apply(@android.support.annotation.NonNull SceneGetInfo sceneGetInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).getScene(((BaseApplication) getContext().getApplicationContext()).getToken(), sceneGetInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SceneGet>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@android.support.annotation.NonNull Disposable d) {
                        this.disposable = d;
                        addDisposable(this.disposable);
                    }

                    @Override
                    public void onNext(@android.support.annotation.NonNull SceneGet sceneGet) {

                        removeDisposable(disposable);

                        if (sceneGet != null) {
                            int errorCode = sceneGet.getCode();
                            switch (errorCode) {
                                case 200:
                                    //执行成功
                                    SceneGet.ScenesBean scenesBean = sceneGet.getScenes();
                                    // A 200 response without a scenes body leaves both lists and
                                    // the views as they were.
                                    if (scenesBean != null) {
                                        sysScenes = scenesBean.getSys_scenes();
                                        customeScenes = scenesBean.getCustom_scenes();
                                        if (customeScenes != null && customeScenes.size() > 0) {
                                            emptyLayout.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            getSceneAdapter.setNewData(customeScenes);
                                            addScene.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                            // setNewData is still called on an empty result so the
                                            // adapter follows the server and earlier rows do not
                                            // linger.
                                            getSceneAdapter.setNewData(customeScenes);
                                            addScene.setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                                case 401:
                                    //token过期
                                    if (customeScenes != null && customeScenes.size() > 0) {
                                        resetLogin(getActivity());
                                    } else {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        addScene.setVisibility(View.GONE);
                                        resetLogin(getActivity());
                                    }

                                    break;
                                default:

                                    // Errors on reload keep the current rows without a toast; only
                                    // a screen with nothing shown gets the empty state.
                                    if (customeScenes == null || customeScenes.size() <= 0) {
                                        //出错
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        addScene.setVisibility(View.GONE);
                                        CommonUtil.showToast(getContext().getApplicationContext(), R.string.no_scene);
                                    }

                                    break;
                            }
                        }

                        // Only a load started by pulling has an animation to stop; the first load
                        // uses the progress dialog instead.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh(true);
                        }

                        hideProgressDialog();

                    }

                    @Override
                    public void onError(@android.support.annotation.NonNull Throwable e) {

                        removeDisposable(disposable);

                        // On a failed pull the refresh fails and current rows stay. Otherwise the
                        // empty layout is shown so the screen is not left blank.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        hideProgressDialog();

                        CommonUtil.showToast(getContext().getApplicationContext(), R.string.no_net_info);

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 点击4个系统自带的场景图片，弹出dialog让其选择内容
     *
     * @param position 点击的第几个图片
     */
    public void showConfigDialog(int position) {

        if (showConfigDialog == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog_1);
            View view = View.inflate(getContext(), R.layout.dialog_config_scene, null);
            TextView config = view.findViewById(R.id.dialogScene_config);
            TextView cancel_edit = view.findViewById(R.id.dialogScene_cancel);

            config.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 进入配置该场景界面
                    Intent intent = new Intent(getContext(), ModifyRecSceneActivity.class);
                    // The cast selects the putExtra overload that takes a Serializable.
                    intent.putExtra("sceneData", (Serializable) sysScenes.get(recScenePos));
                    startActivity(intent);

                    if (showConfigDialog != null) {
                        showConfigDialog.dismiss();
                    }
                }
            });

            cancel_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showConfigDialog != null) {
                        showConfigDialog.dismiss();
                    }
                }
            });

            builder.setView(view);
            showConfigDialog = builder.create();
        }

        // The position argument only reaches the dialog through recScenePos, which handRecScene
        // sets before calling.
        showConfigDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(String message) {
        if ("addSceneSuccess".equals(message)) {
            getScene();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(MySceneBean mySceneBean) {

        if (mySceneBean != null) {
            getSceneAdapter.getData().remove(modifiedPosition);
            getSceneAdapter.getData().add(modifiedPosition, mySceneBean);
            getSceneAdapter.notifyDataSetChanged();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(RecSceneModel recSceneModel) {

        // Needs a non-null payload and a tile chosen earlier by handRecScene.
        if (recSceneModel != null && recSceneModel.getScenesBean() != null && recScenePos != -1) {

            if (sysScenes != null && sysScenes.size() > 0) {
                // Only the local content is patched, with no reload; the next tap on that tile
                // outside edit mode sees the content and runs the scene instead of showing the
                // config dialog.
                sysScenes.get(recScenePos).setScene_content(recSceneModel.getScenesBean());
            }
        }

    }

    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        TextView titleText = toolbar.findViewById(R.id.mainToolbar_title);
        ImageView lock = toolbar.findViewById(R.id.mainToolbar_childLock);
        editText = toolbar.findViewById(R.id.mainToolbar_chiildText);
        lock.setImageResource(R.mipmap.scene_edit);
        editText.setText(R.string.edit);
        titleText.setText(R.string.my_scene);
        titleText.setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.mainToolbar_childRoot).setVisibility(View.VISIBLE);

        lock.setOnClickListener(this);
        editText.setOnClickListener(this);
    }

    @Override
    protected int bindLayout() {
        // Inflated by the base fragment; the ids looked up in findView come from this layout.
        return R.layout.fragment_scene;
    }


    @Override
    public void onDestroy() {

        if (customeScenes != null && customeScenes.size() > 0) {
            customeScenes.clear();
        }
        customeScenes = null;

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
