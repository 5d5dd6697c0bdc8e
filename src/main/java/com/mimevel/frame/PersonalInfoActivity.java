/*
 * Shows the user's avatar and entry points for changing the profile, and uploads a new avatar.
 * Tapping the avatar area opens a single-image picker with cropping and compression. Its result
 * comes back to onActivityResult under request code 188, which sends the compressed file as a
 * multipart part along with an encrypted user value and the token. A 200 reply posts
 * "uploadSuccess" on the default EventBus and shows the returned image in myIcon. The activity is
 * registered with EventBus from findView to onDestroy and closes itself when "exitlogin" or
 * "resetLogin" is posted.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.entity.UploadIcon;
import com.mimevel.imageloader.ImageLoader_4;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.AESForNodejs;
import com.mimevel.utils.CommonUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * headRoot, headIcon and headIconRow share one click action that opens the picker; myIcon only
     * displays the avatar.
     */
    private RelativeLayout headRoot ;

    private ImageView headIcon ;

    private ImageView headIconRow ;

    private ImageView myIcon ;

    private TextView modifyUserName ;

    private TextView modifyPwd ;

    private TextView modifyPhone ;

    @Override
    protected int bindLayout() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void findView(View rootView) {
        super.findView(rootView);
        // EventBus throws if the same subscriber registers twice, so this runs once per instance
        // and is undone in onDestroy.
        EventBus
                .getDefault()
                .register(this) ;
        headRoot = (RelativeLayout) rootView.findViewById(R.id.personalInfo_headRoot) ;
        headIcon = (ImageView) rootView.findViewById(R.id.personalInfo_headIcon) ;
        headIconRow = (ImageView) rootView.findViewById(R.id.personalInfo_headIconRow) ;
        myIcon = (ImageView) rootView.findViewById(R.id.personalInfo_myIcon) ;
        modifyUserName = (TextView) rootView.findViewById(R.id.personalInfo_modifyUserName) ;
        modifyPwd = (TextView) rootView.findViewById(R.id.personalInfo_modifyPwd) ;
        modifyPhone = (TextView) rootView.findViewById(R.id.personalInfo_modifyPhoneNum) ;
    }

    @Override
    protected void initListener() {
        headRoot.setOnClickListener(this);
        headIcon.setOnClickListener(this);
        headIconRow.setOnClickListener(this);
        modifyUserName.setOnClickListener(this);
        modifyPwd.setOnClickListener(this);
        modifyPhone.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent != null){
            // The URL is passed as read, so a missing extra hands null to ImageLoader_4.
            String iconUrl = intent.getStringExtra("iconUrl") ;
            ImageLoader_4
                    .getInstance()
                    .requestBuilder(getApplicationContext(),iconUrl,
                            ImageLoader_4
                                    .getInstance()
                                    .requestOptions())
                    .into(myIcon) ;
        }
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        ImageView backView = (ImageView) view.findViewById(R.id.mainToolbar_back) ;
        TextView titleView = (TextView) view.findViewById(R.id.mainToolbar_title) ;
        titleView.setText(R.string.personalInfo);
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId() ;
        switch(id){
            case R.id.personalInfo_headRoot:
            case R.id.personalInfo_headIcon:
            case R.id.personalInfo_headIconRow:
                pickPicture() ;
                break;
            case R.id.mainToolbar_back:
                finish();
                break;
            case R.id.personalInfo_modifyUserName:
                break;
            case R.id.personalInfo_modifyPwd:
                // Password and phone changes each open their own screen with a plain intent that
                // carries no extras.
                startActivity(new Intent(this,ModifyPwdActivity.class));
                break;
            case R.id.personalInfo_modifyPhoneNum:
                startActivity(new Intent(this,ModifyPhoneActivity.class));
                break;
        }
    }

    /**
     * Asks for one image, from the gallery or the camera, with a fixed 3:4 crop frame and Luban
     * compression; the result returns to onActivityResult under request code 188, so both places
     * must use the same number.
     */
    private void pickPicture(){
        PictureSelector
                .create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .compressMode(PictureConfig.LUBAN_COMPRESS_MODE)
                .glideOverride(160, 160)
                .withAspectRatio(3, 4)
                .hideBottomControls(true)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .forResult(188);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under code 188 is handled; a cancelled pick or any other request
        // code does nothing.
        if(resultCode == RESULT_OK){
            if(requestCode == 188){
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Uses the first item's compressed path, which relies on compress(true) in
                // pickPicture; single selection mode limits the result to that one item.
                File file = new File(selectList.get(0).getCompressPath()) ;
                final RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The file is sent under the form field "filename", with its own file name and a
                // multipart/form-data body type.
                MultipartBody.Part body = MultipartBody.Part.createFormData("filename", file.getName(), requestFile) ;
                try {
                    CommonUtil.showToast(getApplicationContext(),R.string.uploding);
                    showProgressDialog();
                    // The user value comes from AESForNodejs using the stored phone and password;
                    // if this or building the call throws, the catch only prints the stack trace
                    // and nothing is uploaded.
                    String user = AESForNodejs.encrypt(((BaseApplication)getApplicationContext()).getPhone(), ((BaseApplication)getApplicationContext()).getPassword()) ;
                    RetrofitManager
                            .Companion
                            .getInstance()
                            .createRequest(RequestApi.class)
                            .upLoad(body,user,((BaseApplication)getApplicationContext()).getToken())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<UploadIcon>() {

                                // Each upload's observer keeps its own subscription, so
                                // removeDisposable releases exactly this request and no other.
                                private Disposable disposable ;

                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    disposable = d ;
                                    addDisposable(disposable);
                                }

                                @Override
                                public void onNext(@NonNull UploadIcon uploadIcon) {
                                    removeDisposable(disposable);
                                    if(uploadIcon != null){
                                        // 200 means the upload succeeded: other String subscribers
                                        // get "uploadSuccess" and getData is loaded as the new
                                        // avatar URL. 401 goes to resetLogin; any other code only
                                        // shows the failure toast.
                                        if(uploadIcon.getCode() == 200){
                                            EventBus.getDefault().post("uploadSuccess");
                                            ImageLoader_4
                                                    .getInstance()
                                                    .requestBuilder(getApplicationContext(),uploadIcon.getData(),
                                                            ImageLoader_4
                                                                    .getInstance()
                                                                    .requestOptions())
                                                    .into(myIcon) ;
                                            CommonUtil.showToast(getApplicationContext(),R.string.upload_icon_success);
                                        }else if(uploadIcon.getCode() == 401){
                                            resetLogin(PersonalInfoActivity.this);
                                        }else{
                                            CommonUtil.showToast(getApplicationContext(),R.string.upload_icon_faild);
                                        }
                                        CommonUtil.println(
                                                "haha345  uploadPictureOnNext   ====>  "+uploadIcon.getMsg()
                                        );
                                    }
                                    // Hidden for every reply, including a null body or an error
                                    // code.
                                    hideProgressDialog() ;
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    removeDisposable(disposable);
                                    hideProgressDialog() ;
                                    CommonUtil.showToast(getApplicationContext(),R.string.no_net_info);
                                    CommonUtil.println(
                                            "haha345  uploadPictureFailed   ====>  "+e.getMessage()
                                    );
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void handEventBus(String event){
        if("exitlogin".equals(event)
                ||"resetLogin".equals(event)){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops handEventBus from being called on a destroyed activity.
        super.onDestroy();
        EventBus
                .getDefault()
                .unregister(this) ;
    }
}
