/*
 * Loads the devices of a group and submits edits to a group, reporting each outcome to the bound
 * view. Both requests go through the ModifyGroupModel created in the constructor and carry the
 * token passed in at construction. Each request first shows the view's progress dialog and
 * registers its subscription with addDisposable. It then removes that subscription when the
 * response or error arrives, and hides the dialog on both paths. A server code of 200 counts as
 * success; any other code is passed to the view together with the server message.
 */
package com.mimevel.frame;

import com.mimevel.entity.DeviceGet;
import com.mimevel.entity.GroupModify;
import com.mimevel.entity.MyDeviceBean;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ModifyGroupPresenter extends ModifyGroupContract.Presenter {
    /**
     * Set once in the constructor and passed as the token argument to every model call.
     */
    private String token;
    private ModifyGroupModel modifyGroupModel;

    public ModifyGroupPresenter(String token) {
        this.token = token;

        modifyGroupModel = new ModifyGroupModel();
    }
    @Override
    void getDevices(String group_id) {
        //显示加载框
        getMView().showMyProgressDialog();
        modifyGroupModel.getDevices(group_id,token).subscribe(new Observer<DeviceGet>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull DeviceGet deviceGet) {
                // The subscription is dropped first because the single response ends the request.
                // A null response skips every view callback except hiding the dialog.
                removeDisposable(disposable);
                if(deviceGet != null){
                    if(deviceGet.getCode() == 200){
                        DeviceGet.DataBean data = deviceGet.getData();
                        if(data != null){
                            DeviceGet.DataBean.DevicesBean devices = data.getDevices();
                            // Thermostats, curtains and switch channels are merged, in that order,
                            // into the thermostat list so the view gets one mixed list. A missing
                            // thermostat list is swapped for an empty one so the other two can
                            // still be appended. For example, 2 thermostats, 1 curtain and null
                            // channels give 3 items for getDeviceSuccess.
                            List thermostats = devices.getThermostats();
                            if(thermostats == null){
                                thermostats = new ArrayList<>();
                            }
                            List<MyDeviceBean> curtains = devices.getCurtains();
                            List<MyDeviceBean> channels = devices.getSwitch_channel();

                            if(curtains != null){
                                thermostats.addAll(curtains);
                            }
                            if(channels != null){
                                thermostats.addAll(channels);
                            }

                            // An empty merged list is reported through deviceEmpty, the same as a
                            // missing data object, not as a success.
                            if(thermostats != null && thermostats.size() > 0){
                                //得到设备列表
                                getMView().getDeviceSuccess(thermostats);
                            }else{
                                //设备是空的
                                getMView().deviceEmpty();
                            }
                        }else{
                            //设备是空的
                            getMView().deviceEmpty();
                        }

                    }else {
                        //获取设备列表失败
                        getMView().deviceOtherInfo(deviceGet.getCode(),deviceGet.getMsg());
                    }
                }
                //隐藏对话框
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                //隐藏对话框
                getMView().hideMyProgressDialog();
                // Transport failures go to getDeviceFailed with the throwable's message, which
                // Java allows to be null.
                getMView().getDeviceFailed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    void modifyGroup(String group_id, String group_name, String device_id, String group_logo) {
        //显示加载框
        getMView().showMyProgressDialog();
        modifyGroupModel.modifyGroup(group_id,group_name,device_id,group_logo,token)
                .subscribe(new Observer<GroupModify>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull GroupModify groupModify) {
                removeDisposable(disposable);
                if(groupModify != null){
                    // Only 200 reports success; any other code reaches otherRequestInfo with the
                    // server's code and message.
                    if(groupModify.getCode() == 200){
                        //修改分组成功
                        getMView().modifyGroupSuccess();
                    }else{
                        //修改分组失败
                        getMView().otherRequestInfo(groupModify.getCode(),groupModify.getMsg());
                    }
                }
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                //隐藏对话框
                getMView().hideMyProgressDialog();
                //加载失败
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
        // The model is released once the view is unbound, and getDevices and modifyGroup
        // dereference it, so both are meant to run only while a view is bound.
        modifyGroupModel = null;
    }
}
