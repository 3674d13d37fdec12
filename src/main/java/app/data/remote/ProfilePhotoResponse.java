package app.data.remote;

/**
 * Reply to the profile photo upload; only the HTTP status is read.
 */
public class ProfilePhotoResponse {

}
