/*
 * Second guide page: inflates its layout and loads one drawable into its image view through
 * ImageLoader_4, using the options from requestOptions_1.
 */
package com.mimevel.frame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimevel.R;
import com.mimevel.imageloader.ImageLoader_4;

public class GuideFragment_2 extends Fragment {

    /**
     * The Bundle is empty and nothing reads it; the factory only gives the four guide pages a
     * common way to be created.
     */
    public static GuideFragment_2 newInstance(){
        Bundle bundle = new Bundle();
        GuideFragment_2 fragment = new GuideFragment_2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_view2, container, false);
        ImageView icon = view.findViewById(R.id.guideview2_icon);
        // Same loading path as the other guide pages; only the layout, view id and drawable
        // differ.
        ImageLoader_4.getInstance()
                .requestBuilder(getActivity()
                                .getApplicationContext(),
                        R.drawable.guide_device,
                        ImageLoader_4.getInstance()
                                .requestOptions_1())
                .into(icon);
        return view;
    }
}
