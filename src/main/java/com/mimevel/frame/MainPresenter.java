/*
 * Connects the main screen's view to MainModel, sending device, group, rename, switch, mode,
 * curtain, light, door-lock and child-lock requests with the token given at construction. Nearly
 * every request method follows one pattern: show the progress dialog, subscribe to the model's
 * observable, register the subscription with addDisposable in onSubscribe, then remove it with
 * removeDisposable as soon as onNext or onError arrives. A response whose code is 200 triggers the
 * matching view success callback, which mostly carries values the caller passed in rather than
 * values read back from the reply. Other codes go to otherRequestInfo, and errors go to loadFail.
 * A private helper, isGateWayCommunicate, separately probes for a gateway with a UDP broadcast and
 * reports whether a non-empty reply came back within two short attempts.
 */
package com.mimevel.frame;

import com.elrorio.smarthome.utils.Constants;

import android.text.TextUtils;

import com.elrorio.smarthome.thread.FindGatewayThread;
import com.mimevel.entity.ChildLock;
import com.mimevel.entity.CurtainClose;
import com.mimevel.entity.CurtainOpen;
import com.mimevel.entity.CurtainStop;
import com.mimevel.entity.DeviceGet;
import com.mimevel.entity.DeviceModify;
import com.mimevel.entity.GroupGet;
import com.mimevel.entity.ModifyLockTag;
import com.mimevel.entity.ModifyMode;
import com.mimevel.entity.ModifySwitchTag;
import com.mimevel.entity.MyDeviceBean;
import com.mimevel.entity.OpenLock;
import com.mimevel.entity.SwitchResult;
import com.mimevel.entity.Switch_;
import com.mimevel.entity.UpdateSwitchList;
import com.mimevel.utils.CommonUtil;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the session token and one MainModel instance; the token is passed as the last argument to
 * every model call, so all requests from one presenter share the same session.
 */
public class MainPresenter extends MainContract.Presenter {
    private MainModel mainModel;
    private String token;
    /**
     * Kept as a field, unlike the per-observer disposables elsewhere, so that requestGroup can
     * dispose a still-running earlier group request before it starts a new one.
     */
    private Disposable groupDisposable;

    /**
     * The token is fixed for the presenter's lifetime; a new session needs a new presenter.
     */
    MainPresenter(String token) {
        this.token = token;
        mainModel = new MainModel();
    }

    /**
     * 获取设备
     */
    @Override
    void requestDevices(String gatewayID,final boolean showDialog) {
        // showDialog also marks the kind of load: when it is false no dialog is opened here, and
        // refreshSuccess is sent after the response is handled, so the call acts as a refresh.
        if (showDialog) {
            getMView().showMyProgressDialog();
        }
        mainModel.getDevices(gatewayID, token).subscribe(new Observer<DeviceGet>() {
            // The observer stores its own subscription so that removeDisposable below targets this
            // request and no other, even while several device requests overlap.
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull DeviceGet deviceGet) {
                // Removed before any view callback, so the subscription stops being tracked
                // whichever branch runs next.
                removeDisposable(disposable);
                if (deviceGet != null) {
                    // Only code 200 is treated as success; the device groups from the data block
                    // are then merged into one list for the view.
                    if (deviceGet.getCode() == 200) {
                        DeviceGet.DataBean dataBean = deviceGet.getData();

                        // A null data block produces no device callback at all; only the refresh
                        // and dialog steps after the branch run.
                        if (dataBean != null) {
                            DeviceGet.DataBean.DevicesBean devicesBean = dataBean.getDevices();
                            if (devicesBean != null) {
                                // The thermostat list becomes the combined result: curtains,
                                // switch channels and locks are appended to it in that order.
                                // Example: 2 thermostats, 1 curtain, 3 switch channels and no
                                // locks give 6 items, with the curtain at index 2 and the switches
                                // at 3 to 5.
                                List<MyDeviceBean> thermostats = devicesBean.getThermostats();
                                if (thermostats == null) {
                                    thermostats = new ArrayList<>();
                                }
                                final List<MyDeviceBean> curtains = devicesBean.getCurtains();
                                final List<MyDeviceBean> mySwitchs = devicesBean.getSwitch_channel();
                                final List<MyDeviceBean> locks = devicesBean.getLock();
                                if (thermostats == null) {
                                    thermostats = new ArrayList<>();
                                }
                                // A non-null but empty curtain list adds nothing, so the missing
                                // size check here has the same effect as the checks on switches
                                // and locks.
                                if (curtains != null) {
                                    thermostats.addAll(curtains);

                                }
                                if (mySwitchs != null && mySwitchs.size() > 0) {
                                    thermostats.addAll(mySwitchs);
                                }

                                if (locks != null && locks.size() > 0) {
                                    thermostats.addAll(locks);
                                }

                                // Locks are passed a second time on their own, and that argument
                                // may be null when the reply had no lock list.
                                if (thermostats.size() > 0) {


                                    getMView().devicesSuccess(thermostats, locks);
                                } else {
                                    // deviceEmpty receives showDialog so the view can tell a first
                                    // load from a refresh.
                                    getMView().deviceEmpty(showDialog);
                                }
                            } else {
                                getMView().deviceEmpty(showDialog);
                            }
                        }
                    } else if (deviceGet.getCode() == 21003) {
                        getMView().deviceEmpty(showDialog);
                    } else {
                        getMView().otherRequestInfo(deviceGet.getCode(), deviceGet.getMsg());
                    }
                }
                // Runs after every onNext outcome, including a null response body, so a refresh is
                // marked finished even when nothing was shown.
                if (!showDialog) {
                    getMView().refreshSuccess();
                }
                // Called even when showDialog was false and no dialog was opened here.
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On error refreshFailed is sent whatever showDialog was, in addition to loadFail
                // with the exception message, which may be null.
                removeDisposable(disposable);
                getMView().hideMyProgressDialog();
                getMView().refreshFailed();
                getMView().loadFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 获取组
     */
    @Override
    void requestGroup(String gatewayID, final boolean showDialog) {
        // The previous group subscription is disposed first, so a group request made while an
        // earlier one is running cancels it and only the newer response reaches the view.
        if (showDialog) {
            getMView().showMyProgressDialog();
        }

        if (groupDisposable != null) {
            groupDisposable.dispose();
        }

        mainModel.getGroups(gatewayID, token).subscribe(new Observer<GroupGet>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Overwritten on each call; onNext and onError below remove whatever subscription
                // this field holds at that moment.
                groupDisposable = d;
                addDisposable(groupDisposable);
            }

            @Override
            public void onNext(@NonNull GroupGet groupGet) {
                removeDisposable(groupDisposable);
                if (groupGet != null) {
                    // With showDialog false, an empty result and an error code are both dropped
                    // without a view callback; only a non-null list is delivered, together with
                    // the flag.
                    if (groupGet.getCode() == 200) {
                        List<GroupGet.GroupsBean> groupList = groupGet.getGroups();
                        if (groupList != null) {
                            getMView().groupSuccess(groupList, showDialog);
                        } else if (showDialog) {
                            getMView().groupEmpty();
                        }
                    } else {
                        if (showDialog) {
                            getMView().otherRequestInfo(groupGet.getCode(), groupGet.getMsg());
                        }
                    }
                }
                // The dialog is hidden on every onNext path, including when showDialog was false.
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(groupDisposable);
                getMView().hideMyProgressDialog();
                // A failed silent group load is hidden from the user; only the dialog is
                // dismissed.
                if (showDialog) {
                    getMView().loadFail(e.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Renames a device through the model; on code 200 the view gets back the same deviceName that
     * was sent together with modifyPosition, so it can update that row without reloading.
     */
    @Override
    void requesModifyDeviceName(String gatewayID,final String deviceID,final String deviceName, final int modifyPosition) {
        getMView().showMyProgressDialog();
        mainModel.modifyDevice(gatewayID,deviceID, deviceName, token).subscribe(new Observer<DeviceModify>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull DeviceModify deviceModify) {
                removeDisposable(disposable);
                if (deviceModify != null) {
                    if (deviceModify.getCode() == 200) {
                        getMView().modifyNameSuccess(deviceName, modifyPosition);
                    } else {
                        getMView().otherRequestInfo(deviceModify.getCode(), deviceModify.getMsg());
                    }
                }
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

    /**
     * Uses the same modifyNameSuccess callback as the device rename, with the new tag reported as
     * the name, so the view cannot tell which kind of rename succeeded from the callback alone.
     */
    @Override
    void requestModifySwitchTag(String gatewayID,String deviceId, final String tag, final int modifyPosition) {
        getMView().showMyProgressDialog();
        mainModel.modifySwitchTag(gatewayID,deviceId, tag, token).subscribe(new Observer<ModifySwitchTag>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(ModifySwitchTag modifySwitchTag) {
                removeDisposable(disposable);
                if (modifySwitchTag != null) {
                    if (modifySwitchTag.getCode() == 200) {
                        getMView().modifyNameSuccess(tag, modifyPosition);
                    } else {
                        getMView().otherRequestInfo(modifySwitchTag.getCode(), modifySwitchTag.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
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
     * Same flow as the switch tag rename but sent through the lock endpoint; deviceId is declared
     * final though only the model call uses it.
     */
    @Override
    void requestModifyLockTag(String gatewayID, final String deviceId,final String tag, final int modifyPosition) {
        getMView().showMyProgressDialog();
        mainModel.modifyLockTag(gatewayID,deviceId, tag, token).subscribe(new Observer<ModifyLockTag>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(ModifyLockTag modifyLockTag) {
                removeDisposable(disposable);
                if (modifyLockTag != null) {
                    if (modifyLockTag.getCode() == 200) {
                        getMView().modifyNameSuccess(tag, modifyPosition);
                    } else {
                        getMView().otherRequestInfo(modifyLockTag.getCode(), modifyLockTag.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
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
     * on_off is sent to the model unchanged and, on code 200, echoed back to switchSuccess along
     * with tag and position; the inner class can use it because it is effectively final.
     */
    @Override
    void requestSwitch(String gatewayID,final String deviceid, int on_off,final String tag, final int position) {
        getMView().showMyProgressDialog();
        mainModel.deviceSwitch(gatewayID,deviceid, on_off, token).subscribe(new Observer<Switch_>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull Switch_ switch_) {
                removeDisposable(disposable);
                if (switch_ != null) {
                    if (switch_.getCode() == 200) {
                        getMView().switchSuccess(on_off, tag, position);
                    } else {
                        getMView().otherRequestInfo(switch_.getCode(), switch_.getMsg());
                    }
                }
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

    /**
     * The requested mode string is echoed to deviceModeSuccess on success; the reply's own
     * contents beyond code and message are not read.
     */
    @Override
    void requestDeviceMode(String gatewayID,final String deviceid, final String mode, final int position) {
        getMView().showMyProgressDialog();
        mainModel.modifyMode(gatewayID,deviceid, mode, token).subscribe(new Observer<ModifyMode>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull ModifyMode modifyMode) {
                removeDisposable(disposable);
                if (modifyMode != null) {
                    if (modifyMode.getCode() == 200) {
                        getMView().deviceModeSuccess(mode, position);
                    } else {
                        getMView().otherRequestInfo(modifyMode.getCode(), modifyMode.getMsg());
                    }
                }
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

    /**
     * texture is not sent to the model; it is only carried through to openCurtainSuccess with
     * position so the view can restore its state for that row.
     */
    @Override
    void openCurtain(String gatewayID,final String deviceId, final String texture, final int position) {
        getMView().showMyProgressDialog();
        mainModel.openCurtain(gatewayID,deviceId, token).subscribe(new Observer<CurtainOpen>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull CurtainOpen curtainOpen) {
                removeDisposable(disposable);
                if (curtainOpen != null) {
                    if (curtainOpen.getCode() == 200) {
                        getMView().openCurtainSuccess(texture, position);
                    } else {
                        getMView().otherRequestInfo(curtainOpen.getCode(), curtainOpen.getMsg());
                    }
                }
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

    /**
     * Mirrors openCurtain: the model gets only the gateway, device and token, and texture is
     * passed straight through to closeCurtainSuccess.
     */
    @Override
    void closeCurtain(String gatewayID,final String deviceId, final String texture, final int position) {
        getMView().showMyProgressDialog();
        mainModel.closeCurtain(gatewayID,deviceId, token).subscribe(new Observer<CurtainClose>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull CurtainClose curtainClose) {
                removeDisposable(disposable);
                if (curtainClose != null) {
                    if (curtainClose.getCode() == 200) {
                        getMView().closeCurtainSuccess(texture, position);
                    } else {
                        getMView().otherRequestInfo(curtainClose.getCode(), curtainClose.getMsg());
                    }
                }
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

    /**
     * Unlike open and close, the success callback also gets getStatus() from the reply, so the
     * view can show where the curtain stopped rather than an assumed state.
     */
    @Override
    void stopCurtain(String gatewayID,final String deviceId, final String texture, final int position) {
        getMView().showMyProgressDialog();
        mainModel.stopCurtain(gatewayID,deviceId, token).subscribe(new Observer<CurtainStop>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull CurtainStop curtainStop) {
                removeDisposable(disposable);
                if (curtainStop != null) {
                    if (curtainStop.getCode() == 200) {
                        getMView().stopCurtainSuccess(texture, position, curtainStop.getStatus());
                    } else {
                        getMView().otherRequestInfo(curtainStop.getCode(), curtainStop.getMsg());
                    }
                }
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

    /**
     * Runs in the background: no progress dialog is shown and the view is never told the outcome;
     * the response code or error message is only written to the log through CommonUtil.println.
     */
    @Override
    void updateSwitchList(String gatewayID,String mac, ArrayList<Integer> list) {

        mainModel.updateSwitchList(gatewayID,mac, list, token).subscribe(new Observer<UpdateSwitchList>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(UpdateSwitchList updateSwitchList) {
                removeDisposable(disposable);
                if (updateSwitchList != null) {
                    CommonUtil.println("haha345a  UpdateSwitchList  response code  : " + updateSwitchList.getCode());
                }
            }

            @Override
            public void onError(Throwable e) {
                removeDisposable(disposable);
                CommonUtil.println("haha345a  UpdateSwitchList  response code  : " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reached through controlLight for any onOff other than 1; onOff is forwarded to the model and
     * repeated in controlLightSuccess, so the view receives the requested value, not a reported
     * one.
     */
    @Override
    void closeLight(String gatewayID,MyDeviceBean bean, final int onOff, final int position) {
        getMView().showMyProgressDialog();
        mainModel.closeLight(gatewayID,bean, onOff, token).subscribe(new Observer<SwitchResult>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(SwitchResult switchResult) {
                removeDisposable(disposable);
                if (switchResult != null) {
                    if (switchResult.getCode() == 200) {
                        getMView().controlLightSuccess(position, onOff);
                    } else {
                        getMView().otherRequestInfo(switchResult.getCode(), switchResult.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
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
     * Reached through controlLight when onOff is 1; apart from the model method it calls, the flow
     * matches closeLight.
     */
    @Override
    void openLight(String gatewayID,MyDeviceBean bean,final int onOff,final int position) {
        getMView().showMyProgressDialog();
        mainModel.openLight(gatewayID,bean, onOff, token).subscribe(new Observer<SwitchResult>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(SwitchResult switchResult) {
                removeDisposable(disposable);
                if (switchResult != null) {
                    if (switchResult.getCode() == 200) {
                        getMView().controlLightSuccess(position, onOff);
                    } else {
                        getMView().otherRequestInfo(switchResult.getCode(), switchResult.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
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
     * The password is forwarded with the bean to the model call; a success reply reports only
     * position to the view.
     */
    @Override
    void openDoorLock(String gatewayID,MyDeviceBean bean,String password, final int position) {
        getMView().showMyProgressDialog();
        mainModel.openDoorLock(gatewayID,bean,password, token).subscribe(new Observer<OpenLock>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(OpenLock openLock) {
                removeDisposable(disposable);
                if (openLock != null) {
                    if (openLock.getCode() == 200) {
                        getMView().openDoorLockSuccess(position);
                    } else {
                        getMView().otherRequestInfo(openLock.getCode(), openLock.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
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
     * A lock value of 0 is reported to the view as true and any other value as false. Example:
     * lock = 0 leads to chilidLockSuccess(true, tag, position, deviceid), while lock = 1 or 2
     * leads to false.
     */
    @Override
    void setChildLock(String gatewayID,final String deviceid, final int lock, final String tag, final int position) {
        getMView().showMyProgressDialog();
        mainModel.childLock(gatewayID,deviceid, lock, token).subscribe(new Observer<ChildLock>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull ChildLock childLock) {
                removeDisposable(disposable);
                if (childLock != null) {
                    if (childLock.getCode() == 200) {
                        if (lock == 0) {
                            getMView().chilidLockSuccess(true, tag, position,deviceid);
                        } else {
                            getMView().chilidLockSuccess(false, tag, position,deviceid);
                        }
                    } else {
                        getMView().otherRequestInfo(childLock.getCode(), childLock.getMsg());
                    }
                }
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

    /**
     * 控制灯光开关
     */
    @Override
    void controlLight(String gatewayID,MyDeviceBean bean, int onOff, int position) {
        // Only the value 1 opens; 0 and any other value go to closeLight, and onOff is passed on
        // unchanged in both cases.
        if (onOff == 1) {
            //开启灯光
            openLight(gatewayID,bean, onOff, position);
        } else {
            //关闭灯光
            closeLight(gatewayID,bean, onOff, position);
        }
    }

    @Override
    public void unBindView() {
        // The base class is unbound first; the model reference is then cleared so it is no longer
        // held by this presenter.
        super.unBindView();
        if (mainModel != null) {
            mainModel = null;
        }
    }

    private void isCommunicate(final MyDeviceBean bean){
    }

    /**
     * Broadcasts a find-gateway probe over UDP and returns true once a non-empty reply arrives;
     * two attempts with a 300 ms receive timeout each bound the wait at roughly 600 ms plus send
     * time.
     */
    private boolean isGateWayCommunicate() {



        // The probe has the same length as FindGatewayThread.CMD_FIND_GATEWAY, so that constant
        // must be at most nine bytes long or charAt below runs past the six-character string.
        byte[] cmd = new byte[FindGatewayThread.CMD_FIND_GATEWAY.length];



        // The first three bytes are copied from the command constant and the rest are filled from
        // the characters of the literal string in order. Example: a nine-byte command takes bytes
        // 0 to 2 from the constant and bytes 3 to 8 from characters 0 to 5.
        for (int i = 0; i < cmd.length; i++) {
            if (i < 3) {
                cmd[i] = FindGatewayThread.CMD_FIND_GATEWAY[i];
                System.out.println(" haha345ass    11111111111111111111    ");
            } else {
                // The cast keeps the low eight bits of each char, which holds the full value for
                // these digit characters.
                cmd[i] = (byte)"888888".charAt(i-3);
                System.out.println(" haha345ass    22222222222222222222    ");
            }
        }

        System.out.println(" haha345ass    3333333333333333    ");




        // Declared outside the try so the code after the catch can still close them if anything
        // throws.
        DatagramSocket datagramSocket1 = null;
        DatagramSocket datagramSocket2 = null;




        try {
            System.out.println(" haha345ass    444444444444444444    ");

            datagramSocket1 = new DatagramSocket();
            // Both variables refer to the same socket, so the send and the receive go through one
            // local port and replies to the probe reach the receiving socket.
            datagramSocket2 = datagramSocket1;
            // Resolving the broadcast address can throw before any sending happens, which is
            // caught by the outermost catch and leads to a false result.
            InetAddress ip = InetAddress.getByName(Constants.BROADCAST_ADDRESS);
            DatagramPacket sendPack = new DatagramPacket(
                    cmd,
                    cmd.length,
                    ip, 8818);

            System.out.println(" haha345ass    5555555555555555555555    ");

            // Replies longer than 512 bytes are cut to the buffer size by DatagramSocket.receive;
            // the check below only needs some content.
            byte[] recBuf = new byte[512];

            boolean isCommunicate=false;

            // At most two attempts; a reply that is received but empty does not break the loop, so
            // the probe is sent again on the same socket.
            for (int i = 0; i < 2; i++) {
                System.out.println(" haha345ass    666666666666666    ");

                try {

                    // After a failed receive the socket is closed and set to null. The next pass
                    // creates a new socket and sends the probe again on it.
                    if (datagramSocket1 == null) {
                        datagramSocket1 = new DatagramSocket();
                        datagramSocket2 = datagramSocket1;
                    }
                    System.out.println(" haha345ass    -----------------------    ");
                    datagramSocket1.send(sendPack);
                    System.out.println(" haha345ass    =====================    ");
                    DatagramPacket recePack = new DatagramPacket(
                            recBuf,
                            recBuf.length);

                    System.out
                            .println(" haha345ass    777777777777777777    ");
                    try {
                        System.out.println(" haha345ass    8888888888888888    ");
                        // Without the timeout receive would block this thread indefinitely when no
                        // gateway answers; with it a SocketTimeoutException ends the attempt after
                        // 300 ms.
                        datagramSocket2.setSoTimeout(300);
                        datagramSocket2.receive(recePack);


                        byte[] data =recePack.getData();
                        // getData returns the whole buffer, so the offset and length limit the
                        // text to the bytes actually received; the platform default charset is
                        // used.
                        String mess = new String(data, recePack.getOffset(), recePack.getLength());
                        System.out.println(" haha345ass    99999999999999    ");
                        if (!TextUtils.isEmpty(mess)) {
                            System.out.println(" haha345ass    000000000000000    ");
                            isCommunicate=true;
                            break;
                        }
                    } catch (Exception e) {
                        if (datagramSocket1 != null) {
                            datagramSocket1.close();
                            datagramSocket1 = null;
                        }
                        if (datagramSocket2 != null) {
                            datagramSocket2.close();
                            datagramSocket2 = null;
                        }
                        continue;
                    }
                } catch (Exception e) {
                    break;
                }
            }

            // Releases the socket that is still open after a successful reply or after the last
            // attempt.
            if (datagramSocket1 != null) {
                datagramSocket1.close();
                datagramSocket1 = null;
            }
            if (datagramSocket2 != null) {
                datagramSocket2.close();
            } else {
                datagramSocket2 = null;
            }

            System.out.println(" haha345ass    %%%%%%%%%%%%%%%%%%%    "+isCommunicate);
            return isCommunicate;
        } catch (Exception e) {



        }
        // Closes any socket left open by a failure before the normal return, so an exception does
        // not leak the socket.
        if (datagramSocket1 != null) {
            datagramSocket1.close();
        }
        if (datagramSocket2 != null) {
            datagramSocket2.close();
        }
        return false;
    }
}
