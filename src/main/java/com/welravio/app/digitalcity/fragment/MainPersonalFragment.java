/*
 * Shows the personal page: a round avatar, a settings button and a menu list fetched from the
 * server. Views are looked up in onCreateView, and onActivityCreated then attaches the avatar and
 * row click handlers and posts the menu request. A successful response is copied into menuItems
 * and a new adapter. A row tap maps its position back into menuItems, and openTarget routes that
 * item's target to an activity or a share action. onStart refreshes the avatar from the stored
 * login flag each time the fragment starts.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.ContactUsActivity;
import com.welravio.app.digitalcity.activity.DownloadContentActivity;
import com.welravio.app.digitalcity.activity.SettingActivity;
import com.welravio.app.digitalcity.activity.SlideContentActivity;
import com.welravio.app.digitalcity.activity.login.ModifyActivity;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ShareHelper;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.bean.menu.Menu;
import com.welravio.app.digitalcity.bean.menu.MenuItem;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.ui.PersonalMenuItemView;
import com.welravio.app.digitalcity.widget.CircleNetworkImageView;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;

public class MainPersonalFragment extends BaseFragment {
    protected GroupListAdapter<MenuItem> menuAdapter;
    /**
     * Filled only by setMenuItems, and the row click handler indexes into it, so rows and entries
     * share the same order.
     */
    protected ArrayList<MenuItem> menuItems;
    private RequestQueue requestQueue;

    CircleNetworkImageView headImage;

    ListView listView;

    LoadingView loadingView;

    /**
     * Params id of the last opened target; openTarget writes it before checking the type and sends
     * it with category and content targets.
     */
    private String targetId;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate so it already exists when onActivityCreated calls loadMenu.
        requestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main_personal, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {


        headImage = (CircleNetworkImageView) view.findViewById(R.id.iv_personnal_head);
        // The placeholder and the error image are the same drawable, so a failed avatar download
        // looks the same as one still loading.
        headImage.setDefaultImageResId(R.drawable.icon_personnal_head_defaut);
        headImage.setErrorImageResId(R.drawable.icon_personnal_head_defaut);
        
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        listView = (ListView) view.findViewById(R.id.fragment_personal_list);

        ImageView settingBtn = (ImageView) view.findViewById(R.id.iv_setting);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses request code 0, the same code openTarget uses for category, content and
                // setting targets.
                startActivityForResult(new Intent(getActivity(), SettingActivity.class),
                    0);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile editor with the stored user id, only when
                // DialogUtils.checkLogin passes.
                if (DialogUtils.checkLogin(getActivity())) {
                    String id = PreferenceUtils.getInstance(getActivity()).getString(
                        "preference_user_id");
                    Intent intent = new Intent(getActivity(), ModifyActivity.class);
                    intent.putExtra("INTENT_KEY_PERSON_ID", id);
                    startActivity(intent);
                }
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int viewType,
                    long l) {
                    // Header rows take the first positions, so they are subtracted before indexing
                    // menuItems. With one header, position 3 maps to menuItems.get(2), and a tap
                    // on the header gives -1, which is ignored.
                    final int position = viewType - listView.getHeaderViewsCount();
                    if(position >= 0) {
                        openTarget(menuItems.get(position).getTargetView());
                    }
                }
            });

        loadMenu();

    }

    private void loadMenu() {
        NetworkRequester<Menu> requester = new NetworkRequester<>();
        requester.setCallback(new ResponseCallback<Menu>() {

            @Override
            public void onStart() {
                loadingView.setStatus(1);
            }


            @Override
            public void onResult(RequestResult status, Menu response) {
                if (!isViewDestroyed()) {
                    if (status.isSuccess()) {
                        renderMenu(response);
                    }
                    // Status 0 is set after any result; on failure renderMenu is not called, so
                    // the list keeps what it showed before.
                    loadingView.setStatus(0);
                }
            }
        });
        // The menu is fetched by a POST to the configured "feed.pre.api.url", with the built
        // request sent as a single parameter named "json".
        String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
        String params = RequestBuilder.buildPersonalMenuParams();
        requester.postRequest(requestQueue, url, NetworkRequester.singleParam("json", params),
            Menu.class);
    }

    /**
     * Missing content, missing personal items or an empty array return without touching the list,
     * so an earlier menu stays shown.
     */
    protected void renderMenu(Menu response) {
        if (response.getContent() == null || response.getContent().getPersonalItems() == null
            || response.getContent().getPersonalItems().length == 0) {
            return;

        }
        setMenuItems(response.getContent().getPersonalItems());
    }

    /**
     * Each call copies the array into a fresh list and builds a fresh adapter, replacing both; the
     * click handler then reads the new list.
     */
    public void setMenuItems(MenuItem[] menuItems) {
        this.menuItems = new ArrayList<>();
        this.menuItems.addAll(Arrays.asList(menuItems));

        menuAdapter = new GroupListAdapter<MenuItem>(getActivity(), PersonalMenuItemView.class,
            this.menuItems);
        listView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Only "native" targets act; a null type, any other type or an unmatched flavor does nothing.
     * Category and content open the slide activity with the target and targetId, and download
     * opens the download activity with request code 1. Setting opens settings, share shares the
     * app download, and contact passes the params' link URL when params exist.
     */
    private void openTarget(MenuTargetView target) {
        String type = target.getType();
        if(target.getParams() != null){
            // Written before the type check, so a target that opens nothing still updates
            // targetId, while a target without params leaves the previous id in place.
            targetId = target.getParams().getId();
        }
        if (type == null) {
            return;
        }

        if (type.equals("native")) {

            String flavor = target.getFlavor();
            if(flavor.equals("category") || flavor.equals("content")){

                Intent intent = new Intent(getActivity(),SlideContentActivity.class);
                intent.putExtra("INTENT_KEY_MENU_TARGETVIEW",target);
                intent.putExtra("INTENT_KEY_MENU_ID",targetId);
                startActivityForResult(intent,0);

            }else if (flavor.equals("setting")) {
                startActivityForResult(new Intent(getActivity(), SettingActivity.class),
                    0);
            } else if (flavor.equals("share")) {
                ShareHelper.getInstance().shareAppDownload(getActivity());

            } else if (flavor.equals("download")) {
                Intent intent = new Intent(getActivity(), DownloadContentActivity.class);
                intent.putExtra("INTENT_KEY_MENU_TARGETVIEW", target);
                startActivityForResult(intent, 1);
            } else if(flavor.equals("contact")){
                Intent intent = new Intent(getActivity(),ContactUsActivity.class);
                if(target.getParams() != null) {
                    intent.putExtra("contactUsUrl",
                        target.getParams().getLinkUrl());
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        boolean isLogin = PreferenceUtils.getInstance(getActivity()).getBoolean(
            "preference_key_is_login");
        // The flag is read on every start, so a login or logout made elsewhere changes the avatar
        // when this fragment starts again.
        if (isLogin) {
            loadAvatar();
        } else {

            // Clears the avatar URL and image loader for a logged-out user.
            headImage.setImageUrl(null, null);

        }
        // The menu rows set their icons again, so icons held back on mobile data load once images are allowed.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void loadAvatar() {
        // Reads the flag again, with an explicit false default, before requesting the avatar.
        boolean isLogin = PreferenceUtils.getInstance(getActivity()).getBooleanWithDefault(
            "preference_key_is_login", false);
        if (isLogin) {

            com.android.volley.toolbox.ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();

            String faceUrl = PreferenceUtils.getInstance(getActivity()).getString(
                "preference_users_face_url");

            // The stored face URL is loaded through the application-wide Volley image loader.
            headImage.setImageUrl(faceUrl, imageLoader);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
