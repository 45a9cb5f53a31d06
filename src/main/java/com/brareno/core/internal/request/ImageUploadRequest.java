package com.brareno.core.internal.request;

import android.util.Log;

import shaded.http.entity.mime.multipart.FormPart;
import shaded.http.entity.mime.multipart.MultipartFormEntity;
import shaded.http.entity.mime.multipart.MultipartMode;
import shaded.http.entity.mime.multipart.content.FileContentBody;
import shaded.http.entity.mime.multipart.content.StringContentBody;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;

import java.io.File;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Uploads a profile image as a multipart POST; the response is a JsonResult<Boolean>.
 */
public class ImageUploadRequest extends BasicJsonUrlRequest<Boolean> {
    File tempFile = null;

    public ImageUploadRequest() {
        super(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/profile/update",
                new TypeToken<JsonResult<Boolean>>() {
                }.getType(), ApiAuthType.TOKEN_AUTH);
    }

    /**
     * params must hold the file path String under "image". No path placeholders are applied and no
     * other params are sent but the access token. The body has a "format" part fixed to PNG, a "file"
     * part sent as image/png and the "access_token" part.
     */
    @Override
    public HttpUriRequest generateReq(Map params, String initUrl) {


        HttpPost postReq = null;
        String filePath = (String) params.get("image");
        tempFile = new File(filePath);

        postReq = new HttpPost(initUrl + url);
        MultipartFormEntity multipartEntity = new MultipartFormEntity(MultipartMode.STRICT, (byte) 0);

        try {
            multipartEntity.addPart(new FormPart("format", new StringContentBody("PNG")));
            multipartEntity.addPart(new FormPart("access_token", new StringContentBody(String.valueOf(params.get("access_token")))));
            multipartEntity.addPart(new FormPart("file",
                    new FileContentBody(tempFile, tempFile.getName(), "image/png", "UTF-8")));
            postReq.setEntity(multipartEntity);
        } catch (Exception e) {
            // Returns null on failure instead of throwing, so callers must handle a null request.
            postReq = null;
            Log.w("pplus", "generate image upload request failed", e);
        }

        return postReq;
    }
}
