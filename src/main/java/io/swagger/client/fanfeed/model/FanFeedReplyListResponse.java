package io.swagger.client.fanfeed.model;

/**
 * A page of replies to a comment. No caller reads a field.
 */
public class FanFeedReplyListResponse {
}
