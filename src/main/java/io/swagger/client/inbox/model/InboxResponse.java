package io.swagger.client.inbox.model;

/**
 * Reply to a label update. No caller reads a field.
 */
public class InboxResponse {
}
