package io.swagger.client.fanfeed.model;

/**
 * The caller's trial quota. No caller reads a field.
 */
public class FanFeedQuota {
}
