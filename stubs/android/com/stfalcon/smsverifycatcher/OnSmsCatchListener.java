/*
 * Part of the small working replacement for the stfalcon SMS verify catcher
 * (com.stfalcon.smsverifycatcher), which is not served here: gets the text of each SMS received.
 */
package com.stfalcon.smsverifycatcher;

public interface OnSmsCatchListener<T> {

    void onSmsCatch(T message);
}
