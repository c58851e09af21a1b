/*
 * Fills the bid request for the Vungle network. The endpoint comes from the settings. The
 * extension carries the display manager name, the SDK version and the bid token. The user block
 * carries consent, the app block carries the placement and account ids, and native requests send a
 * fixed asset specification. The ids are read once in the constructor and stay final.
 */
package com.velvovik.internal.bidding.source;

import com.applovin.impl.C0_2;
import com.velvovik.internal.JsonWriter;
import com.velvovik.internal.bidding.BidSource;
import com.velvovik.internal.content.AdSettings;
import com.velvovik.internal.content.nativead.NativeAdContent;
import com.velvovik.internal.mediation.MediationRequest;
import com.velvovik.internal.services.ConsentState;
import com.velvovik.internal.services.DebugFlags;
import com.velvovik.mediation.core.NativeRequest;

import helpers.MediationHelper;

public final class VungleBidSource extends BidSource {

    /**
     * Placement id from the settings; it is written as the app id when non-null.
     */
    public final String placementId;
    /**
     * Account id, or an empty string when unset, so writeAppPublisher only needs to test its
     * length.
     */
    public final String publisherId;

    // Uses the configured endpoint, or builds one from the endpoint id
    private static String resolveEndpoint(AdSettings settings) {
        // An explicit endpoint wins; otherwise the endpoint id is appended to the fixed bid path.
        String endpoint = settings.optString("endpoint");
        if (endpoint == null) {
            String epid = settings.optString("EndPointID");
            endpoint = "https://rtb.ads.vungle.com/bid/t/"
                    .concat(epid == null ? "YOUR_ENDPOINT_ID" : epid);
        }
        return endpoint;
    }

    public VungleBidSource(MediationRequest request, NativeAdContent content,
                           AdSettings settings) {
        super(request, content, resolveEndpoint(settings), 5);
        placementId = settings.id;
        String publisher = settings.optString("AccountID");
        this.publisherId = publisher != null ? publisher : "";
        content.putExtra("16.0.0", "cas_mediation_ver");
    }

    @Override
    public final void writeExtension(JsonWriter json) {
        super.writeExtension(json);

        json.key("displaymanager");
        json.value("Vungle");

        json.key("displaymanagerver");
        json.value(MediationHelper.getNetwork(1).getAdapter(true).getSDKVersion());

        json.key("ext");
        json.begin(3, "{");
        C0_2.u(json, "vungle", 3, "{", "bid_token");
        json.value(token);
        json.end(3, 5, "}");
        json.end(3, 5, "}");

        // Banner requests also carry an empty video object.
        if (content.format.isBanner()) {
            json.key("video");
            json.begin(3, "{");
            json.end(3, 5, "}");
        }
    }

    @Override
    public final void writeUser(JsonWriter json) {
        super.writeUser(json);

        ConsentState consent = DebugFlags.consent;
        // Applicability is read once and gates both consent fields below.
        boolean hasState = consent.isApplicable();
        if (hasState) {
            String tcfString = DebugFlags.gdpr.consentString;
            if (tcfString != null) {
                json.key("consent");
                json.value(tcfString);
            }
        }

        // The ext object is always written, even when empty. Its consent is the string "1" or "0",
        // unlike the TCF string, which is written as consent at the user level.
        json.key("ext");
        json.begin(3, "{");

        Boolean allow = hasState ? consent.getFlag(33) : null;
        if (allow != null) {
            json.key("consent");
            json.value(allow ? "1" : "0");
        }

        json.end(3, 5, "}");
    }

    @Override
    public final void writeAppPublisher(JsonWriter json) {
        super.writeAppPublisher(json);
        String value = placementId;
        if (value != null) {
            json.key("id");
            json.value(value);
        }

        value = publisherId;
        // An empty account id skips the whole publisher object, including the app name.
        if (value.length() > 0) {
            C0_2.u(json, "publisher", 3, "{", "id");
            json.value(value);
            value = DebugFlags.app.name;
            // The app name goes inside the publisher object only when it is known.
            if (value != null) {
                json.key("name");
                json.value(value);
            }
            json.end(3, 5, "}");
        }
    }

    @Override
    public final void writeNativeRequest(NativeRequest request, JsonWriter json) {
        C0_2.u(json, "native", 3, "{", "request");
        // The native request is a fixed JSON document written as one escaped string value, not as
        // nested objects, so changing assets means editing this literal.
        json.value("{\"native\":{\"ver\":\"1.2\",\"context\":1,\"privacy\":1," +
                "\"eventtrackers\":[{\"event\":1,\"methods\":[1,2]}],\"assets\":[" +
                "{\"id\":1,\"title\":{\"len\":140}}," +
                "{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}}," +
                "{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}}," +
                "{\"id\":4,\"data\":{\"type\":1,\"len\":25}}," +
                "{\"id\":5,\"data\":{\"type\":2,\"len\":140}}," +
                "{\"id\":6,\"data\":{\"type\":3}}," +
                "{\"id\":7,\"data\":{\"type\":4}}," +
                "{\"id\":8,\"data\":{\"type\":6}}," +
                "{\"id\":9,\"data\":{\"type\":11,\"len\":25}}," +
                "{\"id\":10,\"data\":{\"type\":12,\"len\":25}}," +
                "{\"id\":11,\"video\":{\"mimes\":[\"video\\/mp4\"]," +
                "\"minduration\":0,\"maxduration\":60," +
                "\"protocols\":[2,3]}}]}}");
        // ver repeats the version stated inside the request string.
        json.key("ver");
        json.value("1.2");

        // api and battr each hold the single value 5; the array is rebuilt for the second key even
        // though its contents are the same.
        int[] frameworks = new int[]{5};
        json.key("api");
        json.begin(1, "[");
        json.number(frameworks[0]);
        json.end(1, 2, "]");

        frameworks = new int[]{5};
        json.key("battr");
        json.begin(1, "[");
        json.number(frameworks[0]);
        json.end(1, 2, "]");

        json.end(3, 5, "}");
    }

}
