package com.welravio.app.digitalcity.activity.diagram;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.fragment.ImageBrowerFragment;

/**
 * <pre>
 * 应用：图库
 * 主要功能：图库的显示界面
 * </pre>
 */
public class ImageBrowerActivity extends BaseConfigActivity {

    /**
     * Written on every onCreate and shared by all instances, so the last created activity's
     * display size wins.
     */
    public static int screenWidth; // 屏幕宽

    public static int screenHeight; // 屏幕高

    private FragmentManager fragmentManager;

    private String [] params = null;

    private int galleryPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewQuiet(R.layout.summary_image_activity,true);
        Log.d("ImageBrower","onCreate...");

        // The fragment is added before params and galleryPosition are read from the intent, so it
        // must not read getImageParams or getGalleryPosition during the commit itself.
        addBrowerFragment();

        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        params = getIntent().getStringArrayExtra("INTENT_KEY_PARAM");
        // Stays -1 when the intent carries no position extra.
        galleryPosition = getIntent().getIntExtra("INTENT_KEY_GALLERY_POSITION", -1);
    }

    private void addBrowerFragment() {
        fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.pic_content) != null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A new fragment is added only when the container holds none, so a restored fragment is
        // reused on recreation.
        ft.add(R.id.pic_content, new ImageBrowerFragment());
        ft.commit();
    }

    public String[] getImageParams() {
        return params;
    }

    public int getGalleryPosition() {
        return galleryPosition;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
