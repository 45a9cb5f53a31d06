/*
 * Static catalog of endpoint definitions, each built once at class load through
 * RequestFactory.newBasicURLRequest from scheme, HTTP method, path template, Gson envelope type
 * and auth type. Callers pair one of these constants with a parameter map. Braced names such as
 * {member_id} are then filled from that map by BasicJsonUrlRequest.generateReq. The generic
 * argument of each constant matches the payload inside its JsonResult type token, which is what
 * handleResponse returns. Most use HTTPS with token auth; the exceptions are the app-auth banner
 * and review calls and the plain-HTTP, no-auth survey call.
 */
package com.brareno.core.internal.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.DiceResult;
import com.brareno.core.internal.model.MarbleResult;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.model.OptionProfile;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.PagingList;

import java.util.List;

public class RequestFactoryPortal {

    /**
     * POST, so the remaining params go in the form body; the map needs a member_id entry for the
     * path.
     */
    public static final BasicJsonUrlRequest<PagingList<Mission>> LIST_MISSIONS =
            RequestFactory.newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                    "/missions/{member_id}/list",
                    new TypeToken<JsonResult<PagingList<Mission>>>() {
                    }, ApiAuthType.TOKEN_AUTH);

    /**
     * GET, so the params travel as a query string on "/marble/getGame".
     */
    public static final BasicJsonUrlRequest<MarbleResult> LIST_MARBLE_ITEM =
            RequestFactory.newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
                    "/marble/getGame",
                    new TypeToken<JsonResult<MarbleResult>>() {
                    }, ApiAuthType.TOKEN_AUTH);

    /**
     * GET whose reply payload parses as DiceResult.
     */
    public static final BasicJsonUrlRequest<DiceResult> MARBLE_PLAY =
            RequestFactory.newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
                    "/marble/play",
                    new TypeToken<JsonResult<DiceResult>>() {
                    }, ApiAuthType.TOKEN_AUTH);

    /**
     * The path needs a "YN" key in the params map; the reply payload is a Boolean.
     */
    public static final BasicJsonUrlRequest<Boolean> MARBLE_ITEM_PICK =
            RequestFactory.newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
                    "/marble/pick/{YN}",
                    new TypeToken<JsonResult<Boolean>>() {
                    }, ApiAuthType.TOKEN_AUTH);

    /**
     * GET; member_id must be present in the params map to fill the path.
     */
    public static final BasicJsonUrlRequest<OptionProfile> MEMBER_OPTION_PROFILE =
            RequestFactory.newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
                    "/members/{member_id}/options",
                    new TypeToken<JsonResult<OptionProfile>>() {
                    }, ApiAuthType.TOKEN_AUTH);

    /**
     * POST form body with a Boolean reply, sharing its path prefix with the update call below.
     */
    public static final BasicJsonUrlRequest<Boolean> CREATE_MEMBER_OPTION_PROFILE =
            RequestFactory.newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                    "/accounts/options/create",
                    new TypeToken<JsonResult<Boolean>>() {
                    }, ApiAuthType.TOKEN_AUTH);

    /**
     * Same shape as the create call; only the path differs.
     */
    public static final BasicJsonUrlRequest<Boolean> UPDATE_MEMBER_OPTION_PROFILE =
            RequestFactory.newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
                    "/accounts/options/update",
                    new TypeToken<JsonResult<Boolean>>() {
                    }, ApiAuthType.TOKEN_AUTH);



    /**
     * Uses app auth instead of a member token.
     */
    public static final BasicJsonUrlRequest<List<AppBanner>> LIST_GAME_BANNER = RequestFactory.newBasicURLRequest(
            RequestScheme.HTTPS, HttpMethod.GET, "/apps/banners",
            new TypeToken<JsonResult<List<AppBanner>>>() {}, ApiAuthType.APP_AUTH);

    /**
     * Paged list of App, fetched by GET with a member token.
     */
    public static final BasicJsonUrlRequest<PagingList<App>> LIST_APP = RequestFactory.newBasicURLRequest(
            RequestScheme.HTTPS, HttpMethod.GET, "/apps/list",
            new TypeToken<JsonResult<PagingList<App>>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * POST with app auth rather than a member token; the key must be "appId", in camel case,
     * unlike the snake-case keys above.
     */
    public static final BasicJsonUrlRequest<Boolean> CREATE_APP_REVIEW = RequestFactory.newBasicURLRequest(
            RequestScheme.HTTPS, HttpMethod.POST, "/apps/{appId}/review/create",
            new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.APP_AUTH);

    /**
     * The only plain-HTTP, no-auth entry; survey_id fills the path, and the reply parses as
     * JsonResult<Boolean>.
     */
    public static final BasicJsonUrlRequest<Boolean> GET_SERVAY = RequestFactory.newBasicURLRequest(
            RequestScheme.HTTP, HttpMethod.GET, "/mobile/survey/{survey_id}",
            new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.NO_AUTH);
}
