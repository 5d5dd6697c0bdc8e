/*
 * Fetches a user's groups as an RxJava stream. Each subscription wraps the user id in a new
 * request body, and flatMap sends that body with the token through the shared Retrofit request
 * service. The call runs on the io scheduler, and the GroupGet response is delivered on the
 * Android main thread.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.GroupGetInfo;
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

public class GroupListModel implements BaseModel
{
    public Observable<GroupGet> getGroups(String userId , String token)
    {
        return Observable.create(new ObservableOnSubscribe<GroupGetInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<GroupGetInfo> e) throws Exception {
                // A new body is built on each subscription, holding only the user id.
                GroupGetInfo getGroup = new GroupGetInfo();
                GroupGetInfo.DataBean dataBean = new GroupGetInfo.DataBean();
                dataBean.setUser_id(userId);
                getGroup.setData(dataBean);
                // One item is emitted, so flatMap makes a single network call.
                e.onNext(getGroup);
            }
        }).flatMap(new Function<GroupGetInfo, ObservableSource<GroupGet>>() {
            @Override
            public ObservableSource<GroupGet> apply(@NonNull GroupGetInfo groupGet) throws Exception
            {
                // The token goes as its own argument, next to the body.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).getGroups(token , groupGet);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
