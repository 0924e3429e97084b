/*
 * Drives MainActivity under Robolectric against the back-end replacement started by AppTest. It
 * covers bottom-tab switching and highlighting, tab routing through new intents and recreation,
 * the queue of task popups, location upload after the permission answer, and the filtering of
 * stored share package names. Each test instance registers on EventBus to record refresh and
 * local-type events into events. A shadow geocoder answers with an address the test places instead
 * of looking one up. Most tests log in a distinct mobile, build the activity, then pump the main
 * looper with await or idle until the server's answers arrive.
 */
package cn.obmerex.jdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.base.common.utils.PwdEncoder;
import app.base.common.utils.ServiceConfig;
import cn.obmerex.jdw.activity.LoginActivity;
import cn.obmerex.jdw.base.MyApplication;
import cn.obmerex.jdw.fragment.ZFFragment;
import cn.obmerex.jdw.model.event.EventChangeBenDiArtType;
import cn.obmerex.jdw.model.event.EventRefreshBottomBar;
import cn.obmerex.jdw.ui.content.ArticleFragmentContent;
import cn.obmerex.jdw.ui.mine.MineJavaFragment;
import cn.obmerex.jdw.ui.shoutu.ShouTuFragment;
import cn.obmerex.jdw.ui.zhuanfa.ZhuanFaFragment;

@Config(shadows = MainActivityTest.ShadowAddressGeocoder.class)
public class MainActivityTest extends AppTest {
    /**
     * Both location permissions, granted to the app or answered together in the tests that expect
     * a location to be requested and uploaded.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Holds entries in order of arrival: the class name from each EventRefreshBottomBar and the
     * city name from each EventChangeBenDiArtType. JUnit creates one instance per test, so each
     * test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();
    private Application app;

    /** The platform geocoder answers from the network; here it answers with the address the test sets. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        /**
         * Static because Robolectric builds the shadow itself; setUp clears it and placeDevice
         * sets it. While it is null, every lookup returns an empty list.
         */
        static Address address;
        /**
         * Set once any lookup has run on the main looper's thread; setUp resets it, and the upload
         * test asserts it stayed false.
         */
        static boolean askedOnMain;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The |= keeps a single main-thread call recorded even if later calls run on other
            // threads.
            askedOnMain |= Looper.myLooper() == Looper.getMainLooper(); // a blocking lookup: never on the main thread
            return address == null ? Collections.emptyList() : Collections.singletonList(address);
        }
    }

    @Subscribe
    public void onEvent(EventRefreshBottomBar event) {
        events.add(event.getClassName());
    }

    @Subscribe
    public void onEvent(EventChangeBenDiArtType event) {
        events.add(event.getBendiName());
    }

    /**
     * Resets the static app and shadow state an earlier test may have left: the last located city,
     * the geocoder's answer and its main-thread flag.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MyApplication.mGPSLocationInfo = "";
        ShadowAddressGeocoder.address = null;
        ShadowAddressGeocoder.askedOnMain = false;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus lives across tests, so without this the finished instance would
        // keep receiving and recording later tests' events.
        EventBus.getDefault().unregister(this);
    }

    /** A tap after the 500 ms in which SafeClickListener ignores taps. */
    private static void tap(android.view.View view) {
        // Advancing the looper clock by 600 ms, beyond the 500 ms window, makes two taps in a row
        // both count. The idle after the click runs the fragment transactions the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the one tab fragment that is added, not hidden and placed in the main container, or
     * null when there is none. It fails if a second such fragment is found.
     */
    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.main_fragment_container) {
                assertNull("one tab fragment shown", visible);
                visible = f;
            }
        }
        return visible;
    }

    private static int color(MainActivity activity, int textId) {
        return ((TextView) activity.findViewById(textId)).getCurrentTextColor();
    }

    private static int icon(MainActivity activity, int imageId) {
        // Compares the resource id the drawable was built from, so the assertions check mipmap ids
        // rather than pixels.
        return shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bottomTabsSwitchFragmentsAndFollowSelection() {
        login("13800000001");
        // setup runs create, start and resume. The first tab shown is ZFFragment, whose label
        // (tab2) has the selected colour 0xFF333333 while tab3's label is grey 0xFF999999.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof ZFFragment);
        assertEquals(0xFF333333, color(activity, R.id.main_text_tab2));
        assertEquals(0xFF999999, color(activity, R.id.main_text_tab3));

        tap(activity.findViewById(R.id.main_ll_tab3));
        assertTrue(shown(activity) instanceof ShouTuFragment);
        assertEquals(0xFF999999, color(activity, R.id.main_text_tab2));
        assertEquals(0xFF333333, color(activity, R.id.main_text_tab3));
        // The icons follow selection too: tab3 shows tab_ic_gerenzx_03 while selected and
        // tab_ic_gerenzx_01 once another tab is.
        assertEquals(R.mipmap.tab_ic_gerenzx_03, icon(activity, R.id.main_image_tab3));

        tap(activity.findViewById(R.id.main_ll_tab1));
        assertTrue(shown(activity) instanceof MineJavaFragment);
        assertEquals(0xFF333333, color(activity, R.id.main_text_tab1));
        assertEquals(0xFF999999, color(activity, R.id.main_text_tab3));
        assertEquals(R.mipmap.tab_ic_home02, icon(activity, R.id.main_image_tab1));
        assertEquals(R.mipmap.tab_ic_gerenzx_01, icon(activity, R.id.main_image_tab3));
        // Switching to another tab posts no refresh event; only the repeated tap below does.
        assertTrue(events.isEmpty());

        // Tapping the tab already shown asks it to refresh instead.
        tap(activity.findViewById(R.id.main_ll_tab1));
        // The refresh event carries the class name of the tab fragment that is already shown.
        assertEquals(Collections.singletonList(MineJavaFragment.class.getName()), events);

        tap(activity.findViewById(R.id.main_ll_tab2));
        assertTrue(shown(activity) instanceof ZFFragment);
        assertEquals(R.mipmap.tab_ic_home01, icon(activity, R.id.main_image_tab1));
        assertEquals(0xFF333333, color(activity, R.id.main_text_tab2));
        // Each tab fragment is created once and then kept hidden, not replaced, when another tab
        // is shown. After visiting all three tabs the container therefore still holds exactly
        // three fragments.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.main_fragment_container).count());
    }

    @Test
    public void tabSurvivesRecreateRoutesSwitchTabsAndBackAsksAgain() throws InterruptedException {
        login("13800000002");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Opening tab3 makes the app request /share/stcode. The loop below polls the server for
        // that request for up to 5 s, then gives the answer 200 ms to be under way before the
        // activity is recreated.
        tap(controller.get().findViewById(R.id.main_ll_tab3));
        // Recreated while the invite images are on their way: the answer reaches the destroyed fragment.
        long end = System.currentTimeMillis() + 5000;
        while (server.lastRequest("/share/stcode") == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // recreate destroys and rebuilds the activity. The restored state must bring back tab3,
        // and the count of 1 checks that the restore added no second ShouTuFragment.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof ShouTuFragment);
        assertEquals(0xFF333333, color(activity, R.id.main_text_tab3));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShouTuFragment).count());

        // newIntent delivers each intent to the running activity, and its tabName route picks the
        // tab. The unknown route main/tabs/other leaves the current tab shown.
        controller.newIntent(new Intent().putExtra("tabName", "main/tabs/mine"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MineJavaFragment);
        assertEquals(0xFF333333, color(activity, R.id.main_text_tab1));
        controller.newIntent(new Intent().putExtra("tabName", "main/tabs/other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MineJavaFragment);
        controller.newIntent(new Intent().putExtra("tabName", "main/tabs/zhuanfa"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ZFFragment);
        assertEquals(0xFF333333, color(activity, R.id.main_text_tab2));
        controller.newIntent(new Intent().putExtra("tabName", "main/tabs/shoutu"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ShouTuFragment);

        // Back on the tab screen shows a toast asking for a second press to exit, and the activity
        // does not finish.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Each poll advances the looper 200 ms so that delayed popup shows can fire. The method
     * returns the title view once the dialog tagged mTaskUserPopDialog has a view; the tag is
     * reused, so a later call finds the next popup.
     */
    private TextView awaitPopup(MainActivity activity) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("mTaskUserPopDialog");
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag("mTaskUserPopDialog").requireView()
                .findViewById(R.id.task_pop_title);
    }

    @Test
    public void taskPopupsShowOneAfterAnother() {
        login("13800000003");
        // The order checked below puts this entry after the two popups the server serves for a new
        // user.
        server.addPopup("每日签到", null, null, null); // an entry without description, type and link
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = awaitPopup(activity);
        assertEquals("新手任务", title.getText().toString());
        // Counted by tag, only one popup dialog exists at a time.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "mTaskUserPopDialog".equals(f.getTag())).count());

        // The first entry's button routes to a tab of this screen, which stays open.
        ((android.view.View) title.getParent()).findViewById(R.id.task_pop_button).performClick();
        // The button starts an intent that carries a tabName route rather than opening another
        // screen. The activity stays open and the next popup follows.
        assertEquals("main/tabs/zhuanfa", shadowOf(activity).getNextStartedActivity().getStringExtra("tabName"));
        assertFalse(activity.isFinishing());
        title = awaitPopup(activity);
        assertEquals("邀请好友", title.getText().toString());

        ((android.view.View) title.getParent()).findViewById(R.id.task_pop_close).performClick();
        title = awaitPopup(activity);
        assertEquals("每日签到", title.getText().toString());
        // The missing description shows as empty text.
        assertEquals("", ((TextView) ((android.view.View) title.getParent()).findViewById(R.id.task_pop_desc)).getText().toString());

        ((android.view.View) title.getParent()).findViewById(R.id.task_pop_close).performClick();
        // After the last close, two seconds of looper time give any delayed popup the chance to
        // show; none must, because the queue is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("mTaskUserPopDialog"));
    }

    @Test
    public void failedPopupAnswerGoesToNetActionHelper() {
        // A token that a later login replaced: the answer asks for a new login.
        String userid = login("13800000004");
        // Logging in again on the server issues a newer token, while the app keeps the one saved
        // by login.
        server.login(userid);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> started(LoginActivity.class));
        // The failed answer leads to LoginActivity, and no popup dialog follows even after two
        // more seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("mTaskUserPopDialog"));
    }

    /**
     * Drains the application's queue of started activities until one of the given class appears.
     * Activities taken from the queue before it are lost, and false returns once the queue is
     * empty, so await keeps calling this method.
     */
    private boolean started(Class<?> type) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shadow geocoder returns this address for any coordinates. The uploaded text joins
     * country, admin area, locality, sub-locality, thoroughfare and feature name, e.g.
     * 中国广东省深圳市南山区科技园路1号.
     */
    private void placeDevice(String locality) {
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("广东省");
        address.setLocality(locality);
        address.setSubLocality("南山区");
        address.setThoroughfare("科技园路");
        address.setFeatureName("1号");
        address.setLatitude(22.54);
        address.setLongitude(113.95);
        ShadowAddressGeocoder.address = address;
    }

    /**
     * Waits until the activity has registered a location listener, then delivers one network fix
     * to it. The coordinates match the placed address, although the geocoder shadow ignores them.
     */
    private void locate(ShadowLocationManager locationManager) {
        await(() -> !locationManager.getLocationUpdateListeners().isEmpty());
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(22.54);
        location.setLongitude(113.95);
        location.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(location);
    }

    /**
     * gps_info is Base64-encoded twice: the first decode yields the Base64 text of the address,
     * and the second yields the UTF-8 address itself.
     */
    private String uploadedAddress() {
        JsonObject body = JsonParser.parseString(server.lastRequest("/userinfo/gpsinfo")).getAsJsonObject();
        byte[] once = Base64.decode(body.get("gps_info").getAsString(), Base64.NO_WRAP);
        return new String(Base64.decode(new String(once, StandardCharsets.UTF_8), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    @Test
    public void locationIsUploadedAndSetsTheLocalType() {
        String userid = login("13800000006");
        // Granted before the activity starts, unlike in locationWaitsForThePermissionAnswer, where
        // the grant follows the permission dialog.
        shadowOf(app).grantPermissions(LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        placeDevice("深圳市");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        locate(locationManager);
        // mGPSLocationInfo becomes the locality once the fix is handled. setUp cleared it, so the
        // wait cannot pass on a value left by an earlier test.
        await(() -> "深圳市".equals(MyApplication.mGPSLocationInfo));
        assertEquals("中国广东省深圳市南山区科技园路1号", uploadedAddress());
        assertEquals(Collections.singletonList("深圳市"), events);
        // The listener is removed after the first fix, and the geocoder never ran on the main
        // thread.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        assertFalse(ShadowAddressGeocoder.askedOnMain);
        // The city type id the server assigned to this user for the located city, read from the
        // server's user record.
        int shenzhen = server.user(userid).get("cityTypeId").getAsInt();
        showsLocalType(activity, "深圳市", shenzhen); // first location

        // Moved while the local list is shown: the local tab, its list and the app's city type follow the server's new local type.
        placeDevice("苏州市");
        // A new activity still shows the earlier city as local until its own fix arrives.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showsLocalType(activity, "深圳市", shenzhen);
        locate(locationManager);
        await(() -> "苏州市".equals(MyApplication.mGPSLocationInfo));
        showsLocalType(activity, "苏州市", server.user(userid).get("cityTypeId").getAsInt());
    }

    /**
     * Looks up ZFFragment by its class-name tag and takes its first child, the type tabs, then
     * waits for a tab titled with the city. It checks the app's city type id and name, selects
     * that tab, and expects the visible list (added, attached and user-visible) to be an
     * ArticleFragmentContent with the same type id.
     */
    private void showsLocalType(MainActivity activity, String city, int typeId) {
        ZFFragment zf = (ZFFragment) activity.getSupportFragmentManager().findFragmentByTag(ZFFragment.class.getName());
        ZhuanFaFragment types = (ZhuanFaFragment) zf.fragments.get(0);
        await(() -> types.titles.contains(city));
        int tab = types.titles.indexOf(city);
        assertEquals(city, types.tabLayout.getTabAt(tab).getText().toString());
        assertEquals(typeId, MyApplication.mCityTypeId);
        assertEquals(city, MyApplication.mCityTypeName);
        types.tabLayout.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = types.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.isAdded() && !f.isDetached() && f.getUserVisibleHint()).findFirst().get();
        assertEquals(typeId, ((ArticleFragmentContent) list).getArtType());
    }

    @Test
    public void aSecondStartBeforeTheAnswerLeavesNoListener() {
        login("13800000009");
        shadowOf(app).grantPermissions(LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        placeDevice("杭州市");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> !locationManager.getLocationUpdateListeners().isEmpty());
        // The listener registered by the first activity.
        Object first = locationManager.getLocationUpdateListeners().get(0);
        Robolectric.buildActivity(MainActivity.class).setup(); // started again (a rotation) before a location came
        // The second start registers its own listener, distinct from the first.
        await(() -> locationManager.getLocationUpdateListeners().stream().anyMatch(l -> l != first));
        locate(locationManager);
        await(() -> "杭州市".equals(MyApplication.mGPSLocationInfo));
        // After a single fix, neither activity's listener remains registered.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationWaitsForThePermissionAnswer() {
        login("13800000007");
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        placeDevice("广州市");

        // Denied: nothing is located or uploaded.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Denying answers every requested permission with the same result.
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // The popup request shows that start-up went on past the denial. Four more seconds of
        // looper time then show that no listener was registered and no GPS upload was made.
        await(() -> server.lastRequest("/personalCenter/pops") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        assertNull(server.lastRequest("/userinfo/gpsinfo"));

        // Granted in the dialog: located and uploaded.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Granted in the shadow as well, so the location calls made after the dialog answer are
        // allowed.
        shadowOf(app).grantPermissions(LOCATION);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        locate(locationManager);
        await(() -> "广州市".equals(MyApplication.mGPSLocationInfo));
        assertEquals("中国广东省广州市南山区科技园路1号", uploadedAddress());
        assertEquals(Collections.singletonList("广州市"), events);
    }

    /**
     * Replays the activity's last permission request through onRequestPermissionsResult, with one
     * identical result per requested permission. It fails if no request was made.
     */
    private static void answerPermissions(MainActivity activity, int result) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores the given value, starts a new MainActivity whose start-up rewrites it, and returns
     * what is stored afterwards.
     */
    private String sharePackagesAfterStart(String stored) {
        ServiceConfig.setSharePackageName(stored);
        Robolectric.buildActivity(MainActivity.class).setup();
        return ServiceConfig.getSharePackageName();
    }

    /**
     * Registers a bare package, without signature or metadata, so that the package manager reports
     * it as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void sharePackagesKeepOnlyInstalledOnes() {
        login("13800000008");
        String key = ServiceConfig.getAesKey();
        // Encrypted with the app's AES key. The trailing comma and the package that is never
        // installed are dropped from the result.
        String list = PwdEncoder.encodeData("com.tencent.mm,com.tencent.mobileqq,com.example.none,", key);
        // Nothing is installed yet, so the stored list ends up empty.
        assertEquals("", sharePackagesAfterStart(list));
        install("com.tencent.mobileqq");
        install("com.tencent.mm");
        // The stored order is kept in the result.
        assertEquals("com.tencent.mm,com.tencent.mobileqq", sharePackagesAfterStart(list));
        assertEquals("com.tencent.mm", sharePackagesAfterStart(PwdEncoder.encodeData("com.tencent.mm", key)));
        assertEquals("", sharePackagesAfterStart(PwdEncoder.encodeData("com.example.none", key)));
        // A value that does not decrypt gives an empty list rather than an error.
        assertEquals("", sharePackagesAfterStart("not-encrypted"));
    }
}
