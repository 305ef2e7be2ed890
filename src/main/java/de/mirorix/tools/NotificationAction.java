/*
 * Notification button actions, each code a distinct PendingIntent request code.
 */
package de.mirorix.tools;

enum NotificationAction {
    OPEN_TOUR(1),OPEN_STATION(2),STOP(3);
    private int code;
    NotificationAction(int code){
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }
}
