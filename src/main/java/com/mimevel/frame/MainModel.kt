/*
 * Builds request bodies for the smart-home server and sends them through the RequestApi Retrofit
 * interface, one public method per action (devices, groups, tags, curtains, light switches, door
 * lock, child lock). Each method follows the same three steps: Observable.create fills a fresh
 * *Info object with the caller's values and emits it, flatMap hands it with the token to the
 * matching RequestApi call, and the schedulers move the work off the main thread.
 * subscribeOn(Schedulers.io()) runs both the body building and the network call on an IO thread,
 * and observeOn(AndroidSchedulers.mainThread()) delivers the server's reply to the subscriber on
 * the Android main thread. No state is kept between calls, so the methods can be called in any
 * order.
 */
package com.mimevel.frame

import com.mimevel.apiInfo.ChildLockInfo
import com.mimevel.apiInfo.CurtainCloseInfo
import com.mimevel.apiInfo.CurtainOpenInfo
import com.mimevel.apiInfo.CurtainStopInfo
import com.mimevel.apiInfo.DeviceGetInfo
import com.mimevel.apiInfo.DeviceModifyInfo
import com.mimevel.apiInfo.GroupGetInfo
import com.mimevel.apiInfo.ModifyLockTagInfo
import com.mimevel.apiInfo.ModifySwitchTagInfo
import com.mimevel.apiInfo.OpenLockInfo
import com.mimevel.apiInfo.SwitchCloseInfo
import com.mimevel.apiInfo.SwitchOpenInfo
import com.mimevel.apiInfo.UpdateSwitchListInfo
import com.mimevel.entity.ChildLock
import com.mimevel.entity.CurtainClose
import com.mimevel.entity.CurtainOpen
import com.mimevel.entity.CurtainStop
import com.mimevel.entity.DeviceGet
import com.mimevel.entity.DeviceModify
import com.mimevel.entity.GroupGet
import com.mimevel.entity.ModifyLockTag
import com.mimevel.entity.ModifySwitchTag
import com.mimevel.entity.MyDeviceBean
import com.mimevel.entity.OpenLock
import com.mimevel.entity.SwitchResult
import com.mimevel.entity.UpdateSwitchList
import com.mimevel.net.RetrofitManager
import com.mimevel.requestApi.RequestApi
import com.elrorio.smarthome.device.Device
import com.elrorio.smarthome.manager.MyService
import com.mimevel.utils.CommonUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Every method returns a cold Observable, so the body is built and the request is sent only when
 * something subscribes, and again on each new subscription. An error from the network call reaches
 * the subscriber's onError through flatMap.
 */
class MainModel : DeviceOperateModel() {

    /**
     * Only the user id goes into the body; the token is passed separately as the first argument of
     * RequestApi.getDevices.
     */
    fun getDevices(userId: String, token: String): Observable<DeviceGet> {
        return Observable.create(ObservableOnSubscribe<DeviceGetInfo> { emitter ->
            val deviceGetInfo = DeviceGetInfo()
            val dataBean = DeviceGetInfo.DataBean()
            dataBean.setUser_id(userId)
            deviceGetInfo.setData(dataBean)
            emitter.onNext(deviceGetInfo)
        }).flatMap { deviceGetInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).getDevices(token, deviceGetInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The user id, device id and new name travel together in one body, so the server gets the
     * rename and the owner in a single request.
     */
    fun modifyDevice(userId: String, deviceId: String, deviceName: String, token: String): Observable<DeviceModify> {
        return Observable.create(ObservableOnSubscribe<DeviceModifyInfo> { emitter ->
            val deviceModifyInfo = DeviceModifyInfo()
            val dataBean = DeviceModifyInfo.DataBean()
            dataBean.setUser_id(userId)
            dataBean.setDevice_id(deviceId)
            dataBean.setDevice_name(deviceName)
            deviceModifyInfo.setData(dataBean)
            emitter.onNext(deviceModifyInfo)
        }).flatMap { deviceModifyInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).modifyDevice(token, deviceModifyInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The deviceName argument is written into the body's tag field, not into a name field, and the
     * request goes to the modifySwitchTag endpoint.
     */
    fun modifySwitchTag(userId: String, deviceId: String, deviceName: String, token: String): Observable<ModifySwitchTag> {
        return Observable.create(ObservableOnSubscribe<ModifySwitchTagInfo> { emitter ->
            val modifySwitchTagInfo = ModifySwitchTagInfo()
            val dataBean = ModifySwitchTagInfo.DataBean()
            dataBean.setDevice_id(deviceId)
            dataBean.setTag(deviceName)
            dataBean.setUser_id(userId)
            modifySwitchTagInfo.setData(dataBean)
            emitter.onNext(modifySwitchTagInfo)
        }).flatMap { modifySwitchTagInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).modifySwitchTag(token, modifySwitchTagInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same body layout as modifySwitchTag, with deviceName written into tag, but it uses
     * ModifyLockTagInfo, calls modifyLockTag and returns ModifyLockTag.
     */
    fun modifyLockTag(userId: String, deviceId: String, deviceName: String, token: String): Observable<ModifyLockTag> {
        return Observable.create(ObservableOnSubscribe<ModifyLockTagInfo> { emitter ->
            val modifyLockTagInfo = ModifyLockTagInfo()
            val dataBean = ModifyLockTagInfo.DataBean()
            dataBean.setDevice_id(deviceId)
            dataBean.setTag(deviceName)
            dataBean.setUser_id(userId)
            modifyLockTagInfo.setData(dataBean)
            emitter.onNext(modifyLockTagInfo)
        }).flatMap { modifyLockTagInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).modifyLockTag(token, modifyLockTagInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Groups are requested by user id alone, in the same way getDevices requests devices.
     */
    fun getGroups(userId: String, token: String): Observable<GroupGet> {
        return Observable.create(ObservableOnSubscribe<GroupGetInfo> { emitter ->
            val groupGetInfo = GroupGetInfo()
            val dataBean = GroupGetInfo.DataBean()
            dataBean.setUser_id(userId)
            groupGetInfo.setData(dataBean)
            emitter.onNext(groupGetInfo)
        }).flatMap { groupGetInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).getGroups(token, groupGetInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * openCurtain, closeCurtain and stopCurtain send the same two fields, user id and curtain id,
     * and differ only in the body class, the endpoint and the result type.
     */
    fun openCurtain(userId: String, curtainId: String, token: String): Observable<CurtainOpen> {
        return Observable.create(ObservableOnSubscribe<CurtainOpenInfo> { emitter ->
            val curtainOpenInfo = CurtainOpenInfo()
            val dataBean = CurtainOpenInfo.DataBean()
            dataBean.setUser_id(userId)
            dataBean.setCurtain_id(curtainId)
            curtainOpenInfo.setData(dataBean)
            emitter.onNext(curtainOpenInfo)
        }).flatMap { curtainOpenInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).openCurtain(token, curtainOpenInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun closeCurtain(userId: String, curtainId: String, token: String): Observable<CurtainClose> {
        return Observable.create(ObservableOnSubscribe<CurtainCloseInfo> { emitter ->
            val curtainCloseInfo = CurtainCloseInfo()
            val dataBean = CurtainCloseInfo.DataBean()
            dataBean.setUser_id(userId)
            dataBean.setCurtain_id(curtainId)
            curtainCloseInfo.setData(dataBean)
            emitter.onNext(curtainCloseInfo)
        }).flatMap { curtainCloseInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).closeCurtain(token, curtainCloseInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun stopCurtain(userId: String, curtainId: String, token: String): Observable<CurtainStop> {
        return Observable.create(ObservableOnSubscribe<CurtainStopInfo> { emitter ->
            val curtainStopInfo = CurtainStopInfo()
            val dataBean = CurtainStopInfo.DataBean()
            dataBean.setUser_id(userId)
            dataBean.setCurtain_id(curtainId)
            curtainStopInfo.setData(dataBean)
            emitter.onNext(curtainStopInfo)
        }).flatMap { curtainStopInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).stopCurtain(token, curtainStopInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The status argument is passed through unchanged, so the method name does not fix its value.
     * Device id, gate id, device index and switch index are read from deviceBean inside the create
     * block, that is, at subscription time on the IO thread and not when closeLight is called.
     */
    fun closeLight(userId: String, deviceBean: MyDeviceBean, status: Int, token: String): Observable<SwitchResult> {
        return Observable.create(ObservableOnSubscribe<SwitchCloseInfo> { emitter ->
            val switchCloseInfo = SwitchCloseInfo()
            val dataBean = SwitchCloseInfo.DataBean()
            dataBean.setUser_id(userId)
            dataBean.setDevice_id(deviceBean.getDevice_id())
            dataBean.setGate_id(deviceBean.getGate_id())
            dataBean.setDevice_index(deviceBean.getDevice_index())
            dataBean.setSwitch_index(deviceBean.getSwitch_index())
            dataBean.setStatus(status)
            switchCloseInfo.setData(dataBean)
            emitter.onNext(switchCloseInfo)
        }).flatMap { switchCloseInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).closeSwitch(token, switchCloseInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Builds the same fields as closeLight but uses SwitchOpenInfo and the openSwitch endpoint;
     * both return SwitchResult.
     */
    fun openLight(userId: String, deviceBean: MyDeviceBean, status: Int, token: String): Observable<SwitchResult> {
        return Observable.create(ObservableOnSubscribe<SwitchOpenInfo> { emitter ->
            val switchOpenInfo = SwitchOpenInfo()
            val dataBean = SwitchOpenInfo.DataBean()
            dataBean.setUser_id(userId)
            dataBean.setDevice_id(deviceBean.getDevice_id())
            dataBean.setGate_id(deviceBean.getGate_id())
            dataBean.setDevice_index(deviceBean.getDevice_index())
            dataBean.setSwitch_index(deviceBean.getSwitch_index())
            dataBean.setStatus(status)
            switchOpenInfo.setData(dataBean)
            emitter.onNext(switchOpenInfo)
        }).flatMap { switchOpenInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).openSwitch(token, switchOpenInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The body carries the password next to the device and gate ids from deviceBean. Unlike the
     * light calls, it sends no device or switch index.
     */
    fun openDoorLock(userId: String, deviceBean: MyDeviceBean,password:String, token: String): Observable<OpenLock> {
        return Observable.create(ObservableOnSubscribe<OpenLockInfo> { emitter ->
            val openLockInfo = OpenLockInfo()
            val dataBean = OpenLockInfo.DataBean()
            dataBean.setDevice_id(deviceBean.getDevice_id())
            dataBean.setGate_id(deviceBean.getGate_id())
            dataBean.setUser_id(userId)
            dataBean.setPassword(password)
            openLockInfo.setData(dataBean)
            emitter.onNext(openLockInfo)
        }).flatMap { openLockInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).openLock(token, openLockInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Turns a list of device indexes under one gateway into one switch-channel entry per channel,
     * and sends them all in one UpdateSwitchListInfo request.
     */
    fun updateSwitchList(userId: String, gatewayId: String, indexList: ArrayList<Int>, token: String): Observable<UpdateSwitchList> {
        return Observable.create(ObservableOnSubscribe<UpdateSwitchListInfo> {emitter ->
            val updateSwitchListInfo = UpdateSwitchListInfo()
            val dataBean = UpdateSwitchListInfo.DataBean()
            dataBean.setGate_id(gatewayId)
            val switchDataBeanList = ArrayList<UpdateSwitchListInfo.DataBean.SwitchDataBean>()
            for (i in 0 until indexList.size) {
                // Each Int in indexList is used as the key into MyService.allDevice. Because of
                // subscribeOn, this read happens on the IO thread.
                val device = MyService.allDevice[indexList[i]]
                // The two parse calls run before deviceType and deviceIndex are read below, so
                // whatever they set on the device is in place for the type checks.
                device?.parseDeviceName()
                device?.parseDeviceInfo()
                // A null entry returns from the create block without onNext, so no request is
                // sent, the entries built so far are dropped, and the subscriber receives no item.
                if (device == null) {
                    return@ObservableOnSubscribe
                }
                // number of switch channels for this device type
                var number = 1
                // A deviceType that matches none of the four checks keeps the default of 1, so an
                // unrecognized device still produces one entry. For example, a two-switch device
                // sets number to 2 and yields two entries.
                if (Device.isOneSwitch(device.deviceType)) {
                    number = 1
                } else if (Device.isTwoSwitch(device.deviceType)) {
                    number = 2
                } else if (Device.isThreeSwitch(device.deviceType)) {
                    number = 3
                } else if (Device.isFourSwitch(device.deviceType)) {
                    number = 4
                }
                CommonUtil.println("haha345q  number : $number")
                // j runs from 0 to number - 1 and is used both as switch_index and as the last
                // part of the channel id.
                for (j in 0 until number) {
                    val switchDataBean = UpdateSwitchListInfo.DataBean.SwitchDataBean()
                    switchDataBean.setUser_id(userId)
                    // Example: gatewayId "G1", deviceIndex 5 and a two-switch device give the ids
                    // "G1-5-0" and "G1-5-1".
                    switchDataBean.setDevice_id(gatewayId + "-" + device.deviceIndex + "-" + j)
                    switchDataBean.setSwitch_index(j)
                    switchDataBean.setDevice_index(device.deviceIndex)
                    // switch_type carries the device's own type as a string, while device_type
                    // below is the same fixed label for every entry.
                    switchDataBean.setSwitch_type(device.deviceType.toString())
                    switchDataBean.setDevice_type("light_switch_channel")
                    switchDataBeanList.add(switchDataBean)
                }
            }
            // If indexList is empty, the loop never runs and the request is still sent, with an
            // empty switch_data list.
            dataBean.setSwitch_data(switchDataBeanList)
            updateSwitchListInfo.setData(dataBean)
            emitter.onNext(updateSwitchListInfo)
        }).flatMap { updateSwitchListInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).updateSwitchList(token, updateSwitchListInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * status is stored in the childlock field as given; this method does not check its value.
     */
    fun childLock(userId: String, deviceId: String, status: Int, token: String): Observable<ChildLock> {
        return Observable.create(ObservableOnSubscribe<ChildLockInfo> { emitter ->
            val childLockInfo = ChildLockInfo()
            val dataBean = ChildLockInfo.DataBean()
            dataBean.setUser_id(userId)
            dataBean.setDevice_id(deviceId)
            dataBean.setChildlock(status)
            childLockInfo.setData(dataBean)
            emitter.onNext(childLockInfo)
        }).flatMap { childLockInfo ->
            RetrofitManager.getInstance().createRequest(RequestApi::class.java).childLock(token, childLockInfo)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
