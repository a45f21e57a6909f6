package com.zalnolio.c2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import com.zalnolio.c2c.ui.ablum.show.SpaceImageDetailActivity;
import com.zalnolio.c2c.ui.desktop.DesktopOfferActivity;
import com.zalnolio.c2c.ui.login.PerfectInfoActivity;
import com.zalnolio.c2c.ui.main.StrangerActivity;
import com.zalnolio.c2c.base.model.RequestInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import com.zalnolio.a2a.lib.sdk.DesktopServiceDecorator;
import com.zalnolio.a2a.sdk.A2ASDK;
import com.zalnolio.a2a.sdk.base.DesktopService;
import com.zalnolio.a2a.sdk.base.DesktopView;
import com.zalnolio.framework.graphic.constants.KeyEventCode;
import com.zalnolio.a2a.sdk.base.RelayService;
import com.zalnolio.a2a.sdk.base.UserData;
import com.zalnolio.c2c.ui.desktop.DesktopAskerMenuFloatWindow;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import java.time.Duration;
import android.view.ViewGroup;
import android.support.v4.widget.DrawerLayout;
import android.widget.DatePicker;
import com.cymevex.app.HostAppTest;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolio.a2a.SdkSessionTest;
import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.relay.RelayInfo;
import com.zalnolio.c2c.ui.desktop.DesktopAskerActivity;
import com.zalnolio.c2c.ui.guide.GuideActivity;
import com.zalnolio.c2c.ui.ablum.display.AlbumActivity;
import com.zalnolio.c2c.ui.info.MyInfoActivity;
import com.zalnolio.c2c.ui.info.NoteActivity;
import com.zalnolio.c2c.ui.login.LoginActivity;
import com.zalnolio.c2c.ui.main.AddFriendActivity;
import com.zalnolio.c2c.ui.main.C2CMainActivity;
import com.zalnolio.c2c.ota.OTAService;
import com.zalnolio.c2c.ui.opinion.OpinionActivity;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;
import com.zalnolio.protobuf.desktop.DesktopSignalProtos.DesktopSignalProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.server.StubServers;

/** The c2c helper app from its launcher, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class C2cAppTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StubServers();
        servers.useAsProxy();
        // as on a device, the public folders (DCIM, Pictures) lie inside the external storage,
        // which is new for each test, as are the file provider's roots in it
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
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

    private LoginActivity loginScreen() {
        GuideActivity guide = start(GuideActivity.class, null);
        guide.findViewById(R.id.btn_experience).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return start(LoginActivity.class, next);
    }

    private Intent logIn(LoginActivity login, String phone, String code) throws Exception {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_code)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        final LoginActivity screen = login;
        final Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                || ShadowToast.getLatestToast() != null);
        return next[0];
    }

    private C2CMainActivity mainAs(String phone, String code) throws Exception {
        Intent next = logIn(loginScreen(), phone, code);
        assertEquals(C2CMainActivity.class.getName(), next.getComponent().getClassName());
        return start(C2CMainActivity.class, next);
    }

    /** Runs the screen's frames, 20 ms apart, each one drawn, until done. */
    private static void frames(Activity screen, Callable<Boolean> done) throws Exception {
        View window = screen.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.draw(frame);
        }
        assertTrue("condition not reached", done.call());
    }

    /** Opens the side menu with the title's left and taps its row showing the word. */
    private static void sideMenu(C2CMainActivity main, int row, String word) throws Exception {
        HostAppTest.tap(((ViewGroup) main.findViewById(R.id.tb_title)).getChildAt(0), "<");
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.dl_sideslip);
        frames(main, () -> drawer.isDrawerOpen(Gravity.LEFT));
        HostAppTest.tap(main.findViewById(row), word);
    }

    /** Opens the title's menu with its right and taps its row showing the word. */
    private static void titleMenu(C2CMainActivity main, int row, String word) throws Exception {
        HostAppTest.tap(((ViewGroup) main.findViewById(R.id.tb_title)).getChildAt(2), "+");
        frames(main, () -> main.findViewById(row).getHeight() > 0);
        HostAppTest.tap(main.findViewById(row), word);
    }

    private static ListView friends(C2CMainActivity main) {
        return (ListView) main.findViewById(R.id.sml_user_list);
    }

    @Test
    public void logInShowsTheSeededFriends() throws Exception {
        C2CMainActivity main = mainAs("13800000001", "1111");
        assertEquals("100001", SharedPreferencesUtils.getAccountId());
        await(() -> friends(main).getAdapter() != null && friends(main).getAdapter().getCount() == 1);
        TextView name = (TextView) friends(main).getAdapter().getView(0, null, friends(main))
                .findViewById(R.id.tv_nickname);
        assertEquals("Bob", name.getText().toString());
    }

    @Test
    public void askingAFriendForHelpSendsTheRequestAndTheFriendsYesStartsTheDesktopRequest() throws Exception {
        C2CMainActivity main = mainAs("13800000001", "1111");
        await(() -> friends(main).getAdapter() != null && friends(main).getAdapter().getCount() == 1
                && "success".equals(ShadowToast.getTextOfLatestToast()));
        SdkSessionTest.RawClient bob = new SdkSessionTest.RawClient(servers.getSignalServer().getPort(), "100002");
        friends(main).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_asker).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DesktopAskerActivity.class.getName(), next.getComponent().getClassName());
        start(DesktopAskerActivity.class, next);
        RelayInfo request = new RelayInfo(new String(bob.readFrame(208), "UTF-8"));
        assertEquals(RelayInfo.REQUEST_DISCRIPTION_REQUEST, request.getRequestDiscription());
        assertEquals("100001", request.getInfo().getId());
        UserInfo me = new UserInfo();
        me.setId("100002");
        bob.relay("100001", 208, RelayInfo.getRequestRespondRelayStr("100001", 0, me).getBytes("UTF-8"));
        await(() -> !A2ASDKDecorator.getInstance().getDesktopService().isIdle());
        DesktopSignalProtocol desktop = bob.readDesktop();
        assertEquals(161, desktop.getType());
        assertEquals("100002", desktop.getToId());
        bob.close();
    }

    /** The device's pictures, as the media store lists them: the files in Pictures. */
    public static class Pictures extends ContentProvider {
        static File folder() {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            folder.mkdirs();
            return folder;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (File file : folder().listFiles()) {
                cursor.addRow(new Object[] {file.getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static boolean red(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60;
    }

    /**
     * Picks a red picture, the only one that the media store lists, from the album for the portrait, sent from the
     * album or from its preview; crops it as the crop app would, and waits for its upload.
     */
    private void portraitFromTheAlbum(Activity screen, boolean previewed) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(Pictures.folder(), "red.jpg");
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        screen.findViewById(R.id.iv_select_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        Intent albumIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
        AlbumActivity album = start(AlbumActivity.class, albumIntent);
        GridView grid = (GridView) album.findViewById(R.id.gv_gridView);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image).performClick();
        if (previewed) {
            album.findViewById(R.id.tv_preview).performClick();
            Intent previewIntent = shadowOf(album).getNextStartedActivityForResult().intent;
            SpaceImageDetailActivity preview = start(SpaceImageDetailActivity.class, previewIntent);
            ViewPager pager = (ViewPager) preview.findViewById(R.id.viewPager);
            await(() -> red(((ImageView) pager.getChildAt(0).findViewById(R.id.iv_pic)).getDrawable()));
            preview.findViewById(R.id.tv_send).performClick();
            assertTrue(preview.isFinishing());
            shadowOf(album).receiveResult(previewIntent, shadowOf(preview).getResultCode(), null);
        } else {
            album.findViewById(R.id.tv_send).performClick();
        }
        assertTrue(album.isFinishing());
        assertEquals(picture.getPath(), shadowOf(album).getResultIntent().getStringArrayListExtra("pics").get(0));
        shadowOf(screen).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // a file's own path would end the app on Android 7 and later: the crop app is given the picture by the app's provider
        assertEquals("content", crop.getData().getScheme());
        Files.copy(picture.toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        await(() -> ReflectionHelpers.getField(screen, "cropUrl") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myInfoSavesTheChosenSexAndBirthdayAndAPortraitPreviewedInTheAlbumUploadedAndShownOnTheMainScreen() throws Exception {
        C2CMainActivity main = mainAs("13800000001", "1111");
        assertEquals(1, SharedPreferencesUtils.getSex());
        sideMenu(main, R.id.ll_myinfo, "My info");
        Intent infoIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        MyInfoActivity info = start(MyInfoActivity.class, infoIntent);
        ViewGroup title = (ViewGroup) info.findViewById(R.id.tb_title);
        title.getChildAt(2).performClick();
        HostAppTest.tap(info.findViewById(R.id.rl_sex), "Female");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_male).performClick();
        HostAppTest.tap(info.findViewById(R.id.rl_birthday), "1960-05-01");
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dp_picker)).updateDate(1961, 0, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_comfirm).performClick();
        title.getChildAt(2).performClick();
        await(() -> SharedPreferencesUtils.getSex() == 0 && "1961/1/2".equals(SharedPreferencesUtils.getBirthday()));

        title.getChildAt(2).performClick();
        portraitFromTheAlbum(info, true);
        title.getChildAt(2).performClick();
        await(() -> SharedPreferencesUtils.getImageUrl().endsWith("_300x300.jpg"));
        title.getChildAt(0).performClick();
        shadowOf(main).receiveResult(infoIntent, shadowOf(info).getResultCode(), null);
        await(() -> red(((ImageView) main.findViewById(R.id.civ_portrait)).getDrawable()));

        // a new visit: a photo taken while the screen is made anew goes on to the crop
        ActivityController<MyInfoActivity> screen = Robolectric.buildActivity(MyInfoActivity.class, infoIntent).setup();
        MyInfoActivity again = screen.get();
        ((ViewGroup) again.findViewById(R.id.tb_title)).getChildAt(2).performClick();
        again.findViewById(R.id.iv_select_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(again).getNextStartedActivityForResult().intent.getAction());
        Files.copy(new File(Pictures.folder(), "red.jpg").toPath(),
                new File((String) ReflectionHelpers.getField(again, "cameraPath")).toPath());
        MyInfoActivity made = screen.recreate().get();
        made.onActivityResult(MyInfoActivity.REQUEST_CAMERA, Activity.RESULT_OK, null);
        Intent crop = shadowOf(made).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the cropped photo fails to upload, which the screen says
        servers.addUpload("/c2c/upload", (body, type) -> "{\"result\": \"failed\"}");
        Files.copy(new File(Pictures.folder(), "red.jpg").toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath());
        made.onActivityResult(MyInfoActivity.REQUEST_CROP_PICTURE, Activity.RESULT_OK, null);
        await(() -> made.getString(R.string.my_info_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        // then only the birthday is changed, so sex and portrait stay
        ViewGroup madeTitle = (ViewGroup) made.findViewById(R.id.tb_title);
        madeTitle.getChildAt(2).performClick();
        HostAppTest.tap(made.findViewById(R.id.rl_birthday), "1961/1/2");
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dp_picker)).updateDate(1962, 0, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_comfirm).performClick();
        madeTitle.getChildAt(2).performClick();
        await(() -> ReflectionHelpers.getField(made, "isEditUserInfo"));
        assertEquals("1962/1/2", SharedPreferencesUtils.getBirthday());
        assertEquals(0, SharedPreferencesUtils.getSex());
        assertTrue(SharedPreferencesUtils.getImageUrl().endsWith("_300x300.jpg"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewUserCompletesTheInfoWithAnUploadedPortraitThenAsksAndOffersHelpToStrangers() throws Exception {
        Intent next = logIn(loginScreen(), "13800000004", "4444");
        assertEquals(PerfectInfoActivity.class.getName(), next.getComponent().getClassName());
        PerfectInfoActivity perfect = start(PerfectInfoActivity.class, next);
        portraitFromTheAlbum(perfect, false);
        ((EditText) perfect.findViewById(R.id.et_nickname)).setText("Dave");
        perfect.findViewById(R.id.rl_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_male).performClick();
        perfect.findViewById(R.id.rl_birthday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_comfirm).performClick();
        perfect.findViewById(R.id.btn_submit).performClick();
        await(perfect::isFinishing);
        assertEquals("Dave", SharedPreferencesUtils.getNickname());
        C2CMainActivity main = start(C2CMainActivity.class, shadowOf(perfect).getNextStartedActivity());
        await(() -> red(((ImageView) main.findViewById(R.id.civ_portrait)).getDrawable())
                && "success".equals(ShadowToast.getTextOfLatestToast()));

        // an unknown id, an ask and an offer
        Object[][] asks = {{"100009", R.id.btn_asker, null}, {"100002", R.id.btn_asker, DesktopAskerActivity.class},
                {"100003", R.id.btn_offer, DesktopOfferActivity.class}};
        for (Object[] ask : asks) {
            titleMenu(main, R.id.ll_menu_stranger, "Help a stranger");
            Intent strangerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
            StrangerActivity stranger = start(StrangerActivity.class, strangerIntent);
            ((EditText) stranger.findViewById(R.id.et_id)).setText((String) ask[0]);
            stranger.findViewById((Integer) ask[1]).performClick();
            if (ask[2] == null) {
                await(() -> main.getString(R.string.stranger_user_no_exist).equals(ShadowToast.getTextOfLatestToast()));
                continue;
            }
            await(stranger::isFinishing);
            shadowOf(main).receiveResult(strangerIntent, shadowOf(stranger).getResultCode(),
                    shadowOf(stranger).getResultIntent());
            Intent remote = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(((Class<?>) ask[2]).getName(), remote.getComponent().getClassName());
            assertEquals(ask[0], ((RequestInfo) remote.getParcelableExtra("REQUEST_INFO")).userInfo.getId());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFriendAskedForHelpSeesThisScreenPausesWithItAndItsBackKeyClosesIt() throws Exception {
        ActivityController<C2CMainActivity> home = Robolectric.buildActivity(C2CMainActivity.class,
                logIn(loginScreen(), "13800000001", "1111")).setup();
        C2CMainActivity main = home.get();
        await(() -> friends(main).getAdapter() != null && friends(main).getAdapter().getCount() == 1
                && "success".equals(ShadowToast.getTextOfLatestToast()));
        // the friend's device: a second SDK on the same servers, showing the shared screen
        A2ASDK bob = new A2ASDK() {
        };
        bob.init(RuntimeEnvironment.getApplication(), "app-1", "key-1", "acct-1", servers.getA2AUrl(), true);
        bob.start("100002", "Bob", A2ASDKDecorator.getInstance().new DefStartCallback());
        await(() -> bob.getDesktopService() != null);
        DesktopView display = new DesktopView(RuntimeEnvironment.getApplication());
        // the friend's screen is another device's: here it leaves the foreground at once
        ActivityController<Activity> friendScreen = Robolectric.buildActivity(Activity.class).setup();
        friendScreen.get().setContentView(display);
        friendScreen.pause().stop();
        bob.getDesktopService().setDesktopView(display);
        bob.getDesktopService().setDesktopListener(new DesktopServiceDecorator.DefDesktopListener() {
            @Override
            public void onRequestAuth(UserData caller, DesktopService.DesktopRequestMode mode) {
                assertEquals(DesktopService.DesktopRequestMode.ASK_HELP, mode);
                bob.getDesktopService().acceptRequest();
            }
        });
        bob.getRelayService().setRelayListener(new RelayService.RelayListener() {
            public void onReceiveCustomData(String json) {
                UserInfo me = new UserInfo();
                me.setId("100002");
                bob.getRelayService().sendRelayCustomData("100001", RelayInfo.getRequestRespondRelayStr("100001", 0, me));
            }

            public void onSendCustomDataTimeout(String json) {
            }

            public void onUserOffline() {
            }
        });

        friends(main).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_asker).performClick();
        ActivityController<DesktopAskerActivity> asking = Robolectric.buildActivity(DesktopAskerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        await(() -> asking.get().isFinishing());
        asking.pause().stop().destroy();
        // the friend sees this device's screen at half its size: the title bar's blue where it stands
        await(() -> display.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) display.getDrawable()).getBitmap();
        assertEquals(main.getResources().getDisplayMetrics().widthPixels / 2, shown.getWidth());
        View title = main.findViewById(R.id.tb_title);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        int blue = shown.getPixel(shown.getWidth() / 2, (at[1] + title.getHeight() / 2) / 2);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 200 && Color.red(blue) < 90);
        int below = shown.getPixel(shown.getWidth() / 2, (at[1] + title.getHeight() + 8) / 2);
        assertTrue(Integer.toHexString(below), Color.red(below) > 200);

        // pause from the float menu: no frame reaches the friend until resumed
        View pause = ((View) ReflectionHelpers.getField(DesktopAskerMenuFloatWindow.getInstance(), "mDmMenu"))
                .findViewById(R.id.menu_desktop_pause);
        pause.performClick();
        await(() -> bob.getDesktopService().localDesktopPaused());
        shadowOf(Looper.getMainLooper()).idle();
        display.setImageDrawable(null);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(display.getDrawable());
        pause.performClick();
        await(() -> display.getDrawable() != null);

        bob.getDesktopService().keyEvent(KeyEventCode.KEY_BACK);
        await(main::isFinishing);
        bob.release();
    }

    @Test
    public void logOutFromTheSideMenuReturnsToTheLogin() throws Exception {
        C2CMainActivity main = mainAs("13800000001", "1111");
        sideMenu(main, R.id.ll_exit, "Log out");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_user_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing() && TextUtils.isEmpty(SharedPreferencesUtils.getToken()));
    }

    @Test
    public void anOfferedUpdateIsDownloadedAndHandedToTheInstallerThroughTheFileProvider() throws Exception {
        servers.addEndpoint("/cchelper/ota/findNewVersion", body -> "{\"result\": 2, \"version\": \"2.0\","
                + " \"url\": \"http://updates.example/cchelper/ota/cchelper.apk\"}");
        servers.addEndpoint("/cchelper/ota/cchelper.apk", body -> "apk 2.0");
        C2CMainActivity main = mainAs("13800000001", "1111");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download;
        do {
            download = shadowOf(main).getNextStartedService();
        } while (!OTAService.class.getName().equals(download.getComponent().getClassName()));
        Robolectric.buildService(OTAService.class, download).create().startCommand(0, 1);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theSearchBarFindsFriendsByAccountAndCancelGoesBackToTheList() throws Exception {
        C2CMainActivity main = mainAs("13800000001", "1111");
        await(() -> friends(main).getAdapter() != null && friends(main).getAdapter().getCount() == 1);
        HostAppTest.tap(main.findViewById(R.id.ll_search), "Search");
        ListView results = (ListView) main.findViewById(R.id.lv_search_result);
        frames(main, () -> main.findViewById(R.id.tb_title).getVisibility() == View.GONE
                && results.getAdapter() != null && results.getAdapter().getCount() == 1);
        EditText search = (EditText) main.findViewById(R.id.et_search);
        assertTrue(search.isShown());
        search.setText("carol");
        await(() -> results.getAdapter().getCount() == 0);
        search.setText("bo");
        await(() -> results.getAdapter().getCount() == 1);
        HostAppTest.tap(main.findViewById(R.id.btn_search_cancel), "Cancel");
        frames(main, () -> main.findViewById(R.id.ll_search_input).getVisibility() == View.GONE);
        assertTrue(main.findViewById(R.id.tb_title).isShown() && friends(main).isShown());
    }

    @Test
    public void aWrongCodeStaysOnTheLoginWithTheServersMessage() throws Exception {
        assertNull(logIn(loginScreen(), "13800000001", "0000"));
        assertEquals("Wrong security code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownAccountIsNoFriendAKnownOneIsAddedThenRemoved() throws Exception {
        C2CMainActivity main = mainAs("13800000001", "1111");
        titleMenu(main, R.id.ll_menu_add, "Add a friend");
        AddFriendActivity add = start(AddFriendActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        ((EditText) add.findViewById(R.id.et_id)).setText("999999");
        add.findViewById(R.id.btn_add).performClick();
        await(() -> add.getString(R.string.add_friend_user_no_exist).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) add.findViewById(R.id.et_id)).setText("100003");
        add.findViewById(R.id.btn_add).performClick();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        main = start(C2CMainActivity.class, null);
        C2CMainActivity screen = main;
        await(() -> friends(screen).getAdapter() != null && friends(screen).getAdapter().getCount() == 2);
        ((com.zalnolio.c2c.base.view.swipemenulistview.SwipeMenuListView) friends(screen)).showMenu(1);
        ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_del).performClick();
        await(() -> friends(screen).getAdapter().getCount() == 1);
    }

    @Test
    public void aNoteSavedOnAFriendShowsInTheList() throws Exception {
        mainAs("13800000001", "1111");
        NoteActivity note = start(NoteActivity.class,
                new Intent().putExtra("id", "100002").putExtra("EXTRA_OPINION", ""));
        ((EditText) note.findViewById(R.id.et_note)).setText("My son");
        note.findViewById(R.id.btn_save).performClick();
        await(note::isFinishing);
        assertEquals("My son", shadowOf(note).getResultIntent().getStringExtra("remark"));

        C2CMainActivity main = start(C2CMainActivity.class, null);
        await(() -> friends(main).getAdapter() != null && friends(main).getAdapter().getCount() == 1
                && "My son".equals(((TextView) friends(main).getAdapter().getView(0, null, friends(main))
                        .findViewById(R.id.tv_nickname)).getText().toString()));
    }

    @Test
    public void anOpinionPosts() throws Exception {
        C2CMainActivity main = mainAs("13800000001", "1111");
        sideMenu(main, R.id.ll_opinion, "Opinion");
        OpinionActivity opinion = start(OpinionActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) opinion.findViewById(R.id.et_opinion)).setText("Works well");
        opinion.findViewById(R.id.btn_submit).performClick();
        await(() -> servers.c2c.comments.contains("Works well"));
    }
}
