/*
 * Builds relative request paths for the community API, resolved against the HTTPS base URL
 * returned by getEndpoint. User-scoped paths read the user id and token from the community
 * preferences on every call. Tour, comment and condition paths also add the language and project
 * id from the inherited cache. Each value is inserted with String.format exactly as given.
 */
package de.mirorix.community;

import android.content.Context;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiRequestBase;
import de.mirorix.application.ServerUrls;
import de.mirorix.application.Services;

public class CommunityUrls extends ApiRequestBase {

    /**
     * The same preferences object is read on each URL call instead of copying the id and token at
     * construction.
     */
    private CommunityPreferences session;

    public CommunityUrls(Context context) {
        super(context);
        session = Services.getCommunityPreferences();
    }

    @Override
    protected String getEndpoint() {
        return ServerUrls.getHttpsApiBaseUrl();
    }

    public ApiRequest userEndpoint() {
        // Wraps userUrl in a GET request.
        return ApiRequest.get(userUrl());
    }

    public String userUrl() {
        // For example, user id 42 and token abc give "user/42?token=abc".
        return String.format("user/%s?token=%s", session.getUserId(), session.getToken());
    }

    public String toursUrl() {
        return String.format("user/%s/tours?token=%s", session.getUserId(), session.getToken());
    }

    public String toursModifiedSinceUrl(String modifiedSince) {
        // modifiedSince is appended as lastModifiedAfter as given, so its format is up to the
        // caller.
        return String.format("user/%s/tours?token=%s&lastModifiedAfter=%s", session.getUserId(), session.getToken(), modifiedSince);
    }

    public String tourEditUrl(String communityId) {
        // Edit view of one tour; tourGeometryUrl builds the same path plus display=geometry.
        return String.format("tour/%s?token=%s&lang=%s&project=%s&edit=true", communityId, session.getToken(), getCache().resolveLanguage(), getCache().getProjectId());
    }

    public String tourGeometryUrl(String communityId) {
        return String.format("tour/%s?token=%s&lang=%s&project=%s&edit=true&display=geometry", communityId, session.getToken(), getCache().resolveLanguage(), getCache().getProjectId());
    }

    public String commentUrl(String communityId) {
        return String.format("user/%s/community/%s/comment?token=%s&lang=%s", session.getUserId(), communityId, session.getToken(), getCache().resolveLanguage());
    }

    public String tourUrl() {
        // Path without a tour id, with the same token, language, project and edit parameters as
        // tourEditUrl.
        return String.format("tour?token=%s&lang=%s&project=%s&edit=true", session.getToken(), getCache().resolveLanguage(), getCache().getProjectId());
    }


    public String commentsUrl() {
        return String.format("user/%s/comments?token=%s", session.getUserId(), session.getToken());
    }

    public String commentsModifiedSinceUrl(String modifiedSince) {
        return String.format("user/%s/comments?token=%s&lastModifiedAfter=%s", session.getUserId(), session.getToken(), modifiedSince);
    }

    public String conditionUrl(String itemId) {
        // Condition paths use only the token and no user id; conditionsUrl adds the language.
        return String.format("condition/%s?token=%s", itemId, session.getToken());
    }

    public String conditionsUrl() {
        return String.format("condition?token=%s&lang=%s", session.getToken(), getCache().resolveLanguage());
    }

    public String userConditionsUrl() {
        return String.format("user/%s/conditions?token=%s", session.getUserId(), session.getToken());
    }

    public String userConditionsModifiedSinceUrl(String modifiedSince) {
        return String.format("user/%s/conditions?token=%s&lastModifiedAfter=%s", session.getUserId(), session.getToken(), modifiedSince);
    }

    public String basketUrl() {
        return String.format("user/%s/basket?token=%s", session.getUserId(), session.getToken());
    }

    public String basketItemUrl(String itemId) {
        return String.format("user/%s/basket/%s?token=%s", session.getUserId(), itemId, session.getToken());
    }

    public String addToBasketUrl(String basketId, String itemId) {
        // For example, user 42, basket 7, item 9 and token abc give
        // "user/42/basket/7/add/9?token=abc"; removeFromBasketUrl differs only in the remove
        // segment.
        return String.format("user/%s/basket/%s/add/%s?token=%s", session.getUserId(), basketId, itemId, session.getToken());
    }

    public String removeFromBasketUrl(String basketId, String itemId) {
        return String.format("user/%s/basket/%s/remove/%s?token=%s", session.getUserId(), basketId, itemId, session.getToken());
    }

    public String communityChangePasswordUrl(String pwHash) {
        // The only path here without user id or token; the hash is its single parameter.
        return String.format("community/changepassword?hash=%s", pwHash);
    }

    public String userChangePasswordUrl() {
        return String.format("user/%s/changepassword?token=%s", session.getUserId(), session.getToken());
    }

    public String profileImageUrl() {
        // The profile and background image paths follow the same user-id-plus-token pattern as
        // userUrl.
        return String.format("user/%s/profileimage?token=%s", session.getUserId(), session.getToken());
    }

    public String backgroundImageUrl() {
        return String.format("user/%s/backgroundimage?token=%s", session.getUserId(), session.getToken());
    }

}
