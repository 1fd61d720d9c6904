/*
 * Part of the stand-in server (see StandInServer): the membership API at /membership/, as
 * io.swagger.client.membership.api calls it (its base URL is <server>/membership/).
 */
package server;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import io.swagger.client.membership.model.Body;
import io.swagger.client.membership.model.Body1;
import io.swagger.client.membership.model.MemberAppProfilePreference;
import io.swagger.client.membership.model.MemberMe;
import io.swagger.client.membership.model.MemberMeUploadLink;
import io.swagger.client.membership.model.ServiceTicket;
import io.swagger.client.membership.model.ServiceTicketContent;
import io.swagger.client.membership.model.ServiceTicketRequest;
import io.swagger.client.membership.model.UpdateMemberMe;

import java.io.IOException;
import java.util.Collections;

/**
 * POST membership/st/v1/st issues service tickets; the me endpoints read and change the calling
 * member, who is known by the ticket.
 */
final class MembershipHandler implements HttpHandler {
    private static final String PREFIX = "/membership/membership/st/v1/";

    private final Store store;

    MembershipHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (!path.startsWith(PREFIX)) {
            Rest.error(exchange, 404, "Not found: " + path);
            return;
        }
        String route = path.substring(PREFIX.length());
        try {
            if (route.equals("st") && method.equals("POST")) {
                issueTicket(exchange);
                return;
            }
            Store.Member member = Rest.member(exchange, store);
            if (member == null) {
                return;
            }
            if (route.equals("me") && method.equals("GET")) {
                Rest.json(exchange, 200, memberMe(member));
            } else if (route.equals("me") && method.equals("PUT")) {
                updateMe(exchange, member);
            } else if (route.equals("me/uploadlinks") && method.equals("POST")) {
                uploadLink(exchange);
            } else if (route.startsWith("me/preferences/") && method.equals("GET")) {
                preference(exchange, member, route.substring("me/preferences/".length()));
            } else if (route.equals("me/preferences") && method.equals("PUT")) {
                savePreferences(exchange, member);
            } else {
                Rest.error(exchange, 404, "Not found: " + method + " " + path);
            }
        } catch (JsonParseException e) {
            Rest.error(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    /**
     * A request with an identity (idProvider and meta.userId) gets that member, created on first
     * sight with the profile in meta; one without gets a new guest member.
     */
    private void issueTicket(HttpExchange exchange) throws IOException {
        ServiceTicketRequest request = Rest.read(exchange, ServiceTicketRequest.class);
        if (request == null) {
            Rest.error(exchange, 400, "Bad request: no body");
            return;
        }
        String provider = request.getIdProvider();
        String userId = request.getMeta() == null ? null : request.getMeta().getUserId();
        boolean signedIn = provider != null && !provider.isEmpty() && userId != null && !userId.isEmpty();
        String nickName = request.getMeta() == null ? null : request.getMeta().getNickName();
        String picture = request.getMeta() == null ? null : request.getMeta().getPicture();

        Store.Member member;
        boolean isNew;
        synchronized (store) {
            member = signedIn ? store.memberByIdentity(provider + ":" + userId) : null;
            isNew = member == null;
            if (isNew) {
                member = signedIn ? store.addMember(provider + ":" + userId, provider, nickName, picture)
                        : store.addMember(null, null, nickName, picture);
            }
        }
        if (member.migrationPending) {
            // The identity's old account has to be moved over before a ticket is given.
            Rest.error(exchange, 417, "Old account " + member.account + " must be migrated");
            return;
        }
        Store.Ticket ticket = store.issueTicket(member.id);

        ServiceTicketContent content = new ServiceTicketContent();
        content.setSub(member.id);
        content.setIss(Rest.origin(exchange) + "/membership");
        content.setAud(request.getPackageName());
        content.setIat(ticket.issuedAt / 1000);
        content.setExp(ticket.expiresAt() / 1000);
        content.setPermissions(Collections.singletonList(member.artist ? "artist" : member.identity == null ? "guest" : "member"));
        content.setAppId(request.getPackageName());
        content.setMemberId(member.id);
        content.setPackageName(request.getPackageName());
        content.setOldAccount(member.account);
        content.setIsNew(isNew);

        ServiceTicket serviceTicket = new ServiceTicket();
        serviceTicket.setTicket(ticket.value);
        serviceTicket.setContent(content);
        Rest.json(exchange, 200, serviceTicket);
    }

    private static MemberMe memberMe(Store.Member member) {
        MemberMe me = new MemberMe();
        me.setMemberId(member.id);
        me.setNickName(member.nickName);
        me.setPicture(member.picture);
        me.setIdProvider(member.idProvider);
        return me;
    }

    /** Null fields of the request leave the stored ones as they are. */
    private void updateMe(HttpExchange exchange, Store.Member member) throws IOException {
        UpdateMemberMe update = Rest.read(exchange, UpdateMemberMe.class);
        if (update == null) {
            Rest.error(exchange, 400, "Bad request: no body");
            return;
        }
        MemberMe me;
        synchronized (store) {
            if (update.getNickName() != null) {
                member.nickName = update.getNickName();
            }
            if (update.getUserIcon() != null) {
                member.picture = update.getUserIcon();
            }
            me = memberMe(member);
        }
        Rest.json(exchange, 200, me);
    }

    /**
     * The link is a URL on this server (MediaHandler) that takes the file with PUT and then serves
     * it with GET. The request's Content-Type is the type of the file to come.
     */
    private void uploadLink(HttpExchange exchange) throws IOException {
        Body1 body = Rest.read(exchange, Body1.class);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String id = store.newUpload(body == null ? null : body.getFileName(), contentType);
        MemberMeUploadLink link = new MemberMeUploadLink();
        link.setUploadLink(Rest.origin(exchange) + MediaHandler.UPLOAD_PATH + id);
        Rest.json(exchange, 200, link);
    }

    private void preference(HttpExchange exchange, Store.Member member, String key) throws IOException {
        Integer value = store.preference(member.id, key);
        if (value == null) {
            Rest.error(exchange, 404, "No preference " + key);
            return;
        }
        MemberAppProfilePreference preference = new MemberAppProfilePreference();
        preference.setPreferenceKey(key);
        preference.setPreferenceValue(value);
        Rest.json(exchange, 200, preference);
    }

    private void savePreferences(HttpExchange exchange, Store.Member member) throws IOException {
        Body body = Rest.read(exchange, Body.class);
        if (body == null || body.getPreferences() == null) {
            Rest.error(exchange, 400, "Bad request: no preferences");
            return;
        }
        for (MemberAppProfilePreference preference : body.getPreferences()) {
            store.putPreference(member.id, preference.getPreferenceKey(), preference.getPreferenceValue());
        }
        Exchange.send(exchange, 204, "application/json; charset=utf-8", new byte[0]);
    }
}
