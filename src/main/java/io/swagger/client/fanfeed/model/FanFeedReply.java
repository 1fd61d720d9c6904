package io.swagger.client.fanfeed.model;

/**
 * A reply to a fan feed comment. No caller reads a field.
 */
public class FanFeedReply {
}
