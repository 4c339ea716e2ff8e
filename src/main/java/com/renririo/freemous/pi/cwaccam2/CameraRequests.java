/*
 * Whitelists the five request strings the camera fragment returns; any other string gives false,
 * and null throws NullPointerException.
 */
package com.renririo.freemous.pi.cwaccam2;

public class CameraRequests {

    public static boolean isValidRequest(String request) {
        switch (request) {
            case "LOAD_PHOTO":
            case "OPEN_FRAMEGAL":
            case "OPEN_AVAGAL":
            case "OPEN_HELP":
            case "OPEN_ABOUT":
                return true;
        }

        return false;
    }

}
