package com.torvitec.login.open;

import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.utils.RequestSigner;

import app.network.NetworkApi;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/** The NetworkApi App.initLogin hands the login SDK (App is not in the build yet): RequestSigner. */
final class AppNetworkApi implements NetworkApi {
    private RequestSigner.SignedRequest signedRequest;

    @Override
    public RequestSpec buildRequest(String url, String method, Map<String, String> params, String body) {
        signedRequest = RequestSigner.buildSignedRequest(url, method, params, body, DeviceParams.getInstance().getApiBaseUrl());
        return new RequestSpec(signedRequest.getParams(), signedRequest.getBody(), signedRequest.getKey());
    }

    @Override
    public Response sendRequest(Response source, String path) throws IOException {
        try {
            return RequestSigner.verifyAndDecryptResponse(source, signedRequest);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
