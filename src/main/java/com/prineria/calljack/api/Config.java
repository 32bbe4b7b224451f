/*
 * Server addresses: the base REST and socket URLs, the signup and auth paths, and two complete
 * profile-update URLs on another host.
 */
package com.prineria.calljack.api;

public interface Config {
    String BASE_URL = "http://backend.example:3000/api";
    String SOCKET = "http://backend.example:3000/socket/customer";


    String REGISTER = "/signup/local/pin";

    /**
     * The auth paths start with "/" and carry no host, unlike UPDATE_PROFILE and
     * UPDATE_PHOTO_PROFIL below.
     */
    String AUTH_PIN = "/auth/pin";
    String AUTH_SMS = "/auth/sms";
    String AUTH_LOCAL = "/auth/local";
    String FORGOT_PIN = "/auth/pin/forgot";
    String RESET_PIN = "/auth/pin/reset";
    String REFRESH_TOKEN = "/auth/token/refresh";

    String UPDATE_PROFILE = "http://dev.backend.example/v2/app/index.php?mod=cj.api&sub=custUpdateProfile&act=do&typ=json";
    String UPDATE_PHOTO_PROFIL = "http://dev.backend.example/v2/app/index.php?mod=cj.api&sub=custUploadPhoto&act=do&typ=json";

}
