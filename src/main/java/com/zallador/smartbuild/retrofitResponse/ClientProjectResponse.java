package com.zallador.smartbuild.retrofitResponse;

/**
 * Gson model for the projects of a client user: the same shape as a staff user's project list.
 */
public class ClientProjectResponse extends ProjectListResponse {
}
