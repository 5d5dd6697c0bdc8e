/*
 * Shares a list of devices with another account, named by the text in the contact field. initData
 * takes the device list from the model passed in the intent. The toolbar's right icon asks for the
 * contacts permission and opens the contact picker, and onActivityResult fills the field with the
 * picked contact's number, or with its name if it has no number. The share button checks the
 * field, then sends the user id, the stored phone, the target account and the devices in one
 * request built on an IO thread. On code 200 or 20007 it posts "shareSuccess" on the EventBus and
 * closes.
 */
package com.mimevel.frame;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.apiInfo.ShareDeviceInfo;
import com.mimevel.entity.MyDeviceBean;
import com.mimevel.entity.MyModel;
import com.mimevel.entity.ShareDevice;
import com.mimevel.net.RetrofitManager;
import com.mimevel.permissions.Permission;
import com.mimevel.permissions.RxPermissions;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.SPUtils;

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

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the target account, typed by hand or filled from the picker, and read by shareDevice.
     */
    private EditText constacts;
    private RelativeLayout share;
    private Collection<MyDeviceBean> devices;

    /**
     * Device list from the launching model, sent as it is in the share request.
     */
    private List<ShareDeviceInfo.DataBean.DevicesBean> devicesList;
    /**
     * Created on the first permission request and reused after that.
     */
    private RxPermissions rxPermissions;

    @Override
    protected int bindLayout() {
        return R.layout.activity_share;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);

        constacts = (EditText) view.findViewById(R.id.sharer_constacts);
        share = (RelativeLayout) view.findViewById(R.id.sharer_share);
    }

    @Override
    protected void initListener() {

        // Only the share button is wired here; the back arrow and the right icon get their
        // listeners in getToolbarView.
        share.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            // The "myModel" extra supplies the device list that shareDevice later sends.
            MyModel model = (MyModel) intent.getSerializableExtra("myModel");
            devicesList = model.getDevicesList();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainToolbar_back:
                finish();
                break;
            case R.id.mainToolbar_rightIcon:
                requestPermission();
                break;
            case R.id.sharer_share:
                shareDevice();
                break;
            default:
                break;
        }
    }

    /**
     * 申请动态权限
     */
    private void requestPermission() {
        if (rxPermissions == null){
            rxPermissions = new RxPermissions(this);
        }
        // requestEach emits one Permission result per permission asked for, and here only one is
        // asked.
        rxPermissions.requestEach(Manifest.permission.READ_CONTACTS)
                .subscribe(new Observer<Permission>() {
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }
                    @Override
                    public void onNext(Permission permission) {

                        // With a single permission, the first result is the only one, so the
                        // subscription is released at once.
                        removeDisposable(disposable);
                        CommonUtil.println("haha345  ShareActivity  : "+permission.granted +"  ==>  "+permission.shouldShowRequestPermissionRationale);
                        // The picker is started with request code 0, which onActivityResult
                        // matches.
                        if (permission.name.equals(Manifest.permission.READ_CONTACTS) && permission.granted) {
                            //获取联系人数据
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(intent, 0);
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            CommonUtil.showToast(getApplicationContext(), R.string.open_contact_permission);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        removeDisposable(disposable);
                    }

                    @Override
                    public void onComplete() {
                        removeDisposable(disposable);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the contact picker; a cancelled pick returns null data and is ignored.
        if (requestCode == 0) {
            if (data == null) {
                return;
            }
            String[] phoneContacts = getPhoneContacts(data.getData());
            if (phoneContacts != null){
                CommonUtil.println("hahaert2345    :   "+phoneContacts[0] + "   ==   "+phoneContacts[1]);
                // The number at index 1 wins, and the name at index 0 is used only when the number
                // is empty; dashes and spaces are removed, so "12-34 56" becomes "123456".
                if (TextUtils.isEmpty(phoneContacts[1])){
                    String phoneNum = phoneContacts[0].replace("-","").replace(" ","");
                    constacts.setText(phoneNum);
                    if (!TextUtils.isEmpty(phoneNum)){
                        // The cursor is moved to the end so that typing continues after the
                        // inserted text.
                        constacts.setSelection(phoneNum.length());
                    }
                }else{
                    String phoneNum = phoneContacts[1].replace("-","").replace(" ","");
                    constacts.setText(phoneNum);
                    if (!TextUtils.isEmpty(phoneNum)){
                        constacts.setSelection(phoneNum.length());
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the display name at index 0 and the first phone number at index 1, which stays null
     * when the contact has no phone rows; returns null when the contact query gives no cursor.
     */
    private String[] getPhoneContacts(Uri uri) {

        String[] strings = new String[2];
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // The picker URI names a single contact, so the first row is the picked one.
            cursor.moveToFirst();
            strings[0] =  cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Phone rows are selected by contact id through a selection string built from the id,
            // and only the first number is kept.
            Cursor cursorPhone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
            if (cursorPhone != null && cursorPhone.getCount() > 0) {
                cursorPhone.moveToFirst();
                strings[1] =  cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            cursorPhone.close();
            cursor.close();
            return strings;
        } else {
            return null;
        }
    }

    private void shareDevice() {

        // Input made only of whitespace is rejected before the dialog opens or any request is
        // made.
        if (TextUtils.isEmpty(constacts.getText().toString().trim())){
            CommonUtil.showToast(getApplicationContext(), R.string.no_add_contact);
            return;
        }
        showProgressDialog();

        Observable.create(new ObservableOnSubscribe<ShareDeviceInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ShareDeviceInfo> e) throws Exception {

                ShareDeviceInfo shareDeviceInfo = new ShareDeviceInfo();
                ShareDeviceInfo.DataBean dataBean = new ShareDeviceInfo.DataBean();
                // The user id comes from the application's getPhone, and the phone field from the
                // "phone_number" preference.
                dataBean.setUser_id(((BaseApplication)getApplicationContext()).getPhone());
                String phone_number = (String)SPUtils.get(getApplicationContext(),"phone_number","","");
                dataBean.setPhone(phone_number);
                // The account is trimmed and its inner spaces are removed, so " 12 34 " becomes
                // "1234".
                dataBean.setShare_account(constacts.getText().toString().trim().replace(" ",""));
                dataBean.setDevices(devicesList);
                shareDeviceInfo.setData(dataBean);
                e.onNext(shareDeviceInfo);
            }
        }).flatMap(new Function<ShareDeviceInfo, ObservableSource<ShareDevice>>() {
                    @Override
                    public ObservableSource<ShareDevice> apply(@NonNull ShareDeviceInfo shareDeviceInfo) throws Exception {

                        // The share call sends the application's current token with the built
                        // body.
                        return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).shareDevice(((BaseApplication)getApplicationContext()).getToken(),shareDeviceInfo);
                    }
                }).subscribeOn(Schedulers.io())  //在子线程中解析
                .observeOn(AndroidSchedulers.mainThread())   //在主线程中更新UI
                .subscribe(new Observer<ShareDevice>() {
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }
                    @Override
                    public void onNext(@NonNull ShareDevice shareDevice) {

                        removeDisposable(disposable);
                        if (shareDevice!=null){
                            // Codes 200 and 20007 both post "shareSuccess" and close the screen,
                            // and 20007 shows its own message; 401 resets the login and other
                            // codes show a failure toast.
                            if (shareDevice.getCode() == 200){
                                CommonUtil.showToast(getApplicationContext(),R.string.share_device_success);
                                EventBus.getDefault().post("shareSuccess");
                                finish();
                            }else if (shareDevice.getCode() == 20007){
                                CommonUtil.showToast(getApplicationContext(),"对方账号中已包含部分分享设备！！");
                                EventBus.getDefault().post("shareSuccess");
                                finish();
                            } else if (shareDevice.getCode() == 401) {
                                resetLogin(ShareActivity.this);
                            } else{
                                CommonUtil.showToast(getApplicationContext(),R.string.share_device_failed);
                            }
                        }
                        // The dialog is hidden for every code, including after finish has been
                        // called.
                        hideProgressDialog();
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        hideProgressDialog();
                        // On a network or parsing failure a toast is shown and the typed account
                        // is kept, so the user can press share again.
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);

        ImageView back = (ImageView) view.findViewById(R.id.mainToolbar_back);
        TextView titleView = (TextView)view.findViewById(R.id.mainToolbar_title);
        ImageView rightIcon = (ImageView)view.findViewById(R.id.mainToolbar_rightIcon);
        titleView.setText(R.string.sharer);
        rightIcon.setImageResource(R.mipmap.share_address);
        back.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        // The right icon starts the permission request that leads to the contact picker.
        rightIcon.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The collection is emptied and dropped when the screen is destroyed.
        if (devices!=null&&devices.size()>0){
            devices.clear();
        }
        devices = null;
    }
}
