/*
 * Carries one Pangle bid through mediation. When the request already holds a bid response, the
 * loaded ad is priced from that response and delivered at once. Otherwise the ad's reported price
 * turns it into a client bid, which is kept in ad and offered through onBidLoaded; it is then
 * delivered in onWin or reported lost in sendLoss. dispatchAd wraps each supported ad type in its
 * content class, copying this bid's creative id, revenue precision and CPM.
 */
package com.velvovik.adapters.pangle;

import android.util.Log;

import com.applovin.impl.C0_2;
import com.bytedance.sdk.openadsdk.api.PAGClientBidding;
import com.bytedance.sdk.openadsdk.api.PAGLoadListener;
import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.velvovik.adapters.inmobi.AdWrapper;
import com.velvovik.internal.content.nativead.NativeAdContent;
import com.velvovik.mediation.core.AdRequest2;
import com.velvovik.mediation.core.BidAd;
import com.velvovik.mediation.core.BidAd2;
import com.velvovik.mediation.core.BiddingRequest;

import java.util.Locale;

import errors.AdError2;
import helpers.MediationHelper;

public abstract class PangleBidAd extends BidAd implements PAGLoadListener<PangleAd>, BidAd2 {

    /**
     * Pending request; it is cleared on the first load result, so repeat callbacks are ignored.
     */
    public BiddingRequest listener;
    /**
     * Ad kept for a client bid until win, loss or destroy; while it is null, isExpired reports
     * true.
     */
    public PangleAd ad;

    public PangleBidAd(BiddingRequest request) {
        super(24, "");
        listener = request;
    }

    @Override
    public final void onAdLoaded(PangleAd pangleAd) {
        BiddingRequest request = listener;
        if (request == null) return;

        listener = null;
        if (pangleAd == null) {
            request.onLoadError(AdError2.NO_FILL);
            return;
        }
        MediationHelper.bindLoadedAd(request, pangleAd);
        // A bid response on the request means the price is already settled, so the ad is priced
        // from the request and delivered without waiting for a win.
        if (request.getBidResponse() != null) {
            setCostPerMille(request.getBidPrice());
            setRevenuePrecision(1);
            dispatchAd(request, pangleAd);
            return;
        }

        // Client bidding needs the price reported by Pangle
        Object priceInfo = pangleAd.getExtraInfo("price");
        // Only a numeric price extra counts; a missing or non-numeric value fails the load with
        // code 10, because the placement is not treated as bidding.
        Number price = priceInfo instanceof Number ? (Number) priceInfo : null;
        if (price == null) {
            request.onLoadError(new AdError2(10, "Not bidding placement"));
            return;
        }
        setCostPerMille(price.doubleValue());
        setRevenuePrecision(1);
        // Kept so that onWin and sendLoss can report back to the SDK.
        this.ad = pangleAd;
        Object id = pangleAd.getExtraInfo("tag_id");
        // Creative id is the tag_id extra as text, or null when the extra is absent.
        setCreativeId(id == null ? null : id.toString());

        request.onBidLoaded(this);
    }

    @Override
    public final void onError(int code, String message) {
        MediationHelper.handleLoadError(listener, code, message);
        listener = null;
    }

    @Override
    public final void onWin(NativeAdContent content, double price, int network) {
        PangleAd client = ad;
        if (client == null) {
            content.onLoadError(new AdError2(0, "Bid client is null"));
            return;
        }
        ((PAGClientBidding) client).win(price);
        dispatchAd(content, client);
    }

    /**
     * Picks the content wrapper by runtime ad type and hands it to the request viewed as banner,
     * fullscreen or native. Any other type fails with code 10 and the ad's class name.
     */
    public final void dispatchAd(AdRequest2 request, PangleAd pangleAd) {
        if (pangleAd instanceof PAGBannerAd) {
            PAGBannerAd ad = (PAGBannerAd) pangleAd;
            PangleBannerAd content = new PangleBannerAd(request.getUnitId(), ad);
            content.setCreativeId(getCreativeId());
            content.setRevenuePrecision(getRevenuePrecision());
            content.setCostPerMille(getCostPerMille());

            request.asBanner().loadBannerContent(content);
        } else if (pangleAd instanceof PAGInterstitialAd) {
            PAGInterstitialAd ad = (PAGInterstitialAd) pangleAd;
            AdWrapper content = new AdWrapper(request.getUnitId(), ad);
            content.setCreativeId(getCreativeId());
            content.setRevenuePrecision(getRevenuePrecision());
            content.setCostPerMille(getCostPerMille());

            request.asFullscreen().loadFullscreenContent(content);
        } else if (pangleAd instanceof PAGRewardedAd) {
            PAGRewardedAd ad = (PAGRewardedAd) pangleAd;
            AdWrapper content = new AdWrapper(request.getUnitId(), ad);
            content.setCreativeId(getCreativeId());
            content.setRevenuePrecision(getRevenuePrecision());
            content.setCostPerMille(getCostPerMille());

            request.asFullscreen().loadFullscreenContent(content);
        } else if (pangleAd instanceof PAGAppOpenAd) {
            PAGAppOpenAd ad = (PAGAppOpenAd) pangleAd;
            // The app-open wrapper uses the constructor overload that takes the ad before the unit
            // id.
            AdWrapper content = new AdWrapper(ad, request.getUnitId());
            content.setCreativeId(getCreativeId());
            content.setRevenuePrecision(getRevenuePrecision());
            content.setCostPerMille(getCostPerMille());

            request.asFullscreen().loadFullscreenContent(content);
        } else if (pangleAd instanceof PAGNativeAd) {
            PAGNativeAd ad = (PAGNativeAd) pangleAd;
            PangleNativeAd content = new PangleNativeAd(ad, request.getUnitId());
            content.setCreativeId(getCreativeId());
            content.setRevenuePrecision(getRevenuePrecision());
            content.setCostPerMille(getCostPerMille());

            request.asNative().loadContent(content);
        } else {
            request.onLoadError(new AdError2(10, "Loaded not supported ad type "
                    + pangleAd.getClass()));
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        ad = null;
    }

    @Override
    public final boolean isExpired() {
        // A bid with no held ad, because it never loaded as a client bid or was destroyed, counts
        // as expired even if the base check passes.
        return super.isExpired() || ad == null;
    }

    @Override
    public final String getBidResponse() {
        return "Not used";
    }

    @Override
    public final void sendLoss(int lossReason, int winNetwork, double winPrice) {
        PangleAd client = ad;
        if (client == null) {
            Log.e("CAS.AI", "Bigo Bid client is null");
            return;
        }
        // Winner network name as expected by Pangle
        String network;
        // Maps the winner code to the name passed to the SDK; for example, 9 gives "fan", and
        // codes without a fixed name go through the default branch.
        switch (winNetwork) {
            case 0:
                network = "admob";
                break;
            case 5:
                network = "applovin";
                break;
            case 9:
                network = "fan";
                break;
            case 14:
                network = "is";
                break;
            default:
                String name = com.bumptech.glide.c_2.t(winNetwork);
                Locale locale = Locale.ENGLISH;
                network = C0_2.l(locale, "ENGLISH", name, locale,
                        "this as java.lang.String).toLowerCase(locale)");
                break;
        }
        String reason;
        // Collapses loss reasons into the values passed to the SDK: 2 and 100 pass through
        // unchanged, 102 and 103 both give "102", and any other reason gives "1".
        switch (lossReason) {
            case 2:
                reason = "2";
                break;
            case 100:
                reason = "100";
                break;
            case 102:
            case 103:
                reason = "102";
                break;
            default:
                reason = "1";
                break;
        }
        ((PAGClientBidding) client).loss(winPrice, reason, network);
    }
}
