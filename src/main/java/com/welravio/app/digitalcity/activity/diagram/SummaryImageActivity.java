/*
 * Shows a picture detail screen. start packs a parameter id and a menu id into the launching
 * intent. onCreate records the display size in static fields, reads both extras back, then
 * attaches a picture fragment whose argument bundle carries the menu id. getParamId returns the id
 * read from the intent.
 */
package com.welravio.app.digitalcity.activity.diagram;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.fragment.PictureViewFragment;
import com.welravio.app.digitalcity.util.StatusBarUtil;

/**
 * <pre>
 *
 * 图片详情页
 * </pre>
 */
public class SummaryImageActivity extends BaseConfigActivity {
    private String paramId = null;
    private FragmentManager fragmentManager;

    private String menuId;
    /**
     * 屏幕宽度
     */
    public static int screenWidth;
    /**
     * 屏幕高度
     */
    public static int screenHeight;

    private String[] imageUrls=new String[]{"http://f.hiphotos.baidu.com/image/pic/item/c75c10385343fbf25f57e7abb27eca8065388f3b.jpg","http://g.hiphotos.baidu.com/image/pic/item/fd039245d688d43fd1eed3007f1ed21b0ff43bf8.jpg","http://f.hiphotos.baidu.com/image/pic/item/78310a55b319ebc4327336118026cffc1e17162a.jpg"};


    /**
     * The two extras use differently spelled keys, and onCreate must read them back with exactly
     * these strings.
     */
    public static void start(Context context, String param,String menuId) {
        Intent intent = new Intent(context, SummaryImageActivity.class);
        intent.putExtra("intent_key_param_id", param);
        intent.putExtra("INTENT_KEY_MENU_ID",menuId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewQuiet(R.layout.summary_image_activity,true);
        StatusBarUtil.apply(this);

        // The size goes into static fields, so it is shared across all instances and each new
        // onCreate overwrites it.
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Both extras are read before addPictureFragment because the fragment's bundle copies
        // menuId when the fragment is built; reading them afterwards would hand the fragment null.
        paramId = getIntent().getStringExtra("intent_key_param_id");
        menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
        addPictureFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageUrls = null;
    }

    private void addPictureFragment() {
        fragmentManager = getSupportFragmentManager();
        // A fragment restored into the container keeps its earlier arguments, and returning here
        // stops a second one from being stacked on top.
        if (fragmentManager.findFragmentById(R.id.pic_content) != null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        PictureViewFragment pictureViewFragment = new PictureViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_KEY_MENU_ID",menuId);
        pictureViewFragment.setArguments(bundle);
        ft.add(R.id.pic_content, pictureViewFragment);
        ft.commit();
    }

    public String getParamId() {
        return paramId;
    }


}
