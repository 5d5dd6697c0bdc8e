/*
 * Shows the user's messages of type 1 in a list and opens a detail screen when one is tapped.
 * getMessage asks the server for the list and stores the answer in messageList, then hands it to
 * messageAdapter. readMessage opens read messages at once; for unread ones it first tells the
 * server the message is read, and only after a 200 reply opens the detail and marks the row read.
 * Both requests show a progress dialog and register their subscription through addDisposable,
 * removing it again once a result or error arrives.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mimevel.BaseApplication;
import com.mimevel.BaseFragment;
import com.mimevel.R;
import com.mimevel.adapter.MessageAdapter;
import com.mimevel.apiInfo.MessageGetInfo;
import com.mimevel.apiInfo.MessageReadInfo;
import com.mimevel.entity.MessageGet;
import com.mimevel.entity.MessageRead;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;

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

import java.util.List;

/**
 * Lists the device messages and opens a message's details when it is tapped.
 */
public class DeviceMsgFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    /**
     * Set from the last reply with code 200, even when that list is null or empty; requestData
     * treats a non-empty value as a cache and skips the network.
     */
    private List<MessageGet.MessagesBean> messageList;
    public DeviceMsgFragment() {
    }

    /**
     * The arguments bundle is empty, so the fragment takes no input from its creator.
     */
    public static DeviceMsgFragment newInstance(){
        Bundle args = new Bundle();
        DeviceMsgFragment deviceMsgFragment=new DeviceMsgFragment();
        deviceMsgFragment.setArguments(args);
        return deviceMsgFragment;
    }
    @Override
    protected int bindLayout() {
        return R.layout.fragment_device_msg;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        recyclerView=view.findViewById(R.id.deviceMsg_recyclerView);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // messageList is usually still null here, so the adapter starts empty and gets its rows
        // later through setNewData.
        messageAdapter=new MessageAdapter(R.layout.item_message,messageList);
        recyclerView.setAdapter(messageAdapter);
    }

    @Override
    protected void initListener() {
        // The library's OnItemClickListener works as a RecyclerView touch listener and turns taps
        // into onSimpleItemClick calls with the adapter position.
        recyclerView.addOnItemTouchListener(new MyItemOnClickListener());
    }

    @Override
    protected void initData() {
        // Type 1 is the only message type this fragment asks for.
        getMessage(1);
    }

    /**
     * Rebinds cached rows without a request when any exist; for example, a list of 3 from an
     * earlier fetch is shown again, while a null or empty list triggers getMessage(1).
     */
    public void requestData(){
        if (messageList!=null&&messageList.size()>0){
            messageAdapter.setNewData(messageList);
        }else {
            getMessage(1);
        }
    }

    /**
     * Marking is done inside MessageAdapter only; no request is sent to the server from here.
     */
    public void readAll(){
        messageAdapter.readAllMsg();
    }
    private class MyItemOnClickListener extends OnItemClickListener{

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            MessageGet.MessagesBean messagesBean= (MessageGet.MessagesBean) adapter.getItem(position);
            // The localized device_msg text is passed as the message type, so the detail screen
            // receives a display label rather than the numeric type 1.
            readMessage(messagesBean.getMessage_id(),
                    getResources().getText(R.string.device_msg).toString(),position);

        }
    }
    /**
     * The body is built when the chain is subscribed, then flatMap swaps it for the Retrofit call
     * carrying the token; the work runs on an IO thread and the callbacks on the main thread.
     */
    private void getMessage(int messageType){
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<MessageGetInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<MessageGetInfo> emitter) throws Exception {
                MessageGetInfo messageGetInfo=new MessageGetInfo();
                MessageGetInfo.DataBean dataBean=new MessageGetInfo.DataBean();
                // The phone number stored in the application object serves as the user id.
                dataBean.setUser_id(((BaseApplication) getContext().getApplicationContext()).getPhone());
                dataBean.setMessage_type(messageType);
                messageGetInfo.setData(dataBean);
                emitter.onNext(messageGetInfo);
            }
        }).flatMap(new Function<MessageGetInfo, ObservableSource<MessageGet>>() {
            @Override
            public ObservableSource<MessageGet> apply(@NonNull MessageGetInfo messageGetInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).getMessage(((BaseApplication) getContext().getApplicationContext()).getToken(),messageGetInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<MessageGet>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable=d;
                // Registered with the fragment so the request can be tracked while it is in
                // flight.
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull MessageGet messageGet) {
                // The request has produced its result, so its subscription no longer needs
                // tracking.
                removeDisposable(disposable);
                if (messageGet!=null){
                    if (messageGet.getCode()==200) {
                        // A 200 reply replaces the cached list, but a null or empty list leaves
                        // the rows on screen unchanged; 401 sends the user to login again and any
                        // other code shows a failure toast.
                        messageList = messageGet.getMessages();
                        if (messageList != null && messageList.size() > 0) {
                            messageAdapter.setNewData(messageList);
                        }
                    }else if (messageGet.getCode()==401){
                        resetLogin(getActivity());
                    }else {
                        CommonUtil.showToast(getContext().getApplicationContext(),R.string.get_message_failed);
                    }
                }
                // The dialog is hidden for every reply, including a null one, which shows no
                // message.
                hideProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                hideProgressDialog();
                // Any failure of the chain, network or otherwise, is reported with the same
                // no-network toast.
                CommonUtil.showToast(getContext().getApplicationContext(),R.string.no_net_info);

            }

            // Nothing is left to do here, since onNext and onError already hide the dialog and
            // clean up.
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reads the row from the adapter's data at the tapped position, so that list must still match
     * what was on screen when the tap happened.
     */
    private void readMessage(String messageId,String messageType,int position){
        if (messageAdapter.getData().get(position).is_read()) {
            Intent intent=new Intent(getContext(),MessageDetailActivity.class);
            intent.putExtra("messageType",messageType);
            intent.putExtra("title",messageAdapter.getData().get(position).getMessage_title());
            intent.putExtra("subTitle",messageAdapter.getData().get(position).getMessage_subtitle());
            intent.putExtra("content",messageAdapter.getData().get(position).getMessage_content());
            startActivity(intent);
        }else {
            showProgressDialog();
            Observable.create(new ObservableOnSubscribe<MessageReadInfo>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<MessageReadInfo> emitter) throws Exception {
                    MessageReadInfo messageReadInfo = new MessageReadInfo();
                    MessageReadInfo.DataBean dataBean = new MessageReadInfo.DataBean();
                    dataBean.setUser_id(((BaseApplication) getContext().getApplicationContext()).getPhone());
                    // The read flag is sent as the string "true", not as a boolean.
                    dataBean.setIs_read("true");
                    dataBean.setMessage_id(messageId);
                    messageReadInfo.setData(dataBean);
                    emitter.onNext(messageReadInfo);
                }
            }).flatMap(new Function<MessageReadInfo, ObservableSource<MessageRead>>() {
                @Override
                public ObservableSource<MessageRead> apply(@NonNull MessageReadInfo messageReadInfo) throws Exception {
                    return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).readMessage(((BaseApplication) getContext().getApplicationContext()).getToken(),messageReadInfo);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MessageRead>() {
                        private Disposable disposable;

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposable = d;
                            addDisposable(disposable);
                        }

                        @Override
                        public void onNext(@NonNull MessageRead messageRead) {
                            removeDisposable(disposable);
                            if (messageRead != null) {
                                if (messageRead.getCode() == 200) {
                                    // The detail is opened only after the server accepts the read
                                    // mark; on 401 or another code the message stays unread and is
                                    // not shown.
                                    Intent intent=new Intent(getContext(),MessageDetailActivity.class);
                                    intent.putExtra("messageType",messageType);
                                    intent.putExtra("title",messageAdapter.getData().get(position).getMessage_title());
                                    intent.putExtra("subTitle",messageAdapter.getData().get(position).getMessage_subtitle());
                                    intent.putExtra("content",messageAdapter.getData().get(position).getMessage_content());
                                    startActivity(intent);
                                    // Setting the flag locally makes the next tap on this row open
                                    // the detail without a request, and notifyItemChanged redraws
                                    // only this one row.
                                    messageAdapter.getData().get(position).setIs_read(true);
                                    messageAdapter.notifyItemChanged(position);
                                }else if (messageRead.getCode()==401){
                                    resetLogin(getActivity());
                                } else {
                                    CommonUtil.showToast(getContext().getApplicationContext(), R.string.read_message_failed);
                                }
                            }
                            hideProgressDialog();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            removeDisposable(disposable);
                            hideProgressDialog();
                            CommonUtil.showToast(getContext().getApplicationContext(), R.string.no_net_info);

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        // The shared toolbar from the base class is hidden for this screen.
        getFra_toolbar().setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
