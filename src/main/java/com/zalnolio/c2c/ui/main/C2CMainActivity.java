/*
 * Runs the main screen after login. It shows the friend list, a side drawer with the user's own
 * profile, a title-bar popup menu and an in-list search overlay. The friend list is first filled
 * from the local database cache and then from the server; network callbacks and the search worker
 * thread pass their lists to one Handler through sendMsgToHandler, and that Handler stops the
 * refresh spinner, refills userInfos and feeds the two adapters. During init the remote-desktop
 * SDK is started. Tapping a friend opens a dialog that launches an offer or asker desktop
 * activity, and results from child activities decide whether the friend list or the own profile is
 * fetched again.
 */
package com.zalnolio.c2c.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.a2a.sdk.base.AddOnService;
import com.zalnolio.a2a.sdk.base.StartCallback;
import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;
import com.zalnolio.c2c.base.model.RequestInfo;
import com.zalnolio.c2c.base.view.CircleImageView;
import com.zalnolio.c2c.base.view.EmojiTextView;
import com.zalnolio.c2c.base.view.TitleBar;
import com.zalnolio.c2c.base.view.swipemenulistview.SwipeMenu;
import com.zalnolio.c2c.base.view.swipemenulistview.SwipeMenuCreator;
import com.zalnolio.c2c.base.view.swipemenulistview.SwipeMenuItem;
import com.zalnolio.c2c.base.view.swipemenulistview.SwipeMenuListView;
import com.zalnolio.c2c.base.view.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.zalnolio.c2c.db.UserInfoDbCache;
import com.zalnolio.c2c.net.data.FriendListInfo;
import com.zalnolio.c2c.net.data.RemoveFriendInfo;
import com.zalnolio.c2c.net.data.TokenLoginInfo;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.net.params.FriendListParams;
import com.zalnolio.c2c.net.params.RemoveFriendParams;
import com.zalnolio.c2c.net.params.TokenLoginParams;
import com.zalnolio.c2c.net.params.UserInfoParams;
import com.zalnolio.c2c.net.request.FriendListRequest;
import com.zalnolio.c2c.net.request.RemoveFriendRequest;
import com.zalnolio.c2c.net.request.Request;
import com.zalnolio.c2c.net.request.TokenLoginRequest;
import com.zalnolio.c2c.net.request.UserInfoRequest;
import com.zalnolio.c2c.net.result.FriendListRequestResult;
import com.zalnolio.c2c.net.result.RemoveFriendRequestResult;
import com.zalnolio.c2c.net.result.TokenLoginRequestResult;
import com.zalnolio.c2c.net.result.UserInfoRequestResult;
import com.zalnolio.c2c.ui.desktop.DesktopAskerActivity;
import com.zalnolio.c2c.ui.desktop.DesktopAskerMenuFloatWindow;
import com.zalnolio.c2c.ui.desktop.DesktopOfferActivity;
import com.zalnolio.c2c.ui.info.DetailInfoAvtivity;
import com.zalnolio.c2c.C2CConfig;
import com.zalnolio.c2c.ui.info.MyInfoActivity;
import com.zalnolio.c2c.ui.login.LoginActivity;
import com.zalnolio.c2c.ota.OTAManager;
import com.zalnolio.c2c.ui.opinion.OpinionActivity;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class C2CMainActivity extends BaseActivity {
    /**
     * Handler message code: payload is a List of UserInfo that replaces the friend list; a null
     * payload only stops the refresh spinner.
     */
    private static final int MSG_LOAD_USER_DATA = 0;
    /**
     * Handler message code for a server reply that gave no usable list; it only stops the spinner.
     */
    private static final int MSG_REQUEST_FAILD = 1;
    /**
     * Handler message code for a transport error; it stops the spinner and shows the network error
     * toast.
     */
    private static final int MSG_NET_ERROR = 2;
    /**
     * Handler message code: payload is the list to show in the search result view, and an empty
     * list clears it.
     */
    private static final int MSG_SEARCH_RESULT = 3;
    /**
     * Activity request codes. A RESULT_OK from add-friend, user detail (REQUEST_USER_HEAD) or a
     * remote session (REQUEST_REMOTE) reloads the friend list; see onActivityResult.
     */
    private static final int REQUEST_ADD_FIREND = 13;
    private static final int REQUEST_MY_INFO = 12;
    /**
     * Public, unlike the other request codes; startRemoteId uses it for both the offer and the
     * asker desktop activity.
     */
    public static final int REQUEST_REMOTE = 15;

    /**
     * Used only by the main list's portrait listener; the search list opens the same detail screen
     * without asking for a result.
     */
    private static final int REQUEST_USER_HEAD = 11;

    /**
     * A RESULT_OK from the stranger screen carries "isOffer" and "userInfo" extras, which start a
     * remote session flagged as a stranger request.
     */
    private static final int REQUEST_STRANGER = 14;

    /**
     * True while the title popup menu (llTitleMenu) is visible. Every path that shows or hides the
     * menu also sets this flag and the drawer lock mode, so the three stay in step.
     */
    private boolean isShowMenu = false;

    private EditText etSearch;
    private LinearLayout llSearch;
    private ListView lvSearchResult;

    private View llSearchLogo;
    private View llSearchInput;
    private View llMainLayout;
    private View llSearchInputLogo;

    private SwipeMenuListView smlUserList;
    private SwipeRefreshLayout srlRefresh;

    private View llTitleMenu;

    private DrawerLayout dlSideslip;

    private View lyMain;
    private TitleBar tbTitle;
    /**
     * 数据列表
     */
    private List<UserInfo> userInfos = new ArrayList<UserInfo>();

    /**
     * Adapter for the main list. The first MSG_LOAD_USER_DATA creates it and later ones reuse it,
     * so it stays null until a list has arrived.
     */
    private UserListAdapter adapter;
    
    /**
     * Adapter for the search result list. The first MSG_SEARCH_RESULT creates it, so the item
     * click handler in initSearch expects that message to have been handled before any row exists.
     */
    private UserListAdapter seachAdapter;

    private Handler mHandler = new Handler();

    /**
     * Runs on the thread that created the activity, so all list and adapter updates happen there
     * even when a worker thread or a network callback sent the message. Each case stops the
     * pull-to-refresh spinner if it is running, which is why success, failure and error all go
     * through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_USER_DATA:
                    if (srlRefresh.isRefreshing()) {
                        srlRefresh.setRefreshing(false);
                    }
                    // A null obj arrives only from senders that pass null data; the spinner has
                    // already been stopped above.
                    if (msg.obj == null) {
                        Logd("load user data is null ");
                        break;
                    }
                    List<UserInfo> userListData = (List<UserInfo>) msg.obj;
                    Log.d("pike", "userListData==" + userListData);

                    // userInfos is cleared before it is refilled from the payload. Senders
                    // therefore pass a separate list object, never userInfos itself, because
                    // clearing the same object first would leave it empty.
                    userInfos.clear();
                    userInfos.addAll(userListData);
                    if (userListData != null) {
                        // The adapter is built once with the payload list; later loads hand the
                        // new list to the adapter's own notifyDataSetChanged(List) overload rather
                        // than rebuilding it.
                        if (adapter == null) {
                            adapter = new UserListAdapter(userListData, new UserInfoView.OnUserInfoViewListener(){

                                @Override
                                public void onClickPortrait(View v, UserInfo info) {
                                    Intent intent = new Intent(C2CMainActivity.this, DetailInfoAvtivity.class);
                                    intent.putExtra("userInfo", info);
                                    // Opened for a result so that a RESULT_OK from the detail
                                    // screen reloads the friend list in onActivityResult.
                                    startActivityForResult(intent, REQUEST_USER_HEAD);
                                }

                            });
                            smlUserList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged(userListData);
                        }
                    }

                    break;

                case MSG_REQUEST_FAILD:
                    if (srlRefresh.isRefreshing()) {
                        srlRefresh.setRefreshing(false);
                    }
                    break;

                case MSG_NET_ERROR:
                    if (srlRefresh.isRefreshing()) {
                        srlRefresh.setRefreshing(false);
                    }
                    showToast(R.string.net_error);
                    break;
                case MSG_SEARCH_RESULT:
                    List<UserInfo> searchResult = (List<UserInfo>) msg.obj;
                    // An empty list still reaches the adapter. That is how entering and leaving
                    // search mode clears old results.
                    if (searchResult != null) {
                        if (seachAdapter == null) {
                            seachAdapter = new UserListAdapter(searchResult, new UserInfoView.OnUserInfoViewListener() {

                                @Override
                                public void onClickPortrait(View v, final UserInfo info) {
                                    Intent intent = new Intent(C2CMainActivity.this, DetailInfoAvtivity.class);
                                    intent.putExtra("userInfo", info);
                                    // Unlike the main list, this opens the detail screen without a
                                    // request code, so its result is not watched.
                                    startActivity(intent);
                                }
                            });
                            lvSearchResult.setAdapter(seachAdapter);
                        } else {
                            seachAdapter.notifyDataSetChanged(searchResult);
                        }
                    }
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Before posting, drops any still-pending message with the same code, so only the newest
     * payload of each kind is queued. For example, two MSG_SEARCH_RESULT posts before the Handler
     * runs leave only the second one. Handler.sendMessage may be called from any thread, which
     * searchUser relies on.
     */
    private void sendMsgToHandler(int msgFlag, Object data) {
        removeMsg(msgFlag);
        Message msg = handler.obtainMessage(msgFlag);
        // With null data, obj stays at the null that obtainMessage gives, which the
        // MSG_LOAD_USER_DATA case treats as "nothing to load".
        if (data != null) {
            msg.obj = data;
        }
        handler.sendMessage(msg);
    }

    /**
     * The hasMessages check only skips a removeMessages call that would have no effect.
     */
    private void removeMsg(int msgFlag) {
        if (handler.hasMessages(msgFlag)) {
            handler.removeMessages(msgFlag);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void init(Intent intentTarget) {
        initView();
        initData();
        OTAManager.getInstance().initAutoUpdateVersion(this, null);
        startConnect(SharedPreferencesUtils.getAccountId(), SharedPreferencesUtils.getAccountId());

    }

    private void initView() {
        initToolBar();
        initSideSlipMenu();
        initMain();
        initSearch();
    }

    /**
     * Wires the title bar. The left button toggles the side drawer; the right button toggles the
     * popup menu, and the drawer stays locked closed while that menu is shown.
     */
    private void initToolBar() {
        lyMain = find(R.id.ly_main);
        tbTitle = (TitleBar) find(R.id.tb_title);
        llTitleMenu = find(R.id.rl_title_menu);

        View llMenuStranger = find(R.id.ll_menu_stranger);
        View llMenuAdd = find(R.id.ll_menu_add);

        dlSideslip = (DrawerLayout) find(R.id.dl_sideslip);
        tbTitle.setLeftLayoutClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (dlSideslip.isDrawerOpen(Gravity.LEFT)) {
                    dlSideslip.closeDrawer(Gravity.LEFT);
                } else {
                    dlSideslip.openDrawer(Gravity.LEFT);

                }
            }
        });
        tbTitle.setRightLayoutClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Hiding the menu unlocks the drawer again; showing it locks the drawer closed so
                // a swipe cannot open the drawer under the menu.
                if (isShowMenu) {
                    isShowMenu = false;
                    llTitleMenu.setVisibility(View.GONE);
                    dlSideslip.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                } else {
                    isShowMenu = true;
                    llTitleMenu.setVisibility(View.VISIBLE);
                    dlSideslip.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }

            }
        });

        // A tap on the menu's backdrop dismisses it the same way the right title button does.
        llTitleMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llTitleMenu.setVisibility(View.GONE);

                isShowMenu = false;
                dlSideslip.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });

        llMenuStranger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llTitleMenu.setVisibility(View.GONE);
                isShowMenu = false;
                dlSideslip.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                Intent intentStranger = new Intent(C2CMainActivity.this, StrangerActivity.class);
                // Opened for a result: a RESULT_OK returns the chosen user and role, and
                // onActivityResult starts the session.
                startActivityForResult(intentStranger, REQUEST_STRANGER);
            }
        });

        llMenuAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llTitleMenu.setVisibility(View.GONE);
                isShowMenu = false;
                dlSideslip.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                Intent intentAdd = new Intent(C2CMainActivity.this, AddFriendActivity.class);
                startActivityForResult(intentAdd, REQUEST_ADD_FIREND);
            }
        });

        // Only onDrawerOpened does work: it throttles profile refreshes to at most one per 30
        // seconds using a load time kept in shared preferences.
        dlSideslip.setDrawerListener(new DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View v, float f) {
            }

            @Override
            public void onDrawerOpened(View v) {
                Log.d("pike", "drawer_opened");
                long loadtime = SharedPreferencesUtils.getLoadTime();
                // Worked example: last load at 100,000 ms and now 125,000 ms gives 25,000, which
                // is not over 30,000, so nothing is requested. At 131,000 ms the time is stamped
                // and the profile is fetched. A failed fetch resets the stamp to 0, so the next
                // opening always requests again.
                if (System.currentTimeMillis() - loadtime > 30 * 1000) {
                    SharedPreferencesUtils.setLoadTime(System.currentTimeMillis());
                    updateUserInfo();
                }
            }

            @Override
            public void onDrawerClosed(View v) {
                Log.d("pike", "drawer_close");
            }

        });

    }

    /**
     * Sets up the search overlay. Entering slides the main layout up by the title height, hides
     * the title and shows all friends; cancelling reverses this and clears the query.
     * Pull-to-refresh and the drawer are disabled while the overlay is active.
     */
    private void initSearch() {
        llMainLayout = find(R.id.ll_main_layout);
        llSearchInput = find(R.id.ll_search_input);
        llSearchInputLogo = find(R.id.ll_search_input_logo);
        llSearch = (LinearLayout) find(R.id.ll_search);
        llSearchLogo = find(R.id.ll_search_logo);
        Button btnSearchCancel = (Button) find(R.id.btn_search_cancel);
        etSearch = (EditText) find(R.id.et_search);
        lvSearchResult = (ListView) find(R.id.lv_search_result);
        lvSearchResult.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Expects seachAdapter to exist. Rows appear only after MSG_SEARCH_RESULT has
                // created it.
                Object obj = seachAdapter.getItem(position);
                if (obj != null) {
                    UserInfo item = (UserInfo) obj;
                    showOperDialog(item);
                }
            }
        });

        llSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends an empty list first so results from the previous search are cleared before
                // the overlay becomes visible.
                ArrayList<UserInfo> tmp = new ArrayList<UserInfo>();
                sendMsgToHandler(MSG_SEARCH_RESULT, tmp);
                llSearchInput.setVisibility(View.VISIBLE);

                srlRefresh.setEnabled(false);
                dlSideslip.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // The animation distance is the title bar's current height in pixels, so it
                // matches the bar that is being hidden.
                lyMain.startAnimation(getTitleHideAnim(tbTitle.getHeight(), new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        llSearchInputLogo.startAnimation(getSearchTranslateLeftAnim());
                        llMainLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tbTitle.setVisibility(View.GONE);

                        // When the slide ends, a copy of the whole friend list is shown as the
                        // initial result set. It is a copy so that later changes to userInfos do
                        // not affect the list the search adapter holds.
                        if (userInfos != null && userInfos.size() > 0) {
                            ArrayList<UserInfo> tmp = new ArrayList<UserInfo>();
                            tmp.addAll(userInfos);
                            sendMsgToHandler(MSG_SEARCH_RESULT, tmp);
                        }
                    }
                }));
            }
        });
        btnSearchCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tbTitle.setVisibility(View.VISIBLE);
                llMainLayout.setVisibility(View.VISIBLE);
                // The title and main layout are made visible before the slide-down begins so they
                // animate into place rather than appear at the end.
                lyMain.startAnimation(getShowHideAnim(tbTitle.getHeight(), new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        llSearchInputLogo.startAnimation(getSearchTranslateRightAnim());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // Once the slide ends, the overlay is hidden, the query is cleared, the drawer
                    // and refresh are enabled again and the results are emptied. Clearing the text
                    // also fires the TextWatcher, which starts one more search for the empty
                    // string.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llSearchInput.setVisibility(View.GONE);
                        etSearch.setText("");
                        dlSideslip.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        srlRefresh.setEnabled(true);
                        ArrayList<UserInfo> tmp = new ArrayList<UserInfo>();
                        sendMsgToHandler(MSG_SEARCH_RESULT, tmp);
                    }
                }));
            }
        });
        // Each text change starts a new filter pass in searchUser; the filtering runs off the UI
        // thread.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                searchUser(text.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * Fills the drawer header from the profile values stored in shared preferences, falling back
     * to the account id when no nickname is stored, and wires the three drawer entries.
     */
    private void initSideSlipMenu() {
        View lySideslip = find(R.id.layout_sideslip);
        LinearLayout llMyInfo = (LinearLayout) find(R.id.ll_myinfo);
        LinearLayout llOpinion = (LinearLayout) find(R.id.ll_opinion);
        LinearLayout llExit = (LinearLayout) find(R.id.ll_exit);
        civPortrait = (CircleImageView) find(R.id.civ_portrait);
        tvNickname = (EmojiTextView) find(R.id.tv_nickname);

        // 图片加载
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getImageUrl())) {
            Logd("====================================" + SharedPreferencesUtils.getImageUrl());
            ImageLoader.getInstance().displayImage(SharedPreferencesUtils.getImageUrl(), civPortrait);

        }

        if (!TextUtils.isEmpty(SharedPreferencesUtils.getNickname())) {
            tvNickname.setText(SharedPreferencesUtils.getNickname());
        } else {
            tvNickname.setText(SharedPreferencesUtils.getAccountId());
        }
        llMyInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(C2CMainActivity.this, MyInfoActivity.class);
                // Opened for a result so that a RESULT_OK from the profile editor fetches the
                // profile again.
                startActivityForResult(intent, REQUEST_MY_INFO);
            }
        });

        llOpinion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(C2CMainActivity.this, OpinionActivity.class);
                startActivity(intent);

            }
        });

        llExit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // 防止点击
        lySideslip.setOnClickListener(new OnClickListener() {

            // The listener does nothing; its presence makes the drawer panel consume taps that
            // would otherwise reach views beneath it.
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Pull-to-refresh reloads the friend list from the server. A row tap opens the offer/asker
     * dialog for that friend.
     */
    private void initMain() {
        srlRefresh = (SwipeRefreshLayout) find(R.id.srl_refresh);
        smlUserList = (SwipeMenuListView) find(R.id.sml_user_list);
        initListViewSwipeMenu(smlUserList);
        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromHttp();
            }

        });
        smlUserList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Looks the row up through the main adapter, whose list is the one handed over by
                // the latest MSG_LOAD_USER_DATA.
                Object obj = adapter.getItem(position);
                if (obj != null) {
                    UserInfo item = (UserInfo) obj;
                    showOperDialog(item);
                }

            }
        });

    }

    /**
     * Gives every row a single swipe action, the delete item, so menu index 0 is the only index
     * handled below.
     */
    private void initListViewSwipeMenu(SwipeMenuListView lvListView) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delItem = new SwipeMenuItem(C2CMainActivity.this);
                delItem.setBackground(getResources().getDrawable(R.drawable.list_menu_asker_selector));
                delItem.setWidth(dp2px(70));
                delItem.setTitle(R.string.main_lv_menu_del);
                delItem.setTitleColor(getResources().getColor(R.color.color_ffffff));
                delItem.setTitleSize(16);
                menu.addMenuItem(delItem);
            }
        };

        lvListView.setMenuCreator(creator);

        lvListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        showDelDialog(position);
                        break;
                }
                // Returning false lets the list view carry on with its default handling after the
                // click.
                return false;
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels using the display density. For example, 70 dp
     * at density 2.0 gives 140 px for the delete item width.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    /**
     * The cached list is shown first so the screen is not empty while the server request runs; the
     * server reply then replaces it. The profile is requested in parallel.
     */
    private void initData() {
        getDataFromDB();
        getDataFromHttp();

        updateUserInfo();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The stored expiry is compared in seconds, so the current time is divided by 1000. Worked
        // example: expiry 10,000 s and now 8,500,000 ms gives 10,000 − 8,500 = 1,500, which is
        // below 1,800 (30 minutes), so the token is renewed. Nothing happens when no token is
        // stored.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getToken())) {
            long timestamp = System.currentTimeMillis();
            if ((SharedPreferencesUtils.getTokenExpried() - timestamp / 1000) < (60 * 30)) {
                updateToken();
            }
        }
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent keyEvent) {
        boolean bRet;
        if (KeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            if (dlSideslip.isDrawerOpen(Gravity.LEFT)) {
                dlSideslip.closeDrawer(Gravity.LEFT);
                bRet = true;
            } else if (llSearchInput.getVisibility() == View.VISIBLE) {
                tbTitle.setVisibility(View.VISIBLE);
                llMainLayout.setVisibility(View.VISIBLE);
                lyMain.startAnimation(getShowHideAnim(tbTitle.getHeight(), new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        llSearchInputLogo.startAnimation(getSearchTranslateRightAnim());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llSearchInput.setVisibility(View.GONE);
                        etSearch.setText("");
                        dlSideslip.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        srlRefresh.setEnabled(true);
                        ArrayList<UserInfo> tmp = new ArrayList<UserInfo>();
                        sendMsgToHandler(MSG_SEARCH_RESULT, tmp);
                    }
                }));
                bRet = true;
            } else {
                bRet = super.onKeyDown(KeyCode, keyEvent);
            }
        } else {
            bRet = super.onKeyDown(KeyCode, keyEvent);
        }
        return bRet;
    }

    /**
     * Fetches the user's own profile. On success, each "other" value replaces the base value when
     * it is set, the id and values are stored, the user is cached in the database, and the drawer
     * header is refreshed.
     */
    private void updateUserInfo() {
        Logd("request userinfo");
        UserInfoParams params = new UserInfoParams();
        params.setUrl("http://203.0.113.10/c2c/user/get_user_info");
        params.setAccoutId(SharedPreferencesUtils.getAccountId());
        params.setToken(SharedPreferencesUtils.getToken());

        UserInfoRequest request = new UserInfoRequest(params);
        request.setRequestListener(new Request.RequestListener<UserInfoRequestResult, UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                Logd("---request userinfo success " + data);
                Log.d("pike", "---request userinfo success  = " + data);
                // An empty "other" nickname, avatar or birthday falls back to the base field; for
                // sex, -1 in the "other" field means it is unset.
                if (!TextUtils.isEmpty(data.getOtherNickName())) {
                    SharedPreferencesUtils.setNickname(data.getOtherNickName());
                } else {
                    SharedPreferencesUtils.setNickname(data.getNickName());
                }

                if (!TextUtils.isEmpty(data.getOtherAvatar())) {
                    SharedPreferencesUtils.setImageUrl(data.getOtherAvatar());
                } else {
                    SharedPreferencesUtils.setImageUrl(data.getAvatar());
                }
                if (!TextUtils.isEmpty(data.getOtherBirthday())) {
                    SharedPreferencesUtils.setBirthday(data.getOtherBirthday());
                } else {
                    SharedPreferencesUtils.setBirthday(data.getBirthday());
                }

                if (data.getOtherSex() != -1) {
                    SharedPreferencesUtils.setSex(data.getOtherSex());
                } else {
                    SharedPreferencesUtils.setSex(data.getSex());
                }
                // 保存id
                SharedPreferencesUtils.setAccountId(data.getId());

                // 数据缓存

                UserInfoDbCache.getInstance().saveUserInfo(data);

                // 图片加载
                if (!TextUtils.isEmpty(SharedPreferencesUtils.getImageUrl())) {
                    Logd("====================================" + SharedPreferencesUtils.getImageUrl());
                    ImageLoader.getInstance().displayImage(SharedPreferencesUtils.getImageUrl(), civPortrait);
                }

                if (!TextUtils.isEmpty(SharedPreferencesUtils.getNickname())) {
                    tvNickname.setText(SharedPreferencesUtils.getNickname());
                } else {
                    tvNickname.setText(SharedPreferencesUtils.getAccountId());
                }

            }

            @Override
            public void onFailed(UserInfoRequestResult result) {
                Logd("---request userinfo onFailed " + result);
                // A load time of 0 makes the 30-second check in onDrawerOpened pass on the next
                // opening, so a failed fetch is retried then.
                SharedPreferencesUtils.setLoadTime(0);
                switch (result.getResultType()) {
                    case illegal_token:
                        showToast(R.string.illegal_token);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onError(String error) {
                Logd("---request userinfo onError " + error);
                SharedPreferencesUtils.setLoadTime(0);
            }
        });
        request.request();
    }

    /**
     * Renews the session token using the current one and stores the new token and its expiry for
     * the check in onResume. A failure or error is only logged, so onResume will try again on a
     * later resume.
     */
    private void updateToken() {

        TokenLoginParams params = new TokenLoginParams();
        params.setUrl("http://203.0.113.10/c2c/user/token_login");
        params.setAccount_id(SharedPreferencesUtils.getAccountId());
        params.setToken(SharedPreferencesUtils.getToken());

        TokenLoginRequest request = new TokenLoginRequest(params);
        request.setRequestListener(new Request.RequestListener<TokenLoginRequestResult, TokenLoginInfo>() {
            @Override
            public void onSuccess(TokenLoginInfo data) {
                Logd("------------token update success---------------- ");
                // 保存数据 token expried
                SharedPreferencesUtils.setToken(data.getToken());
                SharedPreferencesUtils.setTokenExpried(data.getExpiredTime());
            }

            @Override
            public void onFailed(TokenLoginRequestResult result) {
                Logd("------------token update onFailed ");
            }

            @Override
            public void onError(String error) {
                Logd("------------token update onError ");
            }
        });
        request.request();
    }

    private void getDataFromDB() {
        // Reads the cached friend list stored under the current account id by getDataFromHttp. A
        // missing or empty cache posts nothing, so the spinner and list stay unchanged.
        FriendListInfo info = UserInfoDbCache.getInstance().getFirendsInfo(SharedPreferencesUtils.getAccountId());
        Log.d("pike", "getDataFromDB == " + info);
        if (info != null) {
            if (info.getUserList() != null && info.getUserList().size() > 0) {
                sendMsgToHandler(MSG_LOAD_USER_DATA, info.getUserList());
            }
        }
    }

    /**
     * Loads the friend list from the server. Every outcome posts a Handler message, so the refresh
     * spinner stops whether the request succeeds, is rejected or cannot connect.
     */
    private void getDataFromHttp() {
        Logd(" get data from http");
        FriendListParams params = new FriendListParams();
        params.setUrl("http://203.0.113.10/c2c/relation/get_friend_list");
        params.setToken(SharedPreferencesUtils.getToken());
        params.setAccoutId(SharedPreferencesUtils.getAccountId());

        FriendListRequest request = new FriendListRequest(params);
        request.setRequestListener(new Request.RequestListener<FriendListRequestResult, FriendListInfo>() {
            @Override
            public void onSuccess(FriendListInfo data) {
                List<UserInfo> userInfo = data.getUserList();
                // A reply with no list is handled like a rejection and only stops the spinner;
                // nothing is cached.
                if (userInfo == null) {
                    sendMsgToHandler(MSG_REQUEST_FAILD, null);
                } else {
                    // The whole reply is cached under the account id before it is posted, so the
                    // next start can show it through getDataFromDB.
                    UserInfoDbCache.getInstance().saveFirendsInfo(SharedPreferencesUtils.getAccountId(), data);
                    sendMsgToHandler(MSG_LOAD_USER_DATA, userInfo);
                }
            }

            @Override
            public void onFailed(FriendListRequestResult result) {
                // Both branches stop the spinner; an invalid token also gets its own toast.
                switch (result.getResultType()) {
                    case illegal_token:
                        showToast(R.string.illegal_token);
                        sendMsgToHandler(MSG_REQUEST_FAILD, null);
                        break;

                    default:
                        sendMsgToHandler(MSG_REQUEST_FAILD, null);
                        break;
                }
            }

            @Override
            public void onError(String error) {
                sendMsgToHandler(MSG_NET_ERROR, null);
            }
        });
        request.request();
    }


    /**
     * Logs out: clears the stored session, stops the SDK, opens the login screen and finishes this
     * activity. The cancel button only closes the dialog.
     */
    private void showExitDialog() {
        showBottomDialog(R.layout.dialog_main_exit, new OnBottomDialogCallback() {
            @Override
            public void onInitView(View v) {
                Button btnExit = (Button) find(v, R.id.btn_user_exit);
                Button btnCancel = (Button) find(v, R.id.btn_cancel);

                btnExit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                        SharedPreferencesUtils.logout();
                        A2ASDKDecorator.getInstance().stop();
                        Intent intent = new Intent(C2CMainActivity.this, LoginActivity.class);
                        startActivity(intent);

                        C2CMainActivity.this.finish();
                    }
                });

                btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * 弹出操作选择对话框
     *
     * @param info
     */
    private void showOperDialog(final UserInfo info) {
        // Both action buttons close the dialog before launching so it is not left over the desktop
        // screen; offer passes isOffer true, asker false, and neither marks the user as a
        // stranger.
        showBottomDialog(R.layout.dialog_remote_oper, new OnBottomDialogCallback() {

            @Override
            public void onInitView(View v) {
                Button btnOffer = (Button) find(v, R.id.btn_offer);
                Button btnAsker = (Button) find(v, R.id.btn_asker);
                Button btnCancel = (Button) find(v, R.id.btn_cancel);

                btnOffer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                        startRemoteId(info, true, false);
                    }
                });

                btnAsker.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                        startRemoteId(info, false, false);
                    }
                });

                btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Refuses to start while the desktop service reports an active session. Otherwise it packs the
     * user into a RequestInfo with fixed settings and opens the offer or the asker desktop
     * activity under REQUEST_REMOTE.
     */
    private void startRemoteId(final UserInfo info, boolean isOffer, boolean isStranger) {
        if (A2ASDKDecorator.getInstance().getDesktopService().isInService()) {
            showToast(R.string.main_in_service);
        } else {
            Log.d("pike", "isOffer " + isOffer);
            final RequestInfo requestInfo = new RequestInfo();
            requestInfo.userInfo = info;
            requestInfo.isForce = false;
            requestInfo.quality = 1;
            requestInfo.requestIdentity = 1;

            Intent intent = new Intent();
            if (isOffer) {
                intent.setClass(C2CMainActivity.this, DesktopOfferActivity.class);
            } else {
                intent.setClass(C2CMainActivity.this, DesktopAskerActivity.class);
            }
            intent.putExtra("REQUEST_INFO", requestInfo);
            intent.putExtra("IS_STRANGER", isStranger);
            startActivityForResult(intent, REQUEST_REMOTE);
        }
    }

    /**
     * The friend id is read from userInfos when the dialog opens, so it relies on userInfos having
     * the same order as the rows of the main adapter.
     */
    private void showDelDialog(final int position) {
        final String friendId = userInfos.get(position).getId();
        showBottomDialog(R.layout.dialog_delete, new OnBottomDialogCallback() {
            @Override
            public void onInitView(View v) {
                Button btnDel = (Button) find(v, R.id.btn_del);
                Button btnCancel = (Button) find(v, R.id.btn_cancel);

                btnDel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row position is passed along with the id, but the removal in
                        // removeFriend matches by id.
                        removeFriend(position, friendId);
                        cancelBottomDialog();
                    }
                });

                btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Sends the removal request and shows a progress dialog that each callback dismisses. On
     * success the first entry with a matching id leaves userInfos, and a copy of the rest is
     * posted so the Handler can clear and refill userInfos from it.
     */
    private void removeFriend(final int position, final String friendId) {
        Logd("removeFriend " + friendId);
        RemoveFriendParams params = new RemoveFriendParams();
        params.setUrl("http://203.0.113.10/c2c/relation/remove_friend");
        params.setToken(SharedPreferencesUtils.getToken());
        params.setAccount_id(SharedPreferencesUtils.getAccountId());
        params.setFriend_id(friendId);

        RemoveFriendRequest request = new RemoveFriendRequest(params);
        request.setRequestListener(new Request.RequestListener<RemoveFriendRequestResult, RemoveFriendInfo>() {

            @Override
            public void onSuccess(RemoveFriendInfo data) {
                cancelProgressDialog();
                for (int i = 0; userInfos != null && i < userInfos.size(); i++) {
                    if (TextUtils.equals(userInfos.get(i).getId(), friendId)) {
                        userInfos.remove(i);
                        break;
                    }
                }
                // A copy is needed because the Handler clears userInfos before adding the payload;
                // posting userInfos itself would leave the list empty.
                List<UserInfo> tmp = new ArrayList<UserInfo>();
                tmp.addAll(userInfos);
                sendMsgToHandler(MSG_LOAD_USER_DATA, tmp);
            }

            @Override
            public void onFailed(RemoveFriendRequestResult result) {
                cancelProgressDialog();
                switch (result.getResultType()) {
                    case illegal_token:
                        showToast(R.string.illegal_token);
                        break;

                    default:
                        showToast(getString(R.string.main_del_friend_failed));
                        break;
                }
            }

            @Override
            public void onError(String error) {
                cancelProgressDialog();
                showToast(getString(R.string.main_del_friend_failed));
            }
        });

        request.request();
        // The progress dialog is shown after request() returns; the callbacks dismiss it, so a
        // reply is expected only after this line has run.
        showProgressDialog(getString(R.string.main_del_loading));
    }

    /**
     * The friend list is copied on the UI thread before the worker thread starts, so the filter
     * never reads userInfos while the Handler changes it. An empty copy sends nothing, which
     * leaves the last results on screen.
     */
    private void searchUser(final String str) {
        final ArrayList<UserInfo> tmp = new ArrayList<UserInfo>();
        tmp.addAll(userInfos);
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (tmp.size() > 0) {

                    ArrayList<UserInfo> result = new ArrayList<UserInfo>();
                    for (UserInfo info : tmp) {
                        // A user matches when any non-empty field among account, nickname, remark,
                        // id and phone number contains the query, and the match is case-sensitive.
                        // An empty query matches every user with at least one such field, because
                        // String.contains("") is true.
                        if (!TextUtils.isEmpty(info.getAccount()) && info.getAccount().contains(str) ||
                                !TextUtils.isEmpty(info.getNickName()) && info.getNickName().contains(str) ||
                                !TextUtils.isEmpty(info.getRemark()) && info.getRemark().contains(str) ||
                                !TextUtils.isEmpty(info.getId()) && info.getId().contains(str) ||
                                !TextUtils.isEmpty(info.getPhoneNumber()) && info.getPhoneNumber().contains(str)) {
                            result.add(info);
                        }
                    }
                    tmp.clear();
                    // Sent from the worker thread; the Handler shows the result on the UI thread,
                    // and a newer pending result replaces an older one that has not been handled
                    // yet.
                    sendMsgToHandler(MSG_SEARCH_RESULT, result);
                }
            }
        }).start();
    }

    /**
     * Moves a view from its place up by height pixels over 200 ms; used on the main layout to
     * slide the title bar out.
     */
    public Animation getTitleHideAnim(int height, AnimationListener listener) {
        TranslateAnimation hideAnim = new TranslateAnimation(0, 0, 0, -height);
        hideAnim.setDuration(200);
        hideAnim.setAnimationListener(listener);
        return hideAnim;
    }

    /**
     * Reverse of getTitleHideAnim: starts height pixels above and moves back to the normal place
     * over 200 ms.
     */
    public Animation getShowHideAnim(int height, AnimationListener listener) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
        anim.setDuration(200);
        anim.setAnimationListener(listener);
        return anim;
    }

    /**
     * Slides a view in from half its own width to the right to its normal place over 200 ms,
     * easing in and out; plays on the search input logo when search mode starts.
     */
    public Animation getSearchTranslateLeftAnim() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }

    /**
     * Slides a view from its place to half its own width to the right over 200 ms, with the
     * default interpolator; plays when search mode ends.
     */
    public Animation getSearchTranslateRightAnim() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(200);
        return anim;
    }

    /**
     * The SDK listeners are registered before start so that they are in place when callback
     * reports the outcome.
     */
    private void startConnect(String accountNo, String accountName) {
        C2CConfig.getInstance(this).registerSdkListeners();
        A2ASDKDecorator.getInstance().start(accountNo, accountName, callback);
    }

    /**
     * Receives the outcome of the SDK start. Success checks the add-on service; failure finishes
     * this screen; a disconnect releases the asker float window, shows the exit dialog and
     * finishes the screen.
     */
    StartCallback callback = new StartCallback() {

        @Override
        public void onSuccess() {
            showToast("success");
            checkAddOnService();
        }

        @Override
        public void onFailed() {
            showToast(R.string.main_connect_failed);
            C2CMainActivity.this.finish();
        }

        @Override
        public void onDisconnected() {
            showToast(R.string.main_disconnect);
            DesktopAskerMenuFloatWindow.getInstance().forceReleaseFloatView();
            showExitDialog();
            C2CMainActivity.this.finish();
        }

        @Override
        public void onAlreadyStart() {
            showToast("already start");
        }

    };

    /**
     * Drawer header views, assigned in initSideSlipMenu and refreshed by updateUserInfo after a
     * profile fetch.
     */
    private CircleImageView civPortrait;
    private EmojiTextView tvNickname;

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        return super.getLastCustomNonConfigurationInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_USER_HEAD || requestCode == REQUEST_ADD_FIREND || requestCode == REQUEST_REMOTE)
                && resultCode == Activity.RESULT_OK) {
            getDataFromHttp();

        } else if (requestCode == REQUEST_MY_INFO && resultCode == Activity.RESULT_OK) {
            updateUserInfo();

        } else if (requestCode == REQUEST_STRANGER && resultCode == Activity.RESULT_OK) {
            boolean isOffer = data.getBooleanExtra("isOffer", true);
            UserInfo userInfo = data.getParcelableExtra("userInfo");
            startRemoteId(userInfo, isOffer, true);
        }
    }

    /**
     * Asks the add-on service whether its component needs an update or an install. Only those two
     * outcomes show a dialog; the other callbacks do nothing.
     */
    private void checkAddOnService() {
        A2ASDKDecorator.getInstance().getAddOnService().startCheckAddOnService(null, new AddOnService.CheckDownloadCallback() {

            @Override
            public void onUpdate() {
                showCheckServiceDialog(true);
            }

            @Override
            public void onNotUpdate() {

            }

            @Override
            public void onNotDetected() {
            }

            @Override
            public void onInstall() {
                showCheckServiceDialog(false);

            }
        });
    }

    /**
     * isUpdate chooses the body text: update wording from onUpdate, download wording from
     * onInstall. The dialog cannot be dismissed with Back or an outside tap, so it closes only
     * through one of its two buttons; "yes" starts the add-on download and install first.
     */
    private void showCheckServiceDialog(boolean isUpdate) {
        final Dialog dialog = new Dialog(this, R.style.common_dialog);
        View view = View.inflate(this, R.layout.dialog_common_view, null);
        final Button btnYes = (Button) view.findViewById(R.id.btn_yes);
        final Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnYes.setText(R.string.dialog_download_addon_yes);
        btnNo.setText(R.string.dialog_download_addon_no);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        title.setText(R.string.dialog_check_addon_title);
        if (isUpdate) {
            content.setText(R.string.dialog_update_addon_content);
        } else {
            content.setText(R.string.dialog_download_addon_content);
        }
        btnYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                A2ASDKDecorator.getInstance().getAddOnService().downloadAndInstall();
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();

    }
}
