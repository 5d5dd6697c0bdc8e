/*
 * Shows the user's system messages in a list inside a fragment whose own toolbar is hidden.
 * Loading happens only when the host calls requestData, because initData is empty; requestData
 * reuses the cached messageList when it holds items and otherwise fetches messages with type 0.
 * Tapping a row opens MessageDetailActivity; an unread row first sends a read request and, on code
 * 200, opens the detail and marks the row read locally. Both requests use the same RxJava pattern:
 * build the body and call Retrofit with the stored token on the IO scheduler, handle the reply on
 * the main thread, and track the Disposable with the base class until a reply or error arrives.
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

public class SystemMsgFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private MessageAdapter messageAdapter;
    /**
     * Cache filled from the last code-200 reply; null until then and shared by requestData and the
     * adapter.
     */
    private List<MessageGet.MessagesBean> messageList;


    /**
     * Returns a new instance carrying an empty arguments Bundle.
     */
    public static SystemMsgFragment newInstance() {
        Bundle args = new Bundle();

        SystemMsgFragment fragment = new SystemMsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int bindLayout()
    {
        return R.layout.fragment_system_msg;
    }

    /**
     * Left empty so nothing loads until requestData is called.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        recyclerView = view.findViewById(R.id.systemMsg_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // messageList is usually still null here; rows are pushed later through setNewData.
        messageAdapter = new MessageAdapter(R.layout.item_message, messageList);
        recyclerView.setAdapter(messageAdapter);
    }

    @Override
    protected void initListener() {
        recyclerView.addOnItemTouchListener(new MyItemOnClickListener());
    }

    // 已有缓存时直接显示，否则请求全部消息
    public void requestData(){
        // Example: after a fetch that returned 3 messages, a later call rebinds those 3 without a
        // request; if the cache is null or empty, a new fetch with type 0 is made instead.
        if(messageList != null && messageList.size() > 0) {
            messageAdapter.setNewData(messageList);
        }else {
            getMessage(0);
        }
    }

    public void readAll(){
        // Only the adapter is asked to mark rows read; no server request is sent from here.
        messageAdapter.readAllMsg();
    }


    /**
     * 按消息类型type请求用户的消息
     */
    private void getMessage(final int type) {
        // Shows the progress dialog, sends the phone number as user_id together with the given
        // message type, and on code 200 stores and displays the result.
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<MessageGetInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<MessageGetInfo> emitter) throws Exception {
                MessageGetInfo messageGetInfo = new MessageGetInfo();
                MessageGetInfo.DataBean dataBean = new MessageGetInfo.DataBean();
                // The body is built on the IO thread, and getContext() is dereferenced there, so
                // the fragment must still be attached when the subscription runs.
                dataBean.setUser_id(((BaseApplication)getContext().getApplicationContext()).getPhone());
                dataBean.setMessage_type(type);
                messageGetInfo.setData(dataBean);
                emitter.onNext(messageGetInfo);
            }
        }).flatMap(new Function<MessageGetInfo, ObservableSource<MessageGet>>() {
            @Override
            public ObservableSource<MessageGet> apply(@NonNull MessageGetInfo messageGetInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).getMessage(((BaseApplication)getContext().getApplicationContext()).getToken(),messageGetInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MessageGet>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull MessageGet messageGet) {
                removeDisposable(disposable);
                if(messageGet != null) {
                    if (messageGet.getCode() == 200) {
                        // The cache is replaced on every code-200 reply, but the adapter only
                        // receives it when it holds at least one message, so an empty reply leaves
                        // the rows already on screen.
                        messageList = messageGet.getMessages();
                        if(messageList.size()>0){
                            messageAdapter.setNewData(messageList);
                        }
                    }else if(messageGet.getCode() == 401){
                        // Code 401 goes to resetLogin; any other non-200 code shows the
                        // get_message_failed toast.
                        resetLogin(getActivity());
                    } else{
                        CommonUtil.showToast(getContext().getApplicationContext(),R.string.get_message_failed);
                    }
                }
                // The dialog is hidden here, after the reply is handled, on every onNext path
                // including a null reply.
                hideProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                hideProgressDialog();
                CommonUtil.showToast(getContext().getApplicationContext(),R.string.no_net_info);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Opens the detail for the row at position, sending a read request first only when the
     * adapter's item is still unread; id identifies the message on the server and type is passed
     * through as the messageType extra.
     */
    private void readMessage(final String id, final String type, final int position){
        // An item already marked read skips the network and opens the detail straight away with
        // its title, subtitle and content.
        if(messageAdapter.getData().get(position).is_read()){
            Intent intent = new Intent(getContext(), MessageDetailActivity.class);
            intent.putExtra("messageType", type);
            intent.putExtra("title", messageAdapter.getData().get(position).getMessage_title());
            intent.putExtra("subTitle", messageAdapter.getData().get(position).getMessage_subtitle());
            intent.putExtra("content", messageAdapter.getData().get(position).getMessage_content());
            startActivity(intent);
        }else{
            showProgressDialog();
            Observable.create(new ObservableOnSubscribe<MessageReadInfo>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<MessageReadInfo> emitter) throws Exception {
                    MessageReadInfo messageReadInfo = new MessageReadInfo();
                    MessageReadInfo.DataBean dataBean = new MessageReadInfo.DataBean();
                    dataBean.setMessage_id(id);
                    dataBean.setUser_id(((BaseApplication)getContext().getApplicationContext()).getPhone());
                    // The read flag is sent as the string "true".
                    dataBean.setIs_read("true");
                    messageReadInfo.setData(dataBean);
                    emitter.onNext(messageReadInfo);
                }
            }).flatMap(new Function<MessageReadInfo, ObservableSource<MessageRead>>() {
                @Override
                public ObservableSource<MessageRead> apply(@NonNull MessageReadInfo messageReadInfo) throws Exception {
                    return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).readMessage(((BaseApplication)getContext().getApplicationContext()).getToken(),messageReadInfo);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MessageRead>() {

                private Disposable disposable;

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposable = d;
                    addDisposable(disposable);
                }

                @Override
                public void onNext(@NonNull MessageRead messageRead) {
                    removeDisposable(disposable);
                    if(messageRead != null){
                        if(messageRead.getCode() == 200){
                            Intent intent = new Intent(getContext(), MessageDetailActivity.class);
                            intent.putExtra("messageType", type);
                            intent.putExtra("title", messageAdapter.getData().get(position).getMessage_title());
                            intent.putExtra("subTitle", messageAdapter.getData().get(position).getMessage_subtitle());
                            intent.putExtra("content", messageAdapter.getData().get(position).getMessage_content());
                            startActivity(intent);
                            // After the detail is started, the row is marked read and redrawn, so
                            // the next tap on it takes the local path with no request.
                            messageAdapter.getData().get(position).setIs_read(true);
                            messageAdapter.notifyItemChanged(position);
                        }else if(messageRead.getCode() == 401){
                            resetLogin(getActivity());
                        } else{
                            // Code 401 goes to resetLogin; any other non-200 code only shows a
                            // toast and leaves the row unread.
                            CommonUtil.showToast(getContext().getApplicationContext(),R.string.read_message_failed);
                        }
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    removeDisposable(disposable);
                    hideProgressDialog();
                    CommonUtil.showToast(getContext().getApplicationContext(),R.string.no_net_info);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }


    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        // The base fragment's toolbar is hidden for this list.
        getFra_toolbar().setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Turns a row tap into readMessage, passing the item's message id, the localized system_msg
     * label as the type, and the tapped position.
     */
    private class MyItemOnClickListener extends OnItemClickListener {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            MessageGet.MessagesBean messagesBean = (MessageGet.MessagesBean) adapter.getItem(position);
            readMessage(messagesBean.getMessage_id(), getResources().getText(R.string.system_msg).toString(), position);
        }
    }

}
