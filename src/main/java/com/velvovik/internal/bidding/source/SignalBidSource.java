/*
 * Fills the bid request JSON for a signal-token bidder: an ext object naming the ad type, the
 * banner width and height, the consent fields, and a user data segment that carries the token. The
 * native and empty sections write nothing. getSignalData reads the signaldata value out of the
 * response's ext object.
 */
package com.velvovik.internal.bidding.source;

import com.velvovik.internal.JsonWriter;
import com.velvovik.internal.bidding.BidSource;
import com.velvovik.internal.content.nativead.NativeAdContent;
import com.velvovik.internal.mediation.MediationRequest;
import com.velvovik.internal.services.ConsentState;
import com.velvovik.internal.services.DebugFlags;
import com.velvovik.mediation.bidding.BidResult;
import com.velvovik.mediation.core.BannerRequest;
import com.velvovik.mediation.core.NativeRequest;

import org.json.JSONObject;

public final class SignalBidSource extends BidSource {

    public SignalBidSource(MediationRequest request, NativeAdContent content,
                           String endpoint, int network) {
        super(request, content, endpoint, network);
    }

    @Override
    public final void writeNativeRequest(NativeRequest request, JsonWriter json) {
    }

    @Override
    public final void writeExtension(JsonWriter json) {
        super.writeExtension(json);
        json.key("ext");
        json.begin(3, "{");

        String id;
        // Banner formats are checked first, whatever their type code. Other formats map by type:
        // for example, 2 gives "rewarded", and an unknown type gives an empty ad_type.
        if (content.format.isBanner()) {
            id = "banner";
        } else {
            switch (content.format.type) {
                case 1:
                    id = "interstitial";
                    break;
                case 2:
                    id = "rewarded";
                    break;
                case 3:
                    id = "appopenad";
                    break;
                case 4:
                    id = "native";
                    break;
                default:
                    id = "";
                    break;
            }
        }
        json.key("ad_type");
        json.value(id);

        json.end(3, 5, "}");
    }

    @Override
    public final void writeSize(BannerRequest request, JsonWriter json) {
        int width = request.getSize().width;
        json.key("w");
        json.number(width);

        int height = request.getSize().height;
        json.key("h");
        json.number(height);
    }

    @Override
    public final void writeEmpty(JsonWriter json) {
    }

    @Override
    public final void writeConsent(JsonWriter json) {
        ConsentState consent = DebugFlags.consent;
        // consent is written as 1 or 0 only when consent rules apply and flag 33 has a value;
        // otherwise the key is left out.
        Boolean allow = consent.isApplicable() ? consent.getFlag(33) : null;
        if (allow != null) {
            json.key("consent");
            json.number(allow ? 1 : 0);
        }

        // The TCF string is written whenever it is present, independent of the applicability check
        // above.
        String tcfString = DebugFlags.gdpr.consentString;
        if (tcfString != null) {
            json.key("tcf_consent_string");
            json.value(tcfString);
        }
    }

    @Override
    public final void writeUser(JsonWriter json) {
        super.writeUser(json);
        // Produces "data":[{"segment":[{"signal":token}]}] after the base user fields.
        json.key("data");
        json.begin(1, "[");

        json.begin(3, "{");
        json.key("segment");
        json.begin(1, "[");

        json.begin(3, "{");
        json.key("signal");
        json.value(token);
        json.end(3, 5, "}");

        json.end(1, 2, "]");
        json.end(3, 5, "}");

        json.end(1, 2, "]");
    }

    @Override
    public final String getSignalData(BidResult result) {
        // Returns ext.signaldata as text, or null if the response has no JSON, no ext object or no
        // such key; non-string values are converted with toString.
        if (result.json != null) {
            JSONObject response = result.json.optJSONObject("ext");
            if (response != null) {
                Object data = response.opt("signaldata");
                if (data != null) return data.toString();
            }
        }
        return null;
    }

}
