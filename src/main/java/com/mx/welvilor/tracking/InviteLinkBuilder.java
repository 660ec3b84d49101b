package com.mx.welvilor.tracking;

import android.content.Context;

import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the brand domain, channel and parameters of a share link; AppsFlyer turns them into
 * the link itself.
 */
public class InviteLinkBuilder {
    private final String brandDomain;
    private String channel;
    private final Map<String, String> params = new LinkedHashMap<>();

    private InviteLinkBuilder(String brandDomain) {
        this.brandDomain = brandDomain;
    }

    public static InviteLinkBuilder create(String brandDomain) {
        return new InviteLinkBuilder(brandDomain);
    }

    public InviteLinkBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public InviteLinkBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * The AppsFlyer invite link generator holding this builder's domain, channel and parameters.
     */
    public LinkGenerator toLinkGenerator(Context context) {
        return ShareInviteHelper.generateInviteUrl(context)
                .setBrandDomain(brandDomain)
                .setChannel(channel)
                .addParameters(params);
    }
}
