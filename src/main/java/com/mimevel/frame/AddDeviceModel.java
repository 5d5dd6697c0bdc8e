/*
 * Builds request bodies for registering a hub-type device or a curtain and sends them through the
 * Retrofit-generated RequestApi. The server's DeviceAdd reply comes back as an Observable. Each
 * method wraps body construction in Observable.create, then flatMaps the one emitted body into the
 * matching API call together with the caller's token. Work is subscribed on the io scheduler and
 * results are observed on the Android main thread, so subscribers can update views directly.
 * Nothing is built or sent until the returned Observable is subscribed, and each subscription
 * builds a fresh body and makes a new request.
 */
package com.mimevel.frame;

import com.mimevel.apiInfo.CurtainAddInfo;
import com.mimevel.apiInfo.DeviceAddInfo;
import com.mimevel.entity.DeviceAdd;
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

public class AddDeviceModel implements BaseModel {
    /**
     * 新增Hub
     *
     * @param userId     账户ID
     * @param deviceId   MAC
     * @param tag        Hub标签
     * @param wifiName   wifi账号
     * @param deviceType 设备种类
     * @param location   位置
     */
    public Observable<DeviceAdd> addDevice(final String userId, final String deviceId, final String tag, final String wifiName, final String deviceType, final String location, final String token) {
        // The token is not put into the body; it goes to RequestApi.addDevice as a separate
        // argument. The other six arguments fill a thermostat entry nested as data.thermostat.
        return Observable.create(new ObservableOnSubscribe<DeviceAddInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DeviceAddInfo> emitter) throws Exception {
                DeviceAddInfo addInfo = new DeviceAddInfo();
                DeviceAddInfo.DataBean dataBean = new DeviceAddInfo.DataBean();
                DeviceAddInfo.DataBean.ThermostatBean thermostatBean = new DeviceAddInfo.DataBean.ThermostatBean();
                thermostatBean.setUser_id(userId);//用户id
                thermostatBean.setDevice_id(deviceId);//MAC
                thermostatBean.setTag(tag);//Hub标签
                thermostatBean.setWifi_name(wifiName);//wifi账号
                thermostatBean.setDevice_type(deviceType);
                thermostatBean.setLocation(location);//位置
                // These three fields are fixed rather than taken from the caller: the device is
                // reported online, owned rather than shared with this account, and at temperature
                // 26.0.
                thermostatBean.setIs_online("true");//状态
                thermostatBean.setIs_share("false");//是否是别人共享给我的
                thermostatBean.setTemperature(26.0F);//温度
                dataBean.setThermostat(thermostatBean);
                addInfo.setData(dataBean);
                // One body is emitted per subscription, and flatMap turns that single item into
                // the network call.
                emitter.onNext(addInfo);
            }
        }).flatMap(new Function<DeviceAddInfo, ObservableSource<DeviceAdd>>() {
            @Override
            public ObservableSource<DeviceAdd> apply(@NonNull DeviceAddInfo deviceAddInfo) throws
                    Exception {
                // Any error from the HTTP Observable passes through flatMap to the subscriber and
                // is delivered on the main thread because of observeOn.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).addDevice(token, deviceAddInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 新增窗帘
     *
     * @param userId     账户ID
     * @param deviceId   窗帘MAC
     * @param tag        窗帘名词
     * @param wifiName   窗帘所属hub名词
     * @param deviceType 设备种类
     * @param location   位置
     */
    public Observable<DeviceAdd> addCurtain(final String userId, final String deviceId, final String tag, final String wifiName, final String deviceType, final String location, final String token) {
        // Same pipeline as addDevice, but the body is a CurtainAddInfo with its fields under
        // data.curtain, and it is sent with RequestApi.addCurtain.
        return Observable.create(new ObservableOnSubscribe<CurtainAddInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CurtainAddInfo> emitter) throws Exception {
                CurtainAddInfo addInfo = new CurtainAddInfo();
                CurtainAddInfo.DataBean dataBean = new CurtainAddInfo.DataBean();
                CurtainAddInfo.DataBean.CurtainBean thermostatBean = new CurtainAddInfo.DataBean.CurtainBean();
                thermostatBean.setUser_id(userId);//用户id
                thermostatBean.setDevice_id(deviceId);//MAC
                thermostatBean.setTag(tag);//窗帘标签
                thermostatBean.setWifi_name(wifiName);//wifi账号
                thermostatBean.setDevice_type(deviceType);
                thermostatBean.setLocation(location);//位置
                // Uses the same fixed values as the hub body: online, not shared, temperature
                // 26.0.
                thermostatBean.setIs_online("true");//状态
                thermostatBean.setIs_share("false");//是否是别人共享给我的
                thermostatBean.setTemperature(26.0F);//温度
                dataBean.setCurtain(thermostatBean);
                addInfo.setData(dataBean);
                emitter.onNext(addInfo);
            }
        }).flatMap(new Function<CurtainAddInfo, ObservableSource<DeviceAdd>>() {
            @Override
            public ObservableSource<DeviceAdd> apply(@NonNull CurtainAddInfo curtainAddInfo) throws
                    Exception {
                // The caller's token is attached here. The reply is parsed into the same DeviceAdd
                // type that addDevice returns, so both calls share one result type.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).addCurtain(token, curtainAddInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
