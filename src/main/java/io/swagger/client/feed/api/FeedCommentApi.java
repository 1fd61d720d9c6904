/*
 * Declares Retrofit calls for comments on artist posts; unlike the fan feed calls, none passes an
 * Authorization value. getComments pages the newest comments and can merge in star user entries.
 * getStarUserComments pages one entry per boosting member. The single-comment calls fetch or
 * translate one comment by id, and all results come wrapped in response types.
 */
package io.swagger.client.feed.api;

import io.swagger.client.feed.model.FeedGetCommentResponse;
import io.swagger.client.feed.model.FeedGetCommentsResponse;
import io.swagger.client.feed.model.FeedGetTranslationResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Comments on artist posts.
 */
public interface FeedCommentApi {
    /**
     * Comments of a post, newest first.
     *
     * @param includeStarUserComments also add the star users' comments (see getStarUserComments)
     *                                that the page does not hold
     * @param startIndex              how many of the newest comments to skip
     */
    @GET("apps/{packageName}/posts/{postId}/comments")
    Call<FeedGetCommentsResponse> getComments(
            @Path("packageName") String packageName, @Path("postId") Long postId,
            @Query("includeStarUserComments") Boolean includeStarUserComments,
            @Query("startIndex") Integer startIndex, @Query("limit") Integer limit);

    /**
     * One entry per member who boosted the post, most superstars first: the member's newest
     * comment, or an entry with comment id 0 when the member has not commented.
     *
     * @param startIndex how many of the star users to skip
     */
    @GET("apps/{packageName}/posts/{postId}/starUserComments")
    Call<FeedGetCommentsResponse> getStarUserComments(
            @Path("packageName") String packageName, @Path("postId") Long postId,
            @Query("startIndex") Integer startIndex, @Query("limit") Integer limit);

    /**
     * Returns the comment wrapped in FeedGetCommentResponse, whose data field holds one
     * FeedComment.
     */
    @GET("apps/{packageName}/posts/{postId}/comments/{commentId}")
    Call<FeedGetCommentResponse> getComment(
            @Path("packageName") String packageName, @Path("postId") Long postId,
            @Path("commentId") Long commentId);

    /**
     * Returns the same FeedGetTranslationResponse type that is used for posts and replies.
     */
    @GET("apps/{packageName}/posts/{postId}/comments/{commentId}/translation")
    Call<FeedGetTranslationResponse> translateComment(
            @Path("packageName") String packageName, @Path("postId") Long postId,
            @Path("commentId") Long commentId);
}
