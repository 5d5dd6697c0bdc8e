/*
 * Connects the group screen's view to GroupModel. Each action may show a progress dialog,
 * subscribes to a model Observable and turns the response into view callbacks. A response code of
 * 200 counts as success; any other code is passed to the view along with its message, and a thrown
 * error goes to the failure callbacks. Each observer hands its Disposable to addDisposable on
 * subscribe and removes it once a result or error arrives, so the base presenter tracks only
 * requests still in flight. The token given to the constructor is reused for every request.
 */
package com.mimevel.frame;

import com.mimevel.entity.GroupCreate;
import com.mimevel.entity.GroupDelete;
import com.mimevel.entity.GroupGet;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class GroupPresenter extends GroupContract.Presenter {
    private GroupModel groupModel;
    private String token;

    /**
     * The token is fixed for the presenter's lifetime; a different token needs a new presenter.
     */
    public GroupPresenter(String token){
        this.token = token;
        groupModel = new GroupModel();
    }

    /**
     * 获取Group
     */
    @Override
    void getGroups(final String user_id, final boolean isShowDialog) {
        // When isShowDialog is false, no dialog is shown and refreshSuccess is sent after a
        // non-null response, so the same method also serves silent reloads.
        if(isShowDialog){
            getMView().showMyProgressDialog();
        }
        groupModel.getGroups(user_id, token)
                .subscribe(new Observer<GroupGet>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept in a field so that onNext and onError remove exactly the Disposable
                        // that was added here.
                        this.disposable = d;
                        addDisposable(this.disposable);
                    }

                    @Override
                    public void onNext(@NonNull GroupGet groupGet) {
                        // Removed before the response is handled, since one response is expected
                        // per request.
                        removeDisposable(disposable);
                        if(groupGet != null){
                            if(groupGet.getCode() == 200){
                                List<GroupGet.GroupsBean> groups = groupGet.getGroups();
                                // A null list and an empty list both count as no groups and go to
                                // groupEmpty rather than groupSuccess.
                                if(groups != null && groups.size() > 0){
                                    getMView().groupSuccess(groups, isShowDialog);
                                }else {
                                    getMView().groupEmpty();
                                }
                            }else {
                                // Non-200 codes bypass the list entirely; for example, a code of
                                // 401 with its message goes straight to groupOtherInfo.
                                getMView().groupOtherInfo(groupGet.getCode(), groupGet.getMsg());
                            }

                            if(!isShowDialog){
                                getMView().refreshSuccess();
                            }
                        }
                        // Runs even for a null response or when no dialog was shown, so the dialog
                        // cannot be left open after a reply.
                        getMView().hideMyProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        getMView().hideMyProgressDialog();
                        // Both the refresh failure and the load failure are signalled whatever
                        // isShowDialog was.
                        getMView().refreshFailed();
                        getMView().groupGetFailed(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 添加Group
     */
    @Override
    void addGroup(final String user_id, final String group_name) {
        getMView().showMyProgressDialog();
        groupModel.createGroup(user_id, group_name, token)
                .subscribe(new Observer<GroupCreate>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        this.disposable = d;
                        addDisposable(this.disposable);
                    }

                    @Override
                    public void onNext(@NonNull GroupCreate groupCreate) {
                        removeDisposable(disposable);
                        if(groupCreate != null){
                            // Only code 200 counts as created; the view is expected to reload the
                            // list itself.
                            if(groupCreate.getCode() == 200){
                                getMView().addGroupSuccess();
                            }else {
                                getMView().otherRequestInfo(groupCreate.getCode(), groupCreate.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        getMView().hideMyProgressDialog();
                        getMView().loadFail(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 删除Group
     */
    @Override
    void deleteGroup(final String user_id, final String group_id, final int position) {
        getMView().showMyProgressDialog();
        groupModel.deleteGroup(user_id, group_id, token)
                .subscribe(new Observer<GroupDelete>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        this.disposable = d;
                        addDisposable(this.disposable);
                    }

                    @Override
                    public void onNext(@NonNull GroupDelete groupDelete) {
                        removeDisposable(disposable);
                        if(groupDelete != null){
                            if(groupDelete.getCode() == 200){
                                // The position the caller passed in is handed back, so the view
                                // knows which row the deleted group occupied.
                                getMView().deleteGroupSuccess(position);
                            }else {
                                getMView().otherRequestInfo(groupDelete.getCode(), groupDelete.getMsg());
                            }
                        }

                        // Hidden after success, a non-200 code and a null response alike.
                        getMView().hideMyProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        getMView().hideMyProgressDialog();
                        getMView().loadFail(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void unBindView() {
        super.unBindView();
        // Dropped after super.unBindView(), so no request method may be called once the view is
        // unbound.
        this.groupModel = null;
    }
}
