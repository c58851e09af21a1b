/*
 * Robolectric tests of the ad flow at application start and on the widget settings screen. Most
 * tests open the screen and take its AdsController and AdManager by reflection. They then act as
 * the ads SDK by calling the listeners the app installed on loaders and ads. Results are read from
 * the ad preferences, the manager's fields and log lines. Every ad request here ends in a logged
 * failure, so counting a tag's lines counts requests.
 */
package com.landalin.adverts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.landalin.christmasstimer.AppTestRule;
import com.landalin.christmasstimer.widget.WidgetSettingsActivityNew;
import com.yandex.mobile.ads.appopenad.AppOpenAd;
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener;
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {
    @Rule
    public final AppTestRule app = new AppTestRule();

    /** What every stand-in loader answers, since no ad network is reachable. */
    private static final String NO_NETWORK = "no ad network is reachable";

    /**
     * Set by openScreen. controller and adPrefs read it, so each test must call openScreen first.
     */
    private WidgetSettingsActivityNew screen;

    /** An interstitial that notes the ad preferences as they stand when it is shown. */
    private static final class SeenInterstitial extends InterstitialAd {
        final SharedPreferences prefs;
        int shows;
        long stampAtShow;
        boolean loadedFlagAtShow;

        SeenInterstitial(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public void show(Activity activity) {
            shows++;
            // Read before super.show, so these are the values the app stored before handing the ad
            // over. The test checks that the stamp was already written and ad_loaded was still
            // true at that moment.
            stampAtShow = prefs.getLong("ad_showed_time", 0);
            loadedFlagAtShow = prefs.getBoolean("ad_loaded", false);
            super.show(activity);
        }
    }

    private static final class SeenAppOpenAd extends AppOpenAd {
        int shows;

        @Override
        public void show(Activity activity) {
            shows++;
            super.show(activity);
        }
    }

    /** Opens the widget's settings screen as the launcher does and returns its ads. */
    private AdManager openScreen() {
        screen = Robolectric.buildActivity(WidgetSettingsActivityNew.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
        // adverts is the screen's AdsController. Its adManager holds the loaders and ads that the
        // tests drive.
        return controller().adManager;
    }

    private AdsController controller() {
        // Reads a private field by name, so renaming adverts in the screen breaks every test that
        // uses this.
        return ReflectionHelpers.getField(screen, "adverts");
    }

    private SharedPreferences adPrefs() {
        // The file name comes from the advertcontent_key string resource, the same file the app
        // writes its ad stamp and loaded flag to.
        return screen.getSharedPreferences(screen.getString(R.string.advertcontent_key), Context.MODE_PRIVATE);
    }

    /** The listener the app gave a stand-in loader or ad: whom the ads SDK calls back. */
    private static <T> T listenerOf(Object sdkObject) {
        // The type parameter is fixed by the caller's assignment or cast. A wrong expectation
        // fails with ClassCastException there, not here.
        return ReflectionHelpers.getField(sdkObject, "listener");
    }

    private static long logged(String tag, String message) {
        // Only exact message matches count, so "onAdFailedToLoad" and "onAdFailedToLoad:" plus an
        // error text are different lines.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> message.equals(item.msg)).count();
    }

    /** The whole app goes to the background and comes back, as ProcessLifecycleOwner reports it. */
    private static void restartProcess() {
        // The cast relies on the process owner's lifecycle being a LifecycleRegistry, which lets
        // the test feed it events directly.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The stop must come first. An ON_START while already started leaves the state unchanged,
        // and observers are not called.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    private static String webViewDataSuffix() {
        // Calls the hidden static WebViewFactory.getDataDirectorySuffix to read what the
        // application set at start.
        return ReflectionHelpers.callStaticMethod(android.webkit.WebViewFactory.class, "getDataDirectorySuffix");
    }

    /** Robolectric has created AdvertApplication from the manifest in the main process. */
    @Test
    public void applicationStartActivatesAnalyticsAndAdsAndSeparatesWebViewDataOfOtherProcesses() {
        // AppTestRule has already run the start-up provider, so each of these lines was written
        // exactly once during application start.
        assertEquals(1, ShadowLog.getLogsForTag("AppMetrica").size());
        // The message format is LoggingInitializationListener's, so the start-up path registered
        // it with kind 3.
        assertEquals(1, logged("MobileAds", "initialization completed, 3"));
        // In the main process the application sets no suffix.
        assertNull(webViewDataSuffix());

        Application application = RuntimeEnvironment.getApplication();
        // The process name must change before onCreate runs again, because the suffix is taken
        // from it: the full process name.
        ShadowApplication.setProcessName("com.landalin.christmasstimer:remote");
        application.onCreate();
        assertEquals("com.landalin.christmasstimer:remote", webViewDataSuffix());
    }

    @Test
    public void settingsScreenShowsTheBannerAtTheBottomAndRequestsTheFirstInterstitial() {
        AdManager manager = openScreen();

        FrameLayout content = screen.findViewById(android.R.id.content);
        // addContentView places the banner directly in the activity's android.R.id.content
        // FrameLayout.
        assertSame(content, manager.bannerView.getParent());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) manager.bannerView.getLayoutParams()).gravity);
        // The banner's private adUnitId must equal the admob_banner_gmail resource, which
        // AdManager supplied as bannerUnitId.
        assertEquals(screen.getString(R.string.admob_banner_gmail), ReflectionHelpers.getField(manager.bannerView, "adUnitId"));
        // Exactly one failed banner load and one interstitial request at screen open. A count of 2
        // would mean a duplicate request.
        assertEquals(1, logged("ADFOX_BANNER", "onAdFailedToLoad:" + NO_NETWORK));
        assertEquals(1, logged("ADFOX_INTER", NO_NETWORK));
    }

    /** With the first call of the 60 s rule (no stamp yet). */
    @Test
    public void loadedInterstitialIsShownWithAStampAndReplacedAfterDismissal() {
        AdManager manager = openScreen();
        SeenInterstitial ad = new SeenInterstitial(adPrefs());
        InterstitialAdLoadListener loads = listenerOf(manager.interstitialLoader);
        // Delivering the ad through the loader's own listener plays the SDK's success callback.
        loads.onAdLoaded(ad);

        long before = System.currentTimeMillis();
        controller().showInterstitialIfDue();

        assertEquals(1, ad.shows);
        // The stamp is taken at show time, so it lies between before and the moment after the
        // call.
        assertTrue(ad.stampAtShow >= before && ad.stampAtShow <= System.currentTimeMillis());
        assertTrue(ad.loadedFlagAtShow);
        // After the show, ad_loaded is cleared. The default of true makes a missing key fail this
        // check too.
        assertFalse(adPrefs().getBoolean("ad_loaded", true));

        InterstitialAdEventListener events = listenerOf(ad);
        events.onAdDismissed();
        // Dismissal clears the manager's ad. The replacement request fails like the first one and
        // adds a second log line.
        assertNull(manager.interstitialAd);
        assertEquals(2, logged("ADFOX_INTER", NO_NETWORK));
    }

    /** Nothing without a loaded ad; at most one show in 60 s. */
    @Test
    public void interstitialNeedsALoadedAdAndAMinuteSinceTheLastShow() {
        AdManager manager = openScreen();
        // With no ad loaded, nothing is shown and no stamp is written.
        controller().showInterstitialIfDue();
        assertFalse(adPrefs().contains("ad_showed_time"));

        SeenInterstitial ad = new SeenInterstitial(adPrefs());
        ((InterstitialAdLoadListener) listenerOf(manager.interstitialLoader)).onAdLoaded(ad);
        // commit writes synchronously, so the controller reads this stamp. 59 s since the last
        // show is under the minute, so nothing is shown.
        adPrefs().edit().putLong("ad_showed_time", System.currentTimeMillis() - 59_000).commit();
        controller().showInterstitialIfDue();
        assertEquals(0, ad.shows);

        // 61 s is past the minute, so the same loaded ad is now shown once.
        adPrefs().edit().putLong("ad_showed_time", System.currentTimeMillis() - 61_000).commit();
        controller().showInterstitialIfDue();
        assertEquals(1, ad.shows);
    }

    /** The screen's ads initialisation requests an app-open ad (the stand-in fails it). */
    @Test
    public void firstAppOpenAdIsShownAtOnceAndItsDismissalRequestsTheNext() {
        AdManager manager = openScreen();
        // The app-open request made when the screen's ads started has already failed once.
        assertEquals(1, logged("ADFOX_APP_OPEN", "onAdFailedToLoad"));
        AppOpenAdLoadListener loads = listenerOf(manager.appOpenLoader);
        SeenAppOpenAd ad = new SeenAppOpenAd();

        loads.onAdLoaded(ad);
        // The first app-open ad is shown inside onAdLoaded itself, with no other trigger.
        assertEquals(1, ad.shows);

        AppOpenAdEventListener events = listenerOf(ad);
        // The listener must already be on the ad when it is shown, or its dismissal could not be
        // reported.
        assertNotNull("the shown app-open ad has no event listener", events);
        events.onAdDismissed();
        assertNull(manager.appOpenAd);
        // Dismissal clears appOpenAd and makes a second request, which fails and logs again.
        assertEquals(2, logged("ADFOX_APP_OPEN", "onAdFailedToLoad"));
    }

    /** Only the first loaded app-open ad is shown at once. */
    @Test
    public void laterAppOpenAdsWaitForTheNextProcessStart() {
        AdManager manager = openScreen();
        ((AppOpenAdLoadListener) listenerOf(manager.appOpenLoader)).onAdLoaded(new SeenAppOpenAd());
        // The ad delivered above was the first one and was shown at once; this later one must
        // wait.
        SeenAppOpenAd later = new SeenAppOpenAd();

        ((AppOpenAdLoadListener) listenerOf(manager.appOpenLoader)).onAdLoaded(later);
        assertEquals(0, later.shows);

        // Only a process-level stop followed by a start shows the waiting ad.
        restartProcess();
        assertEquals(1, later.shows);
    }

    /** The screen's background tiles request a rewarded ad; the reward is the settings tests' part. */
    @Test
    public void loadedRewardedAdIsKeptAndReplacedAfterDismissal() {
        AdManager manager = openScreen();
        RewardedAd ad = new RewardedAd();
        ((RewardedAdLoadListener) listenerOf(manager.rewardedLoader)).onAdLoaded(ad);
        assertSame(ad, manager.rewardedAd);

        // Counted before dismissal because the screen may already have made several rewarded
        // requests; only the one extra is checked.
        long requests = logged("ADFOX_REWARD", NO_NETWORK);
        // Dismissal goes through the manager's own rewardedListener, not through a listener read
        // from the ad.
        manager.rewardedListener.onAdDismissed();
        assertNull(manager.rewardedAd);
        assertEquals(requests + 1, logged("ADFOX_REWARD", NO_NETWORK));
    }

    /** The load-failure branches of AdLoadListener: app-open (0) and interstitial (other). */
    @Test
    public void failedLoadsAreLoggedByAdType() {
        // A bare manager on a plain Activity makes no requests of its own, so these tags have no
        // lines before the calls below.
        AdManager manager = new AdManager(Robolectric.buildActivity(Activity.class).get());

        // Kind 0 logs only the fixed "onAdFailedToLoad" under ADFOX_APP_OPEN and writes nothing to
        // ADFOX_INTER.
        new AdLoadListener(manager, 0).onAdFailedToLoad(new AdRequestError("timeout"));
        assertEquals(1, logged("ADFOX_APP_OPEN", "onAdFailedToLoad"));
        assertEquals(0, logged("ADFOX_INTER", "timeout"));

        new AdLoadListener(manager, 1).onAdFailedToLoad(new AdRequestError("timeout"));
        // Any other kind logs the error's own text under ADFOX_INTER.
        assertEquals(1, logged("ADFOX_INTER", "timeout"));
    }
}
