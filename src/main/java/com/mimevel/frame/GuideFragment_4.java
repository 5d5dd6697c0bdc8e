/*
 * Final guide page: loads its drawable the same way as the other pages and adds a button that
 * leaves the guide. The button opens the main screen when both a phone number and a token are
 * stored, otherwise the login screen, then posts "finish" on EventBus so that GuideActivity, which
 * registers for that event, closes itself.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.imageloader.ImageLoader_4;
import com.mimevel.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;

public class GuideFragment_4 extends Fragment {

    public static GuideFragment_4 newInstance(){
        Bundle bundle = new Bundle();
        GuideFragment_4 fragment = new GuideFragment_4();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_view4, container, false);
        ImageView iocn = view.findViewById(R.id.guideView4_icon);

        ImageLoader_4.getInstance()
                .requestBuilder(getActivity()
                        .getApplicationContext(),
                        R.drawable.guide_control,
                        ImageLoader_4.getInstance()
                                .requestOptions_1())
                .into(iocn);

        TextView goApp = view.findViewById(R.id.guideView4_goApp);
        // The fragment cannot finish its host directly here, so it starts the next screen and then
        // signals the host through EventBus.
        goApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches post "finish"; only the target activity differs.
                if(isLogin()){
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    // Posted after startActivity, so the next screen is already launching when the
                    // guide closes.
                    EventBus.getDefault().post("finish");
                }else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    EventBus.getDefault().post("finish");
                }
            }
        });

        return view;
    }

    /**
     * 判断用户是否登陆
     */
    private boolean isLogin() {
        // Same check as GuideActivity.isLogin: an empty phone or an empty token means not logged
        // in, and the phone is copied into the application object either way.
        String phone = (String) SPUtils.get(getActivity().getApplicationContext(), "phone", "", "");
        String token = (String) SPUtils.get(getActivity().getApplicationContext(), "token", "", "");

        ((BaseApplication) getActivity().getApplicationContext()).setPhone(phone);

        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(token)){
            return false;
        }
        return true;
    }
}
