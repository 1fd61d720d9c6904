package io.swagger.client.fanfeed.model;

/**
 * Superstar ranks of posts. No caller reads a field.
 */
public class FanFeedSuperstarBarResponse {
}
