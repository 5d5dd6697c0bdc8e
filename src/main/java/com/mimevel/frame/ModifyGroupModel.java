/*
 * Builds the two network requests for group editing as Observables: one fetches a user's devices
 * and one saves a group's device list. Each method wraps its request body in Observable.create, so
 * the body is built only on subscription. It then flatMaps that body into the Retrofit call,
 * passing the token as a separate argument. Work runs on the io scheduler, and results are
 * delivered on the Android main thread.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.DeviceGetInfo;
import com.mimevel.apiInfo.GroupModifyInfo;
import com.mimevel.entity.DeviceGet;
import com.mimevel.entity.GroupModify;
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

public class ModifyGroupModel implements BaseModel{

    public Observable<DeviceGet> getDevices(String user_id, String token){
        return Observable.create(new ObservableOnSubscribe<DeviceGetInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DeviceGetInfo> e) throws Exception {
                DeviceGetInfo deviceGetInfo = new DeviceGetInfo();
                DeviceGetInfo.DataBean data = new DeviceGetInfo.DataBean();
                // The user id is the only field sent to list devices.
                data.setUser_id(user_id);
                deviceGetInfo.setData(data);

                e.onNext(deviceGetInfo);
            }
        }).flatMap(new Function<DeviceGetInfo, ObservableSource<DeviceGet>>() {
            @Override
            public ObservableSource<DeviceGet> apply(@NonNull DeviceGetInfo deviceGetInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).getDevices(token, deviceGetInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<GroupModify> modifyGroup(String userId, String groupId, String groupName, String groupDevices, String token ){
        return Observable.create(new ObservableOnSubscribe<GroupModifyInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<GroupModifyInfo> e) throws Exception {
                GroupModifyInfo groupModifyInfo = new GroupModifyInfo();
                GroupModifyInfo.DataBean data = new GroupModifyInfo.DataBean();
                GroupModifyInfo.DataBean.GroupBean group = new GroupModifyInfo.DataBean.GroupBean();
                group.setGroup_id(groupId);
                group.setGroup_name(groupName);
                // The sort order is sent as 0 here, while the id, name and device list come from
                // the caller.
                group.setGroup_sort(0);
                group.setGroup_devices(groupDevices);
                data.setGroup(group);
                // user_id sits beside the group inside data, not inside the group itself.
                data.setUser_id(userId);

                groupModifyInfo.setData(data);
                e.onNext(groupModifyInfo);
            }
        }).flatMap(new Function<GroupModifyInfo, ObservableSource<GroupModify>>() {
            @Override
            public ObservableSource<GroupModify> apply(@NonNull GroupModifyInfo groupModifyInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                        .modifyGroup(token, groupModifyInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
