/*
 * Static client for a remote user account service. Each network method builds a request, posts it
 * asynchronously through AsyncClient, and reports back through the caller's AsyncResponseHandler:
 * onComplete receives a parsed JSON reply, and onError receives transport failures or
 * request-building errors. Most requests carry a JSON body; the portrait uploads send form
 * parameters instead. The methods share the session values kept by LoginUtil: login and
 * thirdPartyLogin write them on a successful reply, logout blanks them, and isExpired reads the
 * stored expiry. Most other calls read the stored user id and access token, and some also read
 * group id and vip level, so they carry a usable identity only after a successful login. The city
 * booking calls also mirror the server's booked set into local storage through StatisticUtil.
 */
package cn.com.dallanor.api;

import android.content.Context;

import cn.com.dallanor.http.AsyncClient;
import cn.com.dallanor.http.JsonHttpResponseHandler;
import cn.com.dallanor.http.RequestParams;
import cn.com.dallanor.listener.AsyncResponseHandler;
import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.LoginUtil;
import cn.com.dallanor.util.StatisticUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so callers use it without an instance. Every network
 * method returns at once, and its outcome arrives later through the handler.
 */
public class UserAPI
{
    /**
     * Signs out locally by overwriting every stored session value with an empty string, a null
     * group list and a vip level of 0. No request is sent to the server.
     */
    public static void logout(Context context)
    {
        LoginUtil.saveVerification(context, "", "", "", "", null, "", 0, "", "");
    }

    /**
     * Returns true when the stored session has lapsed or its expiry cannot be turned into a date.
     */
    public static boolean isExpired(Context context)
    {
        Date expireDate = CommonUtil.Str2Date(LoginUtil.getExpireTime(context));
        // A missing or unparsable expiry counts as expired rather than valid, so an unknown
        // session is never treated as usable.
        if (expireDate == null)
        {
            return true;
        }
        // The comparison is strict: an expiry equal to the current instant is not yet expired, and
        // any earlier instant is.
        return expireDate.before(new Date());
    }

    /**
     * Sends the four registration fields in one JSON body and passes the server reply through
     * unchanged. Nothing is stored locally, so no session exists until a login succeeds.
     */
    public static void register(final Context context, String userName, String password, String cellphone,
            String email, final AsyncResponseHandler handler)
    {
        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("userName", userName);
            queryJson.put("password", password);
            queryJson.put("cellphone", cellphone);
            queryJson.put("email", email);
        }
        catch (JSONException e)
        {
            // Building the body failed, so the error is reported and no request is sent.
            handler.onError(e, "params error");
            return;
        }

        // Success and failure are forwarded as they are, and reading the reply's status is left to
        // the caller.
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                handler.onComplete(response);
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/register", queryJson.toString(), false, true,
                responseHandler);
    }

    /**
     * Authenticates with a name and password and, when the reply reports success, persists the
     * session so later calls can sign their requests.
     */
    public static void login(final Context context, String userName, String password, final AsyncResponseHandler handler)
    {

        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("userName", userName);
            queryJson.put("password", password);
        }
        catch (JSONException e)
        {
            handler.onError(e, "params error");
            return;
        }
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // The reply nests status, user data and expiry under result, but the access token
                // is read from the top level of the reply.
                JSONObject result = response.optJSONObject("result");
                try
                {
                    // If result is absent, optJSONObject returned null and this call throws. The
                    // empty catch absorbs it, and the finally block still reports completion,
                    // handing the caller a null object.
                    String type = result.optString("status");
                    // The status match ignores case, so success and SUCCESS both persist the
                    // session. Any other value leaves the stored values untouched.
                    if ("success".equalsIgnoreCase(type))
                    {
                        String accessToken = response.optString("accessToken");
                        JSONObject user = result.optJSONObject("data");
                        String userName = user.optString("userName");
                        String nickName = user.optString("nickName");
                        String uId = user.optString("uId");
                        JSONArray groupId = user.optJSONArray("groupId");
                        String province = user.optString("belongProvince");
                        // optLong yields 0 when vip is missing or not numeric.
                        long vip = user.optLong("vip");
                        String expireTime = result.optString("expireTime");
                        // All fields are written in one call, so the stored session is replaced as
                        // a whole. The last argument is a fixed user-type label for
                        // account-password logins, in contrast to the labels chosen in
                        // thirdPartyLogin.
                        LoginUtil.saveVerification(context, accessToken, userName, nickName, uId, groupId, province,
                                vip, expireTime, "ChinaWeather");
                    }
                }
                catch (Exception e)
                {}
                finally
                {
                    // The caller receives the result object rather than the full reply. This
                    // happens whether or not saving succeeded, so the caller must check the status
                    // itself.
                    handler.onComplete(result);
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/login", queryJson.toString(), false, true,
                responseHandler);
    }

    /**
     * Requests a password change for the stored user. The uId and accessToken come from LoginUtil,
     * so this relies on an earlier login having stored them.
     */
    public static void changePassword(final Context context, String oldPassword, String newPassword,
            final AsyncResponseHandler handler)
    {
        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("oldPassword", oldPassword);
            queryJson.put("newPassword", newPassword);
            queryJson.put("uId", LoginUtil.getUID(context));
            queryJson.put("accessToken", LoginUtil.getAccessToken(context));
        }
        catch (Exception e)
        {
            // The broad Exception catch also covers failures from the LoginUtil reads inside the
            // try, and all of them are reported as params error.
            handler.onError(e, "params error");
            return;
        }

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                handler.onComplete(response);
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/changePsw", queryJson.toString(), false, true,
                responseHandler);

    }

    /**
     * Fetches the profile of the stored user, identified by four session values read from
     * LoginUtil. The reply goes to the caller unchanged.
     */
    public static void getUserInfo(final Context context, final AsyncResponseHandler handler)
    {
        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("uId", LoginUtil.getUID(context));
            queryJson.put("groupId", LoginUtil.getGroupId(context));
            queryJson.put("vip", LoginUtil.getVip(context));
            queryJson.put("accessToken", LoginUtil.getAccessToken(context));
        }
        catch (Exception e)
        {
            handler.onError(e, "params error");
            return;
        }

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                handler.onComplete(response);
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/getInfo", queryJson.toString(), false, true,
                responseHandler);
    }

    /**
     * Sends caller-supplied profile fields nested under data, alongside the same session values
     * that getUserInfo uses.
     */
    public static void updateUserInfo(final Context context, JSONObject userInfo, final AsyncResponseHandler handler)
    {

        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("uId", LoginUtil.getUID(context));
            queryJson.put("groupId", LoginUtil.getGroupId(context));
            queryJson.put("vip", LoginUtil.getVip(context));
            queryJson.put("accessToken", LoginUtil.getAccessToken(context));
            // In org.json, putting a null value removes the key. A null userInfo therefore sends a
            // body with no data field instead of failing.
            queryJson.put("data", userInfo);
        }
        catch (Exception e)
        {
            handler.onError(e, "params error");
            return;
        }

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                handler.onComplete(response);
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/updateInfo", queryJson.toString(), false, true,
                responseHandler);
    }

    /**
     * Associates an email address with the stored user, using the same session fields as
     * getUserInfo plus the new address.
     */
    public static void bindingEmail(final Context context, String email, final AsyncResponseHandler handler)
    {
        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("uId", LoginUtil.getUID(context));
            queryJson.put("groupId", LoginUtil.getGroupId(context));
            queryJson.put("vip", LoginUtil.getVip(context));
            queryJson.put("accessToken", LoginUtil.getAccessToken(context));
            queryJson.put("email", email);
        }
        catch (Exception e)
        {
            handler.onError(e, "params error");
            return;
        }

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                handler.onComplete(response);
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/bindingEmail", queryJson.toString(), false,
                true, responseHandler);

    }

    /**
     * Uploads an image file as form parameters rather than a JSON body. The upload is keyed by the
     * stored user id under the lowercase uid key and tagged with the caller's suffix.
     */
    public static void uploadPortrait(final Context context, File file, String imageSuffix,
            final AsyncResponseHandler handler)
    {
        RequestParams params = new RequestParams();
        params.put("uid", LoginUtil.getUID(context));
        params.put("imageSuffix", imageSuffix);
        try
        {
            // Adding the file can throw FileNotFoundException. In that case the handler gets file
            // not found and no upload starts.
            params.put("image", file);
        }
        catch (FileNotFoundException e)
        {
            handler.onError(e, "file not found");
            return;
        }
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                handler.onComplete(response);
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }

        };
        // The avatar host is chosen per call by formatting the value of CommonUtil.randomInt()
        // into the host name. This request uses http, while the account endpoints use https.
        String url = String.format("http://avatar0%s.userservice.example/portrait/upload", CommonUtil.randomInt());
        // This overload of AsyncClient.post takes RequestParams instead of a JSON string.
        AsyncClient.post(context, url, params, responseHandler);
    }

    /**
     * Sets the user's portrait from an image tag instead of a file, posting only uid and imageTag
     * as form parameters to the same family of avatar hosts.
     */
    public static void uploadLocalPortrait(final Context context, String imageTag, final AsyncResponseHandler handler)
    {
        RequestParams params = new RequestParams();
        params.put("uid", LoginUtil.getUID(context));
        params.put("imageTag", imageTag);

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                handler.onComplete(response);
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }

        };
        // The host is picked the same way as in uploadPortrait, separately for each call.
        String url = String.format("http://avatar0%s.userservice.example/portrait/local", CommonUtil.randomInt());
        AsyncClient.post(context, url, params, responseHandler);
    }

    /**
     * Looks up portrait data for a user. For uploaded images it rewrites the reply's imageName
     * into a full image address before handing the reply on.
     */
    public static void getPortrait(final Context context, String uid, final AsyncResponseHandler handler)
    {
        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            // A null or empty uid falls back to the logged-in user's id, so callers can pass
            // nothing to query their own portrait.
            if (CommonUtil.isEmpty(uid))
            {
                uid = LoginUtil.getUID(context);
            }
            queryJson.put("uid", uid);
        }
        catch (Exception e)
        {
            handler.onError(e, "params error");
            return;
        }

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                try
                {
                    // Here success is the string 1 in result, a different convention from the
                    // status fields checked by login and the booking calls.
                    String result = response.optString("result");
                    if ("1".equals(result))
                    {
                        String mode = response.optString("mode");
                        // Only upload mode is rewritten. Other modes pass on imageName as the
                        // server sent it.
                        if ("upload".equalsIgnoreCase(mode))
                        {
                            // Uploaded portraits come back as name and suffix only; build the full image URL
                            String imageName = response.optString("imageName");
                            String imageSuffix = response.optString("imageSuffix");
                            // Example: imageName abc with imageSuffix jpg becomes an avatar host,
                            // a slash, then abc.jpg. The host is formatted again here rather than
                            // reused from the query request.
                            imageName = String.format("http://avatar0%s.userservice.example", CommonUtil.randomInt())
                                    + "/" + imageName + "." + imageSuffix;
                            // Overwriting imageName in place lets the caller find the full address
                            // under the same key.
                            response.put("imageName", imageName);
                        }
                    }
                    handler.onComplete(response);
                }
                catch (Exception e)
                {
                    // A JSON error while rewriting is reported as parse failed instead of
                    // completing.
                    handler.onError(e, "parse failed");
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        String url = String.format("http://avatar0%s.userservice.example/portrait/query", CommonUtil.randomInt());

        AsyncClient.post(context, url, queryJson.toString(), false, true, responseHandler);
    }

    /**
     * Logs in with an external platform's openId and token, with the platform given by a numeric
     * type. On success it persists the session as login does.
     */
    public static void thirdPartyLogin(final Context context, final int type, String openId, String accessToken,
            final AsyncResponseHandler handler)
    {

        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("openId", openId);
            queryJson.put("accessToken", accessToken);
            queryJson.put("type", type);
        }
        catch (Exception e)
        {
            handler.onError(e, "params error");
            return;
        }
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // The reply has the same shape as in login: data and expiry under result, access
                // token at the top level. A missing result ends in onComplete with null through
                // the empty catch and the finally block.
                JSONObject result = response.optJSONObject("result");
                try
                {
                    String status = result.optString("status");
                    if ("success".equalsIgnoreCase(status))
                    {
                        // This local accessToken shadows the parameter of the same name. The
                        // stored token is therefore the one in the service's reply, not the
                        // external platform's token that was sent.
                        String accessToken = response.optString("accessToken");
                        JSONObject user = result.optJSONObject("data");
                        String userName = user.optString("userName");
                        String uId = user.optString("uId");
                        JSONArray groupId = user.optJSONArray("groupId");
                        // Province is read from the province key here, whereas login reads
                        // belongProvince.
                        String province = user.optString("province");
                        long vip = user.optLong("vip");
                        String expireTime = result.optString("expireTime");
                        String userType = "";
                        // Map the login type to the third-party platform name
                        switch (type)
                        {
                            case 1:
                                userType = "TencQQ";
                                break;
                            case 2:
                                userType = "SinaWeibo";
                                break;
                            case 3:
                                userType = "WeiXin";
                                break;
                        }
                        // This reply path reads no nickname, so an empty nickname is stored.
                        LoginUtil.saveVerification(context, accessToken, userName, "", uId, groupId, province, vip,
                                expireTime, userType);
                    }
                }
                catch (Exception e)
                {}
                finally
                {
                    // As in login, the caller gets the result object whether or not saving worked.
                    handler.onComplete(result);
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/thirdpartylogin", queryJson.toString(), false,
                true, responseHandler);
    }

    /**
     * Subscribes the stored user to the given cities. On success it also adds them to the locally
     * kept set of booked cities.
     */
    public static void bookCity(final Context context, final JSONArray cityId, final AsyncResponseHandler handler)
    {

        // A null or empty array is rejected with an IllegalArgumentException before any session
        // read or request.
        if (CommonUtil.isEmpty(cityId))
        {
            handler.onError(new IllegalArgumentException("params error"), "cityId is null or empty");
            return;
        }

        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("uId", LoginUtil.getUID(context));
            queryJson.put("accessToken", LoginUtil.getAccessToken(context));
            queryJson.put("cityId", cityId);
        }
        catch (Exception e)
        {
            handler.onError(e, "params error");
            return;
        }

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                try
                {
                    // The status is checked at the top level of the reply, ignoring case.
                    if ("SUCCESS".equalsIgnoreCase(data.optString("status")))
                    {
                        // Keep the locally stored booked cities in sync
                        HashSet<String> bookedCityId = StatisticUtil.getBookedCityId(context);
                        // The set is read, changed and saved back whole. A HashSet drops
                        // duplicates, so a city already stored keeps one entry. Example: stored
                        // {a} and request [a, b] gives {a, b}.
                        for (int i = 0; i < cityId.length(); i++)
                        {
                            // optString turns each element into a string, so numeric ids are
                            // stored in string form.
                            bookedCityId.add(cityId.optString(i));
                        }

                        StatisticUtil.saveBookedCityId(context, bookedCityId);
                    }
                }
                catch (Exception e)
                {}
                finally
                {
                    // This runs even if the local update throws, so the caller always gets the
                    // full reply.
                    handler.onComplete(data);
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/addCity", queryJson.toString(), false, true,
                responseHandler);

    }

    /**
     * Subscribes the stored user to the given index entries. Unlike bookCity, no local copy is
     * updated.
     */
    public static void bookIndex(final Context context, final JSONArray index, final AsyncResponseHandler handler)
    {
        // Null or empty input is refused before any request is built.
        if (CommonUtil.isEmpty(index))
        {
            handler.onError(new IllegalArgumentException("params error"), "index is null or empty");
            return;
        }

        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("uId", LoginUtil.getUID(context));
            queryJson.put("accessToken", LoginUtil.getAccessToken(context));
            queryJson.put("index", index);
        }
        catch (Exception e)
        {
            handler.onError(e, "params error");
            return;
        }
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                handler.onComplete(data);
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/addIndex", queryJson.toString(), false, true,
                responseHandler);
    }

    /**
     * Works like bookCity in reverse: it unsubscribes the cities and, on success, removes them
     * from the locally kept set.
     */
    public static void unBookCity(final Context context, final JSONArray cityId, final AsyncResponseHandler handler)
    {
        if (CommonUtil.isEmpty(cityId))
        {
            handler.onError(new IllegalArgumentException("params error"), "cityId is null or empty");
            return;
        }

        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("uId", LoginUtil.getUID(context));
            queryJson.put("accessToken", LoginUtil.getAccessToken(context));
            queryJson.put("cityId", cityId);
        }
        catch (Exception e)
        {
            handler.onError(e, "params error");
            return;
        }

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                try
                {
                    if ("SUCCESS".equalsIgnoreCase(data.optString("status")))
                    {
                        // Keep the locally stored booked cities in sync
                        HashSet<String> bookedCityId = StatisticUtil.getBookedCityId(context);
                        for (int i = 0; i < cityId.length(); i++)
                        {
                            // Removing an id that is not stored has no effect. Example: stored {a,
                            // b} and request [b, c] leaves {a}.
                            bookedCityId.remove(cityId.optString(i));
                        }

                        StatisticUtil.saveBookedCityId(context, bookedCityId);
                    }
                }
                catch (Exception e)
                {}
                finally
                {
                    // This runs even if the local update throws, so the caller always receives the
                    // reply.
                    handler.onComplete(data);
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/deleteCity", queryJson.toString(), false, true,
                responseHandler);

    }

    /**
     * Unsubscribes index entries with the same validation and body shape as bookIndex, and also
     * leaves local state untouched.
     */
    public static void unBookIndex(final Context context, final JSONArray index, final AsyncResponseHandler handler)
    {
        if (CommonUtil.isEmpty(index))
        {
            handler.onError(new IllegalArgumentException("params error"), "index is null or empty");
            return;
        }

        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("uId", LoginUtil.getUID(context));
            queryJson.put("accessToken", LoginUtil.getAccessToken(context));
            queryJson.put("index", index);
        }
        catch (Exception e)
        {
            handler.onError(e, "params error");
            return;
        }
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                handler.onComplete(data);
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/deleteIndex", queryJson.toString(), false, true,
                responseHandler);

    }

    /**
     * Posts a score change with a comment and an action label for the stored user. The score is
     * sent as given, with no range check here.
     */
    public static void addScore(final Context context, final int score, final String comment, final String action,
            final AsyncResponseHandler handler)
    {
        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("uId", LoginUtil.getUID(context));
            queryJson.put("accessToken", LoginUtil.getAccessToken(context));

            queryJson.put("score", score);
            queryJson.put("comment", comment);
            queryJson.put("action", action);
        }
        catch (Exception e)
        {
            handler.onError(e, "params error");
            return;
        }
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                handler.onComplete(data);
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/score/add.do", queryJson.toString(), false,
                true, responseHandler);

    }

    /**
     * Requests a page of score history. Start and limit are passed straight into the body for the
     * server to interpret, with no bounds check here.
     */
    public static void getScoreHistory(final Context context, final long start, final long limit,
            final AsyncResponseHandler handler)
    {
        JSONObject queryJson = null;
        try
        {
            queryJson = new JSONObject();
            queryJson.put("uId", LoginUtil.getUID(context));
            queryJson.put("accessToken", LoginUtil.getAccessToken(context));

            queryJson.put("start", start);
            queryJson.put("limit", limit);
        }
        catch (Exception e)
        {
            handler.onError(e, "params error");
            return;
        }
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(true, false)
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                handler.onComplete(data);
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                handler.onError(error, content);
            }
        };
        AsyncClient.post(context, "https://u1.userservice.example/mobile/score/history.do", queryJson.toString(), false,
                true, responseHandler);

    }
}
