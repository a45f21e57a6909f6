package com.zalnolio.c2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalnolio.c2c.db.UserInfoDbCache;
import com.zalnolio.c2c.net.UrlConfig;
import com.zalnolio.c2c.net.data.FriendListInfo;
import com.zalnolio.c2c.net.data.LoginInfo;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.net.params.LoginParams;
import com.zalnolio.c2c.net.request.LoginRequest;
import com.zalnolio.c2c.net.request.Request;
import com.zalnolio.c2c.net.result.LoginRequestResult;
import com.zalnolio.c2c.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.StubServers;

/** c2c's ORM and its requests against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class C2cBaseTest {

    private StubServers servers;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servers = new StubServers();
        servers.useAsProxy();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    @Test
    public void userTableStoresReadsBackAndUpdates() {
        DBManager.getInstance().init(RuntimeEnvironment.getApplication());
        DBManager.getInstance().setDBConfig(UserInfo.class);
        UserInfo me = new UserInfo("{\"account_id\":\"100001\",\"other_nickname\":\"Alice\",\"sex\":1}");
        UserInfoDbCache.getInstance().saveUserInfo(me);
        UserInfo friend = new UserInfo("{\"account_id\":\"100002\",\"other_nickname\":\"Bob\"}");
        FriendListInfo list = new FriendListInfo();
        list.setUserList(Collections.singletonList(friend));
        UserInfoDbCache.getInstance().saveFirendsInfo("100001", list);

        UserInfo read = UserInfoDbCache.getInstance().findUserInfo("100001");
        assertEquals("Alice", read.getOtherNickName());
        assertEquals(1, read.getSex());
        read.setNickName("Al");
        UserInfoDbCache.getInstance().saveUserInfo(read);
        assertEquals("Al", UserInfoDbCache.getInstance().findUserInfo("100001").getNickName());
        List<UserInfo> friends = UserInfoDbCache.getInstance().getFirendsInfo("100001").getUserList();
        assertEquals(1, friends.size());
        assertEquals("Bob", friends.get(0).getOtherNickName());
    }

    private LoginParams login(String phone, String code) {
        LoginParams params = new LoginParams();
        params.setUrl(UrlConfig.LOGIN_CUSTOMER);
        params.setPhoneNumber(phone);
        params.setSecurityCode(code);
        return params;
    }

    private void send(LoginParams params) throws InterruptedException {
        new LoginRequest(params).setRequestListener(new Request.RequestListener<LoginRequestResult, LoginInfo>() {
            @Override public void onSuccess(LoginInfo data) { results.add(data); }
            @Override public void onFailed(LoginRequestResult result) { results.add(result); }
            @Override public void onError(String error) { results.add("error " + error); }
        }).request();
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void loginPostsToTheServerAndParsesItsAnswer() throws Exception {
        send(login("13800000002", "2222"));
        LoginInfo info = (LoginInfo) results.get(0);
        assertEquals("100002", info.getUserId());
        assertNotNull(info.getToken());
    }

    @Test
    public void anErrorAnswerReachesTheFailurePath() throws Exception {
        send(login("13800000002", "9999"));
        LoginRequestResult result = (LoginRequestResult) results.get(0);
        assertEquals(LoginRequestResult.Result.verification_code_error, result.getResultType());
        assertEquals("Wrong security code", result.getResultMsg());
    }
}
