package com.brareno.core.internal.request;

import android.util.Log;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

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
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.STRICT);

        try {
            multipartEntity.addPart(new FormBodyPart("format", new StringBody("PNG")));
            multipartEntity.addPart(new FormBodyPart("access_token", new StringBody(String.valueOf(params.get("access_token")))));
            multipartEntity.addPart(new FormBodyPart("file",
                    new FileBody(tempFile, tempFile.getName(), "image/png", "UTF-8")));
            postReq.setEntity(multipartEntity);
        } catch (Exception e) {
            // Returns null on failure instead of throwing, so callers must handle a null request.
            postReq = null;
            Log.w("pplus", "generate image upload request failed", e);
        }

        return postReq;
    }
}
