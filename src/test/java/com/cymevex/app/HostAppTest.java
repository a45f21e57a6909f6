package com.cymevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import cn.jpush.android.api.JPushInterface;
import com.cymevex.app.contacts.CustomPhoneActivity;
import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.data.MyPhotoBean;
import com.cymevex.app.family.MyPhotoAddActivity;
import com.cymevex.app.framework.MyApplication;
import java.io.File;
import com.cymevex.app.indicator.CirclePageIndicator;
import com.zalnolio.a2a.SdkSessionTest;
import com.zalnolio.c2c.InitiativeActivity;
import com.zalnolio.framework.signal.protocol.SignalStatusCodes.DisconnectType;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopRequestRespond;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopRequest;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopSignalProtocol;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopUserInfo;
import com.zalnolio.protobuf.voip.VoipSignalProtos.VoipProtocol;
import com.cymevex.app.me.HeadImageActivity;
import com.cymevex.app.me.PaymentHistoryActivity;
import com.cymevex.app.me.SearchWYActivity;
import com.cymevex.app.me.SettingActivity;
import com.cymevex.app.me.WuYeActivity;
import com.cymevex.app.recharge.ChargeActivity;
import com.zhibao.zhibaocare.download.UpdateService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.cymevex.app.family.MyPhotoViewActivity;
import org.robolectric.shadows.ShadowDialog;
import android.widget.ImageView;
import com.cymevex.app.ui.activity.AdvertBrowerActivity;
import com.cymevex.app.contacts.PhonebookActivity;
import com.cymevex.app.me.SystemMessageActivity;
import com.landenia.side.jump.util.WhetherJumpUtil;
import com.cymevex.app.ui.activity.MedicationActivity;
import com.cymevex.app.ui.activity.ShortcutActivity;
import com.cymevex.app.dialog.EditLinearLayout;
import com.cymevex.app.ui.activity.SosContactOperateActivity;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import android.widget.DatePicker;
import com.cymevex.app.ui.activity.HealthChartActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.time.Duration;
import java.util.Calendar;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.cymevex.app.bean.CustomDateBean;
import com.cymevex.app.function.track.MyTrackHistoryActivity;
import com.cymevex.app.function.track.MyTrajectoryActivity;
import java.nio.file.Files;
import com.cymevex.app.family.DetailFamilyActivity;
import com.cymevex.app.me.AddFamilyActivity;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.qrcodescan.MipcaActivityCapture;
import com.cymevex.app.ui.view.MyDialogActivity;
import com.cymevex.app.ui.view.RemoteDialogActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import org.robolectric.util.ReflectionHelpers;
import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.view.View;
import android.graphics.Rect;
import android.widget.ScrollView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevex.app.db.Access;
import com.cymevex.app.db.DBOpenHelper;
import com.cymevex.app.fraud.FraudActivity;
import com.cymevex.app.function.heart.HeartActivity;
import com.cymevex.app.ui.activity.EnterActivity;
import com.cymevex.app.ui.activity.BloodPressureActivity;
import com.cymevex.app.ui.activity.MainActivity;
import com.cymevex.app.ui.activity.PedometerActivity;
import com.cymevex.app.ui.activity.SosMapActivity;
import com.cymevex.app.me.PushMessageAvtivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cymevex.app.ui.activity.SosActivity;
import com.cymevex.app.ui.home.BootStartActivity;
import com.cymevex.app.ui.home.GuidePageActivity;
import com.cymevex.app.ui.home.UserAgreementActivity;
import com.cymevex.app.ui.view.NotifacationDialog;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;
import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.c2c.ui.desktop.DesktopAskerActivity;
import java.util.ArrayList;
import com.zalnolio.a2a.lib.sdk.VoipServiceDecorator;
import com.zalnolio.a2a.sdk.A2ASDK;
import com.zalnolio.c2c.PassivityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServers;

/** The family-care app from its launcher, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HostAppTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StubServers();
        servers.useAsProxy();
    }

    @After
    public void tearDown() throws Exception {
        if (A2ASDKDecorator.getInstance().isStart()) {
            A2ASDKDecorator.getInstance().release();
        }
        servers.stop();
        // the database helper is the process's own; each test is a new process with a new database
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "instance", null);
        // so is the last tap's time, which would make the next test's first tap a double tap
        ReflectionHelpers.setStaticField(WhetherJumpUtil.class, "lastJump", 0L);
        MyApplication.myPhotoList.clear();
        MyApplication.myPhotoViewList.clear();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", done.call());
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void assertNext(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    /** Taps a control as a user does: it shows with an area and holds the given word, or with null some text. */
    public static void tap(View control, String word) {
        Rect shown = new Rect();
        assertTrue("not shown", control.isShown() && control.getGlobalVisibleRect(shown) && !shown.isEmpty());
        String text = words(control);
        assertTrue(text, word == null ? !text.isEmpty() : text.contains(word));
        control.performClick();
    }

    private static String words(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(words(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Splash, guide and agreement on the first start, up to the log-in screen. */
    private EnterActivity logInScreen() {
        BootStartActivity boot = start(BootStartActivity.class, null);
        assertNext(boot, GuidePageActivity.class);
        GuidePageActivity guide = start(GuidePageActivity.class, null);
        guide.findViewById(R.id.guide_enter_btn).performClick();
        assertNext(guide, EnterActivity.class);
        EnterActivity enter = start(EnterActivity.class, null);
        Intent agreement = shadowOf(enter).getNextStartedActivityForResult().intent;
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        shadowOf(enter).receiveResult(agreement, Activity.RESULT_OK, new Intent().putExtra("type", "agree"));
        return enter;
    }

    private static void logIn(EnterActivity enter, String account, String password) {
        ((EditText) enter.findViewById(R.id.enter_account_et)).setText(account);
        ((EditText) enter.findViewById(R.id.enter_password_et)).setText(password);
        enter.findViewById(R.id.enter_login_btn).performClick();
    }

    /** Logs in from the first start and waits for the home tab to show the bound parent. */
    private MainActivity home() throws Exception {
        final EnterActivity enter = logInScreen();
        logIn(enter, "13800000001", "123456");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return enter.isFinishing();
            }
        });
        assertNext(enter, MainActivity.class);
        assertEquals("2001", PreferenceUtil.getId(enter));
        assertEquals("100001", Access.getListMap("select * from T_USER").get(0).get("USER_NUMBER"));

        homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = homeScreen.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Mum".equals(((TextView) main.findViewById(R.id.tv_appellation)).getText().toString());
            }
        });
        assertEquals("3001", PreferenceUtil.getParentID(main));
        return main;
    }

    /** The home screen that home() started. */
    private ActivityController<MainActivity> homeScreen;

    @Test
    public void firstStartLogsInHomeShowsTheBoundParentAndAsksForRemoteAssistanceWhichARefusalEnds() throws Exception {
        home().findViewById(R.id.remote_assistance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // turned, the screen is made anew, and so is its dialog, which goes without the screen's callback
        final MainActivity main = homeScreen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getFragmentManager().findFragmentByTag("remote_quest_dialog"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Mum".equals(((TextView) main.findViewById(R.id.tv_appellation)).getText().toString());
            }
        });
        // the tap again comes after half a second, or it would be taken for a double tap
        Thread.sleep(600);
        main.findViewById(R.id.remote_assistance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NotifacationDialog dialog = (NotifacationDialog) main.getFragmentManager()
                .findFragmentByTag("remote_quest_dialog");
        dialog.getDialog().findViewById(R.id.confirm_dialog).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(main).peekNextStartedActivity();
                return next != null && PassivityActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        Intent waiting = shadowOf(main).getNextStartedActivity();
        assertEquals("3001", waiting.getStringExtra("to_user_id"));
        // the other member refuses in their dialog: the server pushes the refusal and the request ends
        final PassivityActivity asking = start(PassivityActivity.class, waiting);
        RemoteDialogActivity other = Robolectric.buildActivity(RemoteDialogActivity.class, new Intent()
                .putExtra("BINDER_NAME", "Alice").putExtra("OTHER_ACCOUNT", "100001").putExtra("OTHER_ID", "2001"))
                .create().get();
        other.findViewById(R.id.cancel_dialog).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return asking.isFinishing();
            }
        });
        assertEquals("对方拒绝远程协助", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFunctionOfTheBoundParentOpensItsScreen() throws Exception {
        MainActivity main = home();
        GridView grid = (GridView) main.findViewById(R.id.remote_gridview);
        assertEquals(7, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertNext(main, SosActivity.class);
    }

    @Test
    public void theArrowsSwitchBetweenTheBoundParentsButNotTwiceInHalfASecond() throws Exception {
        MainActivity main = home();
        TextView name = (TextView) main.findViewById(R.id.tv_appellation);
        main.findViewById(R.id.iv_right).performClick();
        assertEquals("Dad", name.getText().toString());
        assertEquals("3002", PreferenceUtil.getParentID(main));
        assertEquals(0, ((GridView) main.findViewById(R.id.remote_gridview)).getAdapter().getCount());
        main.findViewById(R.id.iv_left).performClick();
        assertEquals("Dad", name.getText().toString());
        Thread.sleep(600);
        main.findViewById(R.id.iv_left).performClick();
        assertEquals("Mum", name.getText().toString());
        assertEquals("3001", PreferenceUtil.getParentID(main));
    }

    @Test
    public void heartRateShowsTheBoundParentsRatesOfToday() throws Exception {
        MainActivity main = home();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !Access.getListMap("select * from T_USERUNREAD where OTHER_TYPE = '4'").isEmpty();
            }
        });
        ((GridView) main.findViewById(R.id.remote_gridview)).performItemClick(null, 1, 1);
        assertNext(main, HeartActivity.class);
        HeartActivity heart = start(HeartActivity.class, null);
        final ViewGroup columns = (ViewGroup) ((ViewGroup) heart.findViewById(R.id.health_his_view)).getChildAt(0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return columns.getChildCount() > 0;
            }
        });
        assertEquals(1, columns.getChildCount());
        assertEquals("72BMP", ((TextView) columns.getChildAt(0).findViewById(R.id.value_tv)).getText().toString());
        // opening the rates read the parent's heart-rate messages
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Access.getListMap("select * from T_USERUNREAD where OTHER_TYPE = '4'").isEmpty()
                        && servers.host.unreadOf("2001").length() == 1;
            }
        });
        heart.findViewById(R.id.heart_week_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ViewGroup week = (ViewGroup) ((ViewGroup) heart.findViewById(R.id.health_his_view)).getChildAt(0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return week.getChildCount() > 0;
            }
        });
    }

    @Test
    public void fraudListsTheParentsCallsAndItsSwitchIsKept() throws Exception {
        MainActivity main = home();
        ((GridView) main.findViewById(R.id.remote_gridview)).performItemClick(null, 3, 3);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FraudActivity.class.getName(), next.getComponent().getClassName());
        final FraudActivity fraud = start(FraudActivity.class, next);
        final ListView calls = (ListView) fraud.findViewById(R.id.bindlist_lv);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return calls.getAdapter().getCount() > calls.getHeaderViewsCount();
            }
        });
        View row = calls.getAdapter().getView(calls.getHeaderViewsCount(), null, calls);
        assertEquals("17000000000", ((TextView) row.findViewById(R.id.phone_num_tv)).getText().toString());
        assertEquals("诈", ((TextView) row.findViewById(R.id.mark)).getText().toString());

        fraud.findViewById(R.id.title_right_text).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(Access.getListMap("select * from T_BINDER").get(0).get("PUSH_STATUS"));
            }
        });
        assertEquals("0", servers.host.bind("2001", "3001").getString("push_status"));
    }

    @Test
    public void bloodPressureListsTheParentsRecordsByDay() throws Exception {
        MainActivity main = home();
        ((GridView) main.findViewById(R.id.remote_gridview)).performItemClick(null, 2, 2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BloodPressureActivity.class.getName(), next.getComponent().getClassName());
        BloodPressureActivity pressure = start(BloodPressureActivity.class, next);
        final ListView records = (ListView) pressure.findViewById(R.id.bloopre_listview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return records.getAdapter() != null && records.getAdapter().getCount() == 2;
            }
        });
        View newest = records.getAdapter().getView(0, null, records);
        assertEquals("128/82mmHg", ((TextView) newest.findViewById(R.id.list_content_blopre)).getText().toString());
        assertEquals(View.VISIBLE, records.getAdapter().getView(1, null, records).findViewById(R.id.title).getVisibility());
    }

    @Test
    public void pedometerSumsTheParentsStepsOfTheWeek() throws Exception {
        MainActivity main = home();
        ((GridView) main.findViewById(R.id.remote_gridview)).performItemClick(null, 5, 5);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PedometerActivity.class.getName(), next.getComponent().getClassName());
        PedometerActivity pedometer = start(PedometerActivity.class, next);
        ViewPager pages = (ViewPager) pedometer.findViewById(R.id.step_record_vp);
        final TextView weekSteps = (TextView) pages.getChildAt(0).findViewById(R.id.step_week_step);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "4000".equals(weekSteps.getText().toString());
            }
        });
    }

    @Test
    public void unreadMessagesShowTheRedPointUntilTheMessagesAreOpenedWhichListThem() throws Exception {
        final MainActivity main = home();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.main_red_point).getVisibility() == View.VISIBLE;
            }
        });
        // the home tab keeps listening for the read messages after the tabs were switched
        main.findViewById(R.id.main_tab_family).performClick();
        main.findViewById(R.id.main_tab_home).performClick();
        main.findViewById(R.id.main_messages).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PushMessageAvtivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PushMessageAvtivity> screen = Robolectric.buildActivity(PushMessageAvtivity.class, next).setup();
        PushMessageAvtivity messages = screen.get();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Access.getListMap("select * from T_USERUNREAD where OTHER_TYPE = '0'").isEmpty()
                        && servers.host.unreadOf("2001").length() == 1;
            }
        });
        final ListView list = ((PullToRefreshListView) messages.findViewById(R.id.push_message_lv)).getRefreshableView();
        // both messages, the second without a position
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        int sos = list.getHeaderViewsCount();
        assertEquals("Mum sent an SOS", ((Map<?, ?>) list.getAdapter().getItem(sos)).get("content"));
        list.performItemClick(null, sos, sos);
        Intent map = shadowOf(messages).getNextStartedActivity();
        assertEquals(SosMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("39.91", map.getStringExtra("lat"));
        Marker sosMarker = ReflectionHelpers.getField(start(SosMapActivity.class, map), "sosMarker");
        assertEquals(39.91, sosMarker.getPosition().latitude, 1e-9);
        // a push after the next page was pulled in reloads the list from its first page: nothing is listed twice
        servers.addEndpoint("/yunTP/api/common/messageReply/messageList", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                String page = body.replaceAll(".*pageNo=(\\d+).*", "$1");
                return "{\"ret_code\": \"0\", \"messagelist\": [{\"messageId\": \"p" + page + "\", \"content\": \"page " + page
                        + "\", \"createTime\": \"2026-05-03 08:00:00\", \"headPhoto\": \"\", \"type\": \"12\", \"gps\": \"\"}]}";
            }
        });
        messages.onPullUpToRefresh(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 3;
            }
        });
        messages.sendBroadcast(new Intent("action.message.request"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 1;
            }
        });
        assertEquals("page 1", ((Map<?, ?>) list.getAdapter().getItem(sos)).get("content"));
        // once the list is left, a pushed message no longer reloads it
        screen.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("action.message.request")));
    }

    @Test
    public void theSystemMessageShowsTheServersNewest() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_tab_me).performClick();
        main.findViewById(R.id.me_system).performClick();
        final SystemMessageActivity system = start(SystemMessageActivity.class, shadowOf(main).getNextStartedActivity());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Welcome".equals(((TextView) system.findViewById(R.id.head_title)).getText().toString());
            }
        });
    }

    /** The "me" page's family entry: the family list with the bound parents. */
    private MyFamilyActivity family(MainActivity main) throws Exception {
        main.findViewById(R.id.main_tab_me).performClick();
        main.findViewById(R.id.me_family).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFamilyActivity.class.getName(), next.getComponent().getClassName());
        final MyFamilyActivity family = start(MyFamilyActivity.class, next);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return bound(family).getCount() == 2;
            }
        });
        return family;
    }

    private static Adapter bound(MyFamilyActivity family) {
        return ((HeaderViewListAdapter) ((ListView) family.findViewById(R.id.bindlist_lv)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void aScannedCodeBindsTheDeviceWhichJoinsTheFamilyListAndTheHomeTab() throws Exception {
        MainActivity main = home();
        final MyFamilyActivity family = family(main);
        family.findViewById(R.id.title_right_text).performClick();
        MipcaActivityCapture capture = start(MipcaActivityCapture.class,
                shadowOf(family).getNextStartedActivityForResult().intent);
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("13900000007", BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x < 200 && y < 200 && code.get(x, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Intent add = shadowOf(capture).getNextStartedActivity();
        assertEquals(AddFamilyActivity.class.getName(), add.getComponent().getClassName());
        final AddFamilyActivity adding = start(AddFamilyActivity.class, add);
        assertEquals("13900000007", ((EditText) adding.findViewById(R.id.add_family_et)).getText().toString());
        ((EditText) adding.findViewById(R.id.add_family_tv4)).setText("Gran");
        adding.findViewById(R.id.title_right_text).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return adding.isFinishing() && bound(family).getCount() == 3;
            }
        });
        assertEquals("Gran", ((BindUserBean) bound(family).getItem(2)).getBindName());
        main = start(MainActivity.class, null);
        final TextView name = (TextView) main.findViewById(R.id.tv_appellation);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Mum".equals(name.getText().toString());
            }
        });
        main.findViewById(R.id.iv_left).performClick();
        assertEquals("Gran", name.getText().toString());
    }

    @Test
    public void aPickedContactWithAnUnknownNumberGetsTheServersMessageAndNoHomeScreen() throws Exception {
        home();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        CustomPhoneActivity picker = start(CustomPhoneActivity.class, new Intent().putExtra("fromjump", "addfamily"));
        ListView contacts = (ListView) picker.findViewById(R.id.contact_lv);
        contacts.performItemClick(null, 0, 0);
        Intent add = shadowOf(picker).getNextStartedActivity();
        assertEquals(AddFamilyActivity.class.getName(), add.getComponent().getClassName());
        AddFamilyActivity adding = start(AddFamilyActivity.class, add);
        assertEquals("Lee", ((EditText) adding.findViewById(R.id.add_family_tv4)).getText().toString());
        assertEquals("13900000000", ((EditText) adding.findViewById(R.id.add_family_et)).getText().toString());
        ShadowToast.reset();
        adding.findViewById(R.id.title_right_text).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(adding.getString(R.string.user_account_not_exist), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(adding).clearNextStartedActivities();
        adding.findViewById(R.id.btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertNull(shadowOf(adding).getNextStartedActivity());
        assertEquals(0, Access.getListMap("select * from T_BINDER where BINDER_PHONE = '13900000000'").size());
    }

    /** The phone's contacts: one, with a number no device has. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { "Lee", "139 0000 0000" });
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void unbindingAMemberRemovesItFromTheFamilyList() throws Exception {
        final MyFamilyActivity family = family(home());
        ((ListView) family.findViewById(R.id.bindlist_lv)).performItemClick(null, 1, 1);
        Intent detail = shadowOf(family).getNextStartedActivityForResult().intent;
        assertEquals("13900000009", detail.getStringExtra("BINDER_PHONE"));
        final DetailFamilyActivity detailScreen = start(DetailFamilyActivity.class, detail);
        detailScreen.findViewById(R.id.unbind_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return detailScreen.isFinishing();
            }
        });
        assertEquals(MyFamilyActivity.DELETE_DATE_RESULT_CODE, shadowOf(detailScreen).getResultCode());
        shadowOf(family).receiveResult(detail, MyFamilyActivity.DELETE_DATE_RESULT_CODE, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return bound(family).getCount() == 1;
            }
        });
        assertEquals("Dad", ((BindUserBean) bound(family).getItem(0)).getBindName());
    }

    @Test
    public void aBindPushOpensItsDialogWhichOpensTheFamilyAndARemotePushAsksToAccept() throws Exception {
        final MainActivity main = home();
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
            // the activities started so far
        }
        main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(main.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"ret_code\":\"0\",\"msg_type\":\"12\",\"msg_content\":\"Gran wants to bind\",\"phone\":\"13900000007\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(MyDialogActivity.class.getName(), dialog.getComponent().getClassName());
        MyDialogActivity shown = start(MyDialogActivity.class, dialog);
        assertEquals("Gran wants to bind", ((TextView) shown.findViewById(R.id.title_tv)).getText().toString());
        shown.findViewById(R.id.confirm_tv).performClick();
        assertEquals(MyFamilyActivity.class.getName(),
                shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());

        main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(main.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"ret_code\":\"0\",\"msg_type\":\"53\",\"other_id\":\"3001\",\"other_account\":\"mum\"}"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(main.getApplication()).peekNextStartedActivity();
                return next != null && RemoteDialogActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        assertEquals("Mum", shadowOf(main.getApplication()).getNextStartedActivity().getStringExtra("BINDER_NAME"));
    }

    @Test
    public void theFamilyTabShowsThePhotosAndAnAddedPhotoJoinsThem() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_tab_family).performClick();
        main.findViewById(R.id.main_tab_home).performClick();
        main.findViewById(R.id.main_tab_family).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView photos = ((PullToRefreshListView) main.findViewById(R.id.myfamily_lv)).getRefreshableView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(photos) == 1;
            }
        });
        MyPhotoBean garden = (MyPhotoBean) photos.getAdapter().getItem(photos.getHeaderViewsCount());
        assertEquals("The garden", garden.getTitle());
        main.findViewById(R.id.addPhoto_iv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyPhotoAddActivity.class.getName(), next.getComponent().getClassName());
        final MyPhotoAddActivity adding = start(MyPhotoAddActivity.class, next);
        adding.findViewById(R.id.photo_pick_btn).performClick();
        Intent pick = shadowOf(adding).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
        shadowOf(adding).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return adding.isFinishing() && rows(photos) == 2;
            }
        });
        assertEquals("Mum", ((MyPhotoBean) photos.getAdapter().getItem(photos.getHeaderViewsCount())).getHead_nick());
    }

    @Test
    public void locateNowMarksTheParentsPositionAndTheFlashlightIsAsked() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.map_location).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyTrajectoryActivity.class.getName(), next.getComponent().getClassName());
        final MyTrajectoryActivity map = start(MyTrajectoryActivity.class, next);
        Thread.sleep(600);
        map.findViewById(R.id.mapLoaction).performClick();
        awaitToast("定位请求已发送");
        // the device reports within 15 s; then its newest position is fetched and named
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "39.9087, 116.3975".equals(((TextView) map.findViewById(R.id.pos_tv)).getText().toString());
            }
        });
        Marker marker = ReflectionHelpers.getField(map, "currentMarker");
        assertEquals(116.3975, marker.getPosition().longitude, 1e-9);
        map.findViewById(R.id.flashlight_tv).performClick();
        awaitToast("请求手电筒请求已发送成功");
    }

    @Test
    public void theTrackReplayDrawsTodaysPositionsInOrderAndADayWithoutSaysSo() throws Exception {
        home();
        ActivityController<MyTrackHistoryActivity> screen = Robolectric.buildActivity(MyTrackHistoryActivity.class).setup();
        final MyTrackHistoryActivity track = screen.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(track, "mVirtureRoad") != null;
            }
        });
        Polyline road = ReflectionHelpers.getField(track, "mVirtureRoad");
        assertEquals(3, road.getPoints().size());
        assertEquals(39.9120, road.getPoints().get(0).latitude, 1e-9);
        assertEquals(39.9087, road.getPoints().get(2).latitude, 1e-9);
        // a pause and a quick play again leave only the new replay running, and leaving the screen ends it
        track.findViewById(R.id.player).performClick();
        Thread.sleep(100);
        Set<Thread> first = replays();
        track.findViewById(R.id.player).performClick();
        track.findViewById(R.id.player).performClick();
        Thread.sleep(1000);
        Set<Thread> second = replays();
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        assertFalse(second.containsAll(first));
        screen.pause().stop().destroy();
        Thread.sleep(1000);
        assertEquals(0, replays().size());

        final MyTrackHistoryActivity again = start(MyTrackHistoryActivity.class, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(again, "mVirtureRoad") != null;
            }
        });
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ShadowToast.reset();
        again.clickDate(new CustomDateBean(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH)));
        awaitToast("无定位数据");
    }

    /** The track's replay threads that run now. */
    private static Set<Thread> replays() {
        Set<Thread> replays = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getEnclosingClass() == MyTrackHistoryActivity.class) {
                replays.add(thread);
            }
        }
        return replays;
    }

    /** The list's rows, less its pull header and footer views. */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void theHealthChartsDrawAChosenMonthAndSayWhenAMonthHasNoRecords() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_tab_me).performClick();
        // the "me" list is taller than the screen: scrolled down, its last entry shows whole
        ScrollView me = (ScrollView) main.findViewById(R.id.main_me);
        shadowOf(Looper.getMainLooper()).idle();
        me.scrollTo(0, me.getChildAt(0).getHeight());
        View health = main.findViewById(R.id.me_health);
        Rect shown = new Rect();
        assertTrue(health.getLocalVisibleRect(shown) && shown.height() == health.getHeight() && shown.height() > 0);
        health.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthChartActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HealthChartActivity> screen = Robolectric.buildActivity(HealthChartActivity.class, next).setup();
        final HealthChartActivity charts = screen.get();
        final TextView empty = (TextView) charts.findViewById(R.id.blood_empty_tv);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE && "当前月份没有数据显示".equals(empty.getText().toString());
            }
        });
        List<Entry> high = chartOfMay(charts, R.id.blood_choose_month, R.id.blood_chart).getDataSetByIndex(0).getValues();
        assertEquals(2, high.size());
        assertEquals(135f, high.get(0).getY(), 0f);
        assertEquals(128f, high.get(1).getY(), 0f);

        charts.findViewById(R.id.chart_tab_sugar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // twelve readings in May, newest first, the newest without a value: the before-meal line keeps the server's order
        ILineDataSet beforeMealLine = chartOfMay(charts, R.id.glucose_choose_month, R.id.glucose_chart).getDataSetByIndex(1);
        assertEquals("dinner_before", beforeMealLine.getLabel());
        List<Entry> beforeMeal = beforeMealLine.getValues();
        assertEquals(2, beforeMeal.size());
        assertEquals(6.1f, beforeMeal.get(0).getY(), 0f);
        assertEquals(5.2f, beforeMeal.get(1).getY(), 0f);
        assertTrue(beforeMeal.get(0).getX() < beforeMeal.get(1).getX());

        charts.findViewById(R.id.chart_tab_temperature).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // three readings in May, the newest without a value, which draws no point
        List<Entry> temperature = chartOfMay(charts, R.id.thermo_choose_month, R.id.thermostat_chart).getDataSetByIndex(0).getValues();
        assertEquals(2, temperature.size());
        assertEquals(37.1f, temperature.get(temperature.size() - 1).getY(), 1e-6f);

        // a month asked for just before the screen is left: its reply, held until then, finds no chart to draw
        final CountDownLatch left = new CountDownLatch(1);
        final CountDownLatch answered = new CountDownLatch(1);
        servers.addEndpoint("/yunTP//api/temperature/history.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                left.await();
                answered.countDown();
                return "{\"ret_code\": 0, \"list\": [{\"test_value\": \"36.6\", \"date_time\": \"2026-05-01 08:00\"}]}";
            }
        });
        pickMay(charts, R.id.thermo_choose_month);
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        left.countDown();
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Picks May 2026 with the chart's month picker and waits for its chart. */
    private static LineData chartOfMay(Activity charts, int chooser, int chartId) throws Exception {
        final LineChart chart = (LineChart) charts.findViewById(chartId);
        chart.clear();
        pickMay(charts, chooser);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return chart.getVisibility() == View.VISIBLE && chart.getData() != null;
            }
        });
        return chart.getData();
    }

    /** Picks May 2026 with the chart's month picker. */
    private static void pickMay(Activity charts, int chooser) {
        tap(charts.findViewById(chooser), null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(2026, 4, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sosContactsAreAddedEditedAndDeletedAndOneWithoutANumberIsRefused() throws Exception {
        MainActivity main = home();
        ((GridView) main.findViewById(R.id.remote_gridview)).performItemClick(null, 0, 0);
        final SosActivity sos = start(SosActivity.class, shadowOf(main).getNextStartedActivity());
        final ListView list = (ListView) sos.findViewById(R.id.sos_lv);
        awaitRows(list, "Tom  13700000001");

        sos.findViewById(R.id.sos_add_btn).performClick();
        Intent add = shadowOf(sos).getNextStartedActivityForResult().intent;
        assertEquals("2", add.getStringExtra("order"));
        saveContact(start(SosContactOperateActivity.class, add), "Ann", "");
        awaitToast(sos.getString(R.string.add_fail));
        assertEquals(124, saveContact(start(SosContactOperateActivity.class, add), "Ann", "13700000002"));
        shadowOf(sos).receiveResult(add, 124, null);
        awaitRows(list, "Tom  13700000001", "Ann  13700000002");

        list.performItemClick(null, 1, 1);
        Intent edit = shadowOf(sos).getNextStartedActivityForResult().intent;
        SosContactOperateActivity editing = start(SosContactOperateActivity.class, edit);
        editing.findViewById(R.id.title_right_text).performClick();
        assertEquals(124, saveContact(editing, "Ann", "13700000003"));
        shadowOf(sos).receiveResult(edit, 124, null);
        awaitRows(list, "Tom  13700000001", "Ann  13700000003");

        list.performItemClick(null, 0, 0);
        Intent delete = shadowOf(sos).getNextStartedActivityForResult().intent;
        final SosContactOperateActivity deleting = start(SosContactOperateActivity.class, delete);
        deleting.findViewById(R.id.title_right_text).performClick();
        deleting.findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return deleting.isFinishing();
            }
        });
        assertEquals(125, shadowOf(deleting).getResultCode());
        shadowOf(sos).receiveResult(delete, 125, null);
        awaitRows(list, "Ann  13700000003");
    }

    /** Fills the contact screen, saves and waits for it to close; its result code. */
    private static int saveContact(final SosContactOperateActivity contact, String name, String number) throws Exception {
        ((EditLinearLayout) contact.findViewById(R.id.input_name)).getInputView().setText(name);
        ((EditLinearLayout) contact.findViewById(R.id.input_num)).getInputView().setText(number);
        contact.findViewById(R.id.title_right_text).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return contact.isFinishing();
            }
        });
        return shadowOf(contact).getResultCode();
    }

    private static void awaitRows(final ListView list, final String... rows) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                if (list.getAdapter().getCount() != rows.length) {
                    return false;
                }
                for (int i = 0; i < rows.length; i++) {
                    if (!rows[i].equals(list.getAdapter().getItem(i))) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void quickContactsRemindersAndThePhoneBookListWhatTheParentsDeviceKeeps() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.quick_contact).performClick();
        Intent quick = shadowOf(main).getNextStartedActivity();
        assertEquals("8", quick.getStringExtra("listcount"));
        ShortcutActivity shortcut = start(ShortcutActivity.class, quick);
        assertEquals("Mum 的快捷联系人，最多 8 个", ((TextView) shortcut.findViewById(R.id.list_hint_tv)).getText().toString());
        awaitRows((ListView) shortcut.findViewById(R.id.list_lv), "Tom  13700000001", "Alice  13800000001");
        Thread.sleep(600);
        main.findViewById(R.id.remo_remind).performClick();
        Intent reminders = shadowOf(main).getNextStartedActivity();
        assertEquals(MedicationActivity.class.getName(), reminders.getComponent().getClassName());
        MedicationActivity remind = start(MedicationActivity.class, reminders);
        awaitRows((ListView) remind.findViewById(R.id.list_lv), "08:00  降压药 1 片", "20:00  降糖药 1 片");
        ((GridView) main.findViewById(R.id.remote_gridview)).performItemClick(null, 6, 6);
        Intent phonebook = shadowOf(main).getNextStartedActivity();
        assertEquals(PhonebookActivity.class.getName(), phonebook.getComponent().getClassName());
        PhonebookActivity book = start(PhonebookActivity.class, phonebook);
        awaitRows((ListView) book.findViewById(R.id.list_lv), "Alice  13800000001", "Doctor Li  13600000001");
    }

    @Test
    public void theDiscoverCarouselShowsTheAdvertsAndATapOpensItsPage() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_tab_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter().getCount() == 2;
            }
        });
        // a page's advert answers taps once the page is selected
        ((CirclePageIndicator) main.findViewById(R.id.indicator)).onPageSelected(1);
        List<ImageView> adverts = ReflectionHelpers.getField(
                main.getSupportFragmentManager().findFragmentById(R.id.main_container), "imageViews");
        adverts.get(1).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        while (page != null && !AdvertBrowerActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(AdvertBrowerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://adverts.example/monitor", page.getStringExtra("url"));
    }

    @Test
    public void aParentsNameOpensTheirAlbumAndMyAlbumsCoverIsSetFromAPickedPicture() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_tab_family).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView photos = ((PullToRefreshListView) main.findViewById(R.id.myfamily_lv)).getRefreshableView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(photos) == 1;
            }
        });
        photos.getAdapter().getView(photos.getHeaderViewsCount(), null, photos).findViewById(R.id.head_nick_tv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        while (!MyPhotoViewActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("3001", next.getStringExtra("view_user_id"));
        MyPhotoViewActivity album = start(MyPhotoViewActivity.class, next);
        final ListView feed = ((PullToRefreshListView) album.findViewById(R.id.my_photo_view_lv)).getRefreshableView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(feed) == 1;
            }
        });

        main.findViewById(R.id.main_tab_me).performClick();
        main.findViewById(R.id.me_photos).performClick();
        MyPhotoViewActivity mine = start(MyPhotoViewActivity.class, shadowOf(main).getNextStartedActivity());
        mine.findViewById(R.id.my_head_bg).performClick();
        ShadowDialog.getLatestDialog().findViewById(268435474).performClick();
        Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked")));
        Intent crop = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Files.write(new File((String) ReflectionHelpers.getField(mine, "photoPath")).toPath(), new byte[] { 1, 2, 3 });
        shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, null);
        awaitToast("修改成功~");
    }

    @Test
    public void settingsOfferANewerVersionAndDownloadItSayAnEqualOneIsCurrentAndLogOut() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_tab_me).performClick();
        main.findViewById(R.id.me_settings).performClick();
        final SettingActivity settings = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.news_rl).performClick();
        awaitDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(settings).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        final File apk = new File(settings.getExternalFilesDir("download"), "com.jimi.child_V2.apk");
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return apk.isFile() && "child 2".equals(new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
            }
        });
        final NotificationManager notices = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            public Boolean call() {
                Notification done = shadowOf(notices).getNotification(0x7f0a0001);
                return done != null && done.contentIntent != null;
            }
        });
        Intent install = shadowOf(shadowOf(notices).getNotification(0x7f0a0001).contentIntent).getSavedIntent();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        servers.host.setLatestVersion(1);
        ShadowAlertDialog.reset();
        settings.findViewById(R.id.news_rl).performClick();
        awaitDialog();
        assertEquals("已经是最新版本！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        settings.findViewById(R.id.exit_ll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNext(settings, EnterActivity.class);
        assertTrue(settings.isFinishing());
        assertEquals(0, Access.getListMap("select * from T_USER").size());
        assertTrue(!PreferenceUtil.getBooleanValue(settings, "is_login"));
    }

    private static void awaitDialog() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
    }

    @Test
    public void aPropertyCompanyIsSearchedByNameAndChosenForTheProfile() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_tab_me).performClick();
        main.findViewById(R.id.me_profile).performClick();
        HeadImageActivity profile = start(HeadImageActivity.class, shadowOf(main).getNextStartedActivity());
        profile.findViewById(R.id.property_tv).performClick();
        WuYeActivity companies = start(WuYeActivity.class, shadowOf(profile).getNextStartedActivity());
        companies.findViewById(R.id.wuye_ll).performClick();
        Intent searching = shadowOf(companies).getNextStartedActivity();
        assertEquals(SearchWYActivity.class.getName(), searching.getComponent().getClassName());
        final SearchWYActivity search = start(SearchWYActivity.class, searching);
        ((EditText) search.findViewById(R.id.search_wuye)).setText("Lake");
        final ListView found = (ListView) search.findViewById(R.id.listView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(found) == 1;
            }
        });
        found.performItemClick(null, found.getHeaderViewsCount(), 0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return search.isFinishing();
            }
        });
        assertEquals("Green Lake Services", PreferenceUtil.getProperty(search));
        assertEquals("p2", servers.host.memberOf("2001").getString("property_id"));
    }

    @Test
    public void paymentsAreListedNewestFirstAndALongPressDeletesTheOneShown() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_tab_me).performClick();
        main.findViewById(R.id.me_payments).performClick();
        PaymentHistoryActivity payments = start(PaymentHistoryActivity.class, shadowOf(main).getNextStartedActivity());
        final ListView list = (ListView) payments.findViewById(R.id.payment_history_lv);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        int first = list.getHeaderViewsCount();
        assertEquals("Property fee", ((Map<?, ?>) list.getAdapter().getItem(first)).get("ordersName"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return servers.host.paymentsOf("2001").length() == 1;
            }
        });
        // the screen reloads at once, maybe before the server has deleted: open it again
        payments = start(PaymentHistoryActivity.class, null);
        final ListView reloaded = (ListView) payments.findViewById(R.id.payment_history_lv);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(reloaded) == 1;
            }
        });
        assertEquals("Phone top-up", ((Map<?, ?>) reloaded.getAdapter().getItem(first)).get("ordersName"));
    }

    @Test
    public void aTopUpNumberShowsItsRegion() throws Exception {
        ChargeActivity charge = start(ChargeActivity.class, null);
        ((EditText) charge.findViewById(R.id.recharge_phone_edit)).setText("13900001234");
        assertEquals("北京 中国移动", ((TextView) charge.findViewById(R.id.operator)).getText().toString());
    }

    @Test
    public void theParentsForcedDesktopOfferConnectsTheWaitingRequestWhoseMenuEndsTheSession() throws Exception {
        final MainActivity main = home();
        main.findViewById(R.id.remote_assistance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((NotifacationDialog) main.getFragmentManager().findFragmentByTag("remote_quest_dialog")).getDialog()
                .findViewById(R.id.confirm_dialog).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null
                        && servers.getSignalServer().isOnline("100001");
            }
        });
        final PassivityActivity asking = start(PassivityActivity.class, shadowOf(main).getNextStartedActivity());
        SdkSessionTest.RawClient mum = new SdkSessionTest.RawClient(servers.getSignalServer().getPort(), "mum");
        DesktopSignalProtocol.Builder offer = DesktopSignalProtocol.newBuilder().setVersion(1).setFromId("mum")
                .setToId("100001").setFromGuid("mum-device").setId("r1").setSessionId("s1");
        mum.relay("100001", offer.clone().setType(161).setRequest(DesktopRequest.newBuilder().setType(0).setIsForce(true)).build());
        mum.relay("100001", offer.clone().setType(176).setUserInfo(DesktopUserInfo.newBuilder().setAccountId("mum")
                .setUserName("Mum").setOsType(1)).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return asking.findViewById(R.id.drv_desktop_request).getVisibility() == View.GONE;
            }
        });
        assertTrue(A2ASDKDecorator.getInstance().getDesktopService().isInService());
        // the waiting screen takes the session: the helper app opens no screen of its own beside it
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;) {
            assertTrue(!DesktopAskerActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        View close = asking.getWindow().getDecorView().findViewById(R.id.menu_close);
        assertEquals("Close", ((TextView) close.findViewById(R.id.tv_text)).getText().toString());
        close.performClick();
        assertTrue(asking.isFinishing());
        DesktopSignalProtocol end;
        do {
            end = mum.readDesktop();
        } while (end.getType() != 165);
        assertEquals(DisconnectType.FINISH_SERVICE.getType(), end.getDataInt());
        mum.close();
    }

    @Test
    public void acceptingARemotePushOffersThisDesktopAndVoiceToTheAskingMemberUntilItEndsTheSession() throws Exception {
        home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        SdkSessionTest.RawClient asker = new SdkSessionTest.RawClient(servers.getSignalServer().getPort(), "mum");
        final RemoteDialogActivity dialog = start(RemoteDialogActivity.class, new Intent().putExtra("BINDER_NAME", "Mum")
                .putExtra("OTHER_ACCOUNT", "mum").putExtra("OTHER_ID", "3001"));
        dialog.findViewById(R.id.confirm_dialog).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.isFinishing();
            }
        });
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(InitiativeActivity.class.getName(), next.getComponent().getClassName());
        final InitiativeActivity helping = start(InitiativeActivity.class, next);
        shadowOf(Looper.getMainLooper()).idle();
        DesktopSignalProtocol request = asker.readDesktop();
        assertEquals(161, request.getType());
        assertTrue(request.getRequest().getIsForce());
        asker.readDesktop();
        asker.relay(request.getFromId(), DesktopSignalProtocol.newBuilder().setVersion(1).setType(164).setFromId("mum")
                .setToId(request.getFromId()).setFromGuid("mum-device").setToGuid(request.getFromGuid())
                .setId(request.getId()).setSessionId(request.getSessionId())
                .setRequestRespond(DesktopRequestRespond.newBuilder().setResult(6)).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return helping.findViewById(R.id.drv_desktop_request).getVisibility() == View.GONE;
            }
        });
        VoipProtocol call = VoipProtocol.parseFrom(asker.readFrame(207));
        assertEquals("mum", call.getToId());
        assertTrue(call.hasVoipRequest());
        asker.relay(request.getFromId(), DesktopSignalProtocol.newBuilder().setVersion(1).setType(165).setFromId("mum")
                .setToId(request.getFromId()).setFromGuid("mum-device").setToGuid(request.getFromGuid())
                .setId(request.getId()).setSessionId(request.getSessionId())
                .setDataInt(DisconnectType.FINISH_SERVICE.getType()).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return helping.isFinishing();
            }
        });
        asker.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAcceptedCallConnectsBothSidesVoiceMutesFromTheMenuAndTheHelpersEndClosesBoth() throws Exception {
        home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        // the asking member's device: a second SDK on the same signal server, logged in as "mum"
        final A2ASDK mum = new A2ASDK() {
        };
        mum.init(RuntimeEnvironment.getApplication(), "app-1", "key-1", "acct-1", servers.getA2AUrl(), true);
        mum.start("mum", "Mum", A2ASDKDecorator.getInstance().new DefStartCallback());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return mum.getVoipService() != null;
            }
        });
        final List<String> mumCall = new ArrayList<String>();
        mum.getVoipService().setVoiceListener(new VoipServiceDecorator.DefVoipListener() {
            public void onRequestSuccess() {
                mumCall.add("connected");
            }

            public void onRemoteClosed() {
                mumCall.add("closed");
            }
        });
        final List<String> call = new ArrayList<String>();
        A2ASDKDecorator.getInstance().getVoipService().registerVoipListener(new VoipServiceDecorator.DefVoipListener() {
            public void onRequestSuccess() {
                call.add("connected");
            }
        });
        final RemoteDialogActivity dialog = start(RemoteDialogActivity.class, new Intent().putExtra("BINDER_NAME", "Mum")
                .putExtra("OTHER_ACCOUNT", "mum").putExtra("OTHER_ID", "3001"));
        dialog.findViewById(R.id.confirm_dialog).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.isFinishing();
            }
        });
        final InitiativeActivity helping = start(InitiativeActivity.class, shadowOf(dialog).getNextStartedActivity());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return call.contains("connected") && mumCall.contains("connected");
            }
        });
        // the asking member's screen reaches the helping one
        final ImageView shared = (ImageView) helping.findViewById(R.id.dv_display);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shared.getDrawable() != null;
            }
        });
        View mute = helping.getWindow().getDecorView().findViewById(R.id.menu_voice_mute);
        mute.performClick();
        assertTrue(A2ASDKDecorator.getInstance().getVoipService().isMute());
        mute.performClick();
        assertTrue(!A2ASDKDecorator.getInstance().getVoipService().isMute());
        helping.getWindow().getDecorView().findViewById(R.id.menu_close).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return mumCall.contains("closed") && !mum.getVoipService().isStart()
                        && !A2ASDKDecorator.getInstance().getVoipService().isStart();
            }
        });
        mum.release();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final EnterActivity enter = logInScreen();
        logIn(enter, "100001", "bad");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceUtil.getId(enter));
        assertTrue(!enter.isFinishing());
    }
}
