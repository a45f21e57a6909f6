package com.cymevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevex.app.db.Access;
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
import com.zalnolio.c2c.PassivityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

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

        final MainActivity main = start(MainActivity.class, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Mum".equals(((TextView) main.findViewById(R.id.tv_appellation)).getText().toString());
            }
        });
        assertEquals("3001", PreferenceUtil.getParentID(main));
        return main;
    }

    @Test
    public void firstStartLogsInHomeShowsTheBoundParentAndAsksForRemoteAssistance() throws Exception {
        final MainActivity main = home();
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
        assertEquals("3001", shadowOf(main).getNextStartedActivity().getStringExtra("to_user_id"));
    }

    @Test
    public void aFunctionOfTheBoundParentOpensItsScreen() throws Exception {
        MainActivity main = home();
        GridView grid = (GridView) main.findViewById(R.id.remote_gridview);
        assertEquals(6, grid.getAdapter().getCount());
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
                return calls.getAdapter().getCount() > 0;
            }
        });
        View row = calls.getAdapter().getView(0, null, calls);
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
    public void messagesListTheMembersMessagesAndAnSosOneOpensItsPlace() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_messages).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PushMessageAvtivity.class.getName(), next.getComponent().getClassName());
        PushMessageAvtivity messages = start(PushMessageAvtivity.class, next);
        final ListView list = ((PullToRefreshListView) messages.findViewById(R.id.push_message_lv)).getRefreshableView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() >= 2;
            }
        });
        int sos = list.getHeaderViewsCount();
        assertEquals("Mum sent an SOS", ((Map<?, ?>) list.getAdapter().getItem(sos)).get("content"));
        list.performItemClick(null, sos, sos);
        Intent map = shadowOf(messages).getNextStartedActivity();
        assertEquals(SosMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("39.91", map.getStringExtra("lat"));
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
