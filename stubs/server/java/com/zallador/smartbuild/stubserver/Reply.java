// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * One answer, a status code and a body. Reads answer 200, writes 201 (or 200 where the screen
 * checks 200), errors 400 with {"status":false,"message":...}.
 */
public class Reply {
    public final int code;
    public final String contentType;
    public final byte[] body;

    public Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with the given JSON as the whole body. */
    public static Reply ok(JsonElement body) {
        return json(200, body);
    }

    /** 200 with {"status":true,"data":data}, the shape of the app's list responses. */
    public static Reply data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("data", data);
        return ok(o);
    }

    /** {"status":true,"message":message} with the given code (201 for writes, 200 where the screen checks 200). */
    public static Reply done(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", message);
        return json(code, o);
    }

    /** 201 {"status":true,"message":message}. */
    public static Reply created(String message) {
        return done(201, message);
    }

    /** 201 with the given JSON as the whole body. */
    public static Reply created(JsonElement body) {
        return json(201, body);
    }

    /** 400 {"status":false,"message":message}. */
    public static Reply error(String message) {
        return error(400, message);
    }

    public static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return json(code, o);
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }
}
