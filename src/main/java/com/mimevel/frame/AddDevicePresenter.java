package com.mimevel.frame;

import com.mimevel.entity.DeviceAdd;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * Adds a Wi-Fi heater (addDevice) or curtain (addCurtain) through AddDeviceModel, with the token
 * given at construction, and reports the result to the view: addDeviceSuccess on code 200,
 * otherRequestInfo for any other code, loadFail when the request fails.
 */
public class AddDevicePresenter extends AddDeviceContract.Presenter {
    private AddDeviceModel addDeviceModel;
    /**
     * Sent with every request and fixed for this presenter's life, so a new login needs a new
     * presenter.
     */
    private String token;

    public AddDevicePresenter(String token) {
        this.token = token;
        // The model is released in unBindView; no request may be made after that.
        addDeviceModel = new AddDeviceModel();
    }

    @Override
    void addDevice(String userId, String deviceId, String tag, String wifiName, String deviceType, String location) {
        request(addDeviceModel.addDevice(userId, deviceId, tag, wifiName, deviceType, location, token));
    }

    @Override
    void addCurtain(String userId, String deviceId, String tag, String wifiName, String deviceType, String location) {
        request(addDeviceModel.addCurtain(userId, deviceId, tag, wifiName, deviceType, location, token));
    }

    /**
     * Both requests answer with a DeviceAdd and are reported the same way.
     */
    private void request(Observable<DeviceAdd> observable) {
        // Every path below hides this dialog again.
        getMView().showMyProgressDialog();
        observable.subscribe(new Observer<DeviceAdd>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Tracked so that unBindView cancels it; a callback after unbinding would find a
                // null view.
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull DeviceAdd deviceAdd) {
                // The model emits a single reply and never completes, so the subscription ends
                // here.
                removeDisposable(disposable);
                // A null reply skips both result callbacks, so only the dialog is hidden.
                if (deviceAdd != null) {
                    if (deviceAdd.getCode() == 200) {
                        getMView().addDeviceSuccess();
                    } else {
                        // DeviceAdd carries no message; the views act on the code alone (400,
                        // 401, 21001, 21002, 21005) and declare msg non-null.
                        getMView().otherRequestInfo(deviceAdd.getCode(), "");
                    }
                }
                // Runs after the result callback, and also for a null reply.
                getMView().hideMyProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                // Hidden before loadFail, unlike onNext, where the result callback comes first.
                getMView().hideMyProgressDialog();
                // The Kotlin views declare msg non-null, so a missing message is sent as "".
                getMView().loadFail(e.getMessage() == null ? "" : e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void unBindView() {
        super.unBindView();
        // A later addDevice or addCurtain call would throw NullPointerException, so this presenter
        // is single use.
        addDeviceModel = null;
    }
}
