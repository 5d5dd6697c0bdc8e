/*
 * Wraps three group requests for a remote API (create, list, delete) as RxJava Observables. Each
 * method builds a request body inside Observable.create, emits it once, and flatMaps it into the
 * matching RequestApi call made through the shared RetrofitManager instance, with the token passed
 * separately from the body. subscribeOn(Schedulers.io()) runs both the body building and the
 * network call on an IO thread. observeOn(AndroidSchedulers.mainThread()) delivers the results on
 * the Android main thread, so observers can update views directly. Nothing is sent until a caller
 * subscribes.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.GroupCreateInfo;
import com.mimevel.apiInfo.GroupDeleteInfo;
import com.mimevel.apiInfo.GroupGetInfo;
import com.mimevel.entity.GroupCreate;
import com.mimevel.entity.GroupDelete;
import com.mimevel.entity.GroupGet;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds no state, so every call returns a fresh Observable, and one instance can serve any number
 * of requests.
 */
public class GroupModel implements BaseModel {

    /**
     * 创建Group
     */
    public Observable<GroupCreate> createGroup(final String user_id, final String group_name, final String token){
        // The body is built inside subscribe rather than up front, so it is created per
        // subscription, on the IO thread chosen by subscribeOn below.
        return Observable.create(new ObservableOnSubscribe<GroupCreateInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<GroupCreateInfo> e) throws Exception {
                GroupCreateInfo creatInfo = new GroupCreateInfo();
                GroupCreateInfo.DataBean data = new GroupCreateInfo.DataBean();
                GroupCreateInfo.DataBean.GroupBean group = new GroupCreateInfo.DataBean.GroupBean();
                // A new group starts with an empty device list string and sort value 0; only the
                // name and the owning user id come from the caller.
                group.setGroup_devices("");
                group.setGroup_name(group_name);
                group.setGroup_sort(0);
                data.setGroup(group);
                data.setUser_id(user_id);
                creatInfo.setData(data);

                e.onNext(creatInfo);
            }
        }).flatMap(new Function<GroupCreateInfo, ObservableSource<GroupCreate>>() {
            @Override
            public ObservableSource<GroupCreate> apply(@NonNull GroupCreateInfo groupCreateInfo) throws Exception {
                // The Retrofit service is obtained for each emission, and its Observable replaces
                // the body in the stream, so subscribers see only the parsed GroupCreate response.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                        .createGroup(token, groupCreateInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取Group
     */
    public Observable<GroupGet> getGroups(final String user_id, final String token){
        return Observable.create(new ObservableOnSubscribe<GroupGetInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<GroupGetInfo> e) throws Exception {
                GroupGetInfo getInfo = new GroupGetInfo();
                GroupGetInfo.DataBean data = new GroupGetInfo.DataBean();
                // The list request carries only the user id; the token travels as a separate
                // argument to the API call.
                data.setUser_id(user_id);
                getInfo.setData(data);

                e.onNext(getInfo);
            }
        }).flatMap(new Function<GroupGetInfo, ObservableSource<GroupGet>>() {
            @Override
            public ObservableSource<GroupGet> apply(@NonNull GroupGetInfo groupGetInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                        .getGroups(token, groupGetInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除Group
     */
    public Observable<GroupDelete> deleteGroup(final String user_id, final String group_id, final String token){
        return Observable.create(new ObservableOnSubscribe<GroupDeleteInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<GroupDeleteInfo> e) throws Exception {
                GroupDeleteInfo deleteInfo = new GroupDeleteInfo();
                GroupDeleteInfo.DataBean data = new GroupDeleteInfo.DataBean();
                data.setUser_id(user_id);
                // Both ids go in the body, so the server is told which group to delete and whose
                // it is.
                data.setGroup_id(group_id);
                deleteInfo.setData(data);

                e.onNext(deleteInfo);
            }
        }).flatMap(new Function<GroupDeleteInfo, ObservableSource<GroupDelete>>() {
            @Override
            public ObservableSource<GroupDelete> apply(@NonNull GroupDeleteInfo groupDeleteInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                        .deleteGroup(token, groupDeleteInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
