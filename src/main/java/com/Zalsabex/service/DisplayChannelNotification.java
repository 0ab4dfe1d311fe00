/*
 * Runnable that shows the default notification for a channel through MyNotification on the thread
 * that runs it; Chat_listener posts it to its UI handler. Any exception is caught and its message
 * discarded, so a failure shows nothing and does not reach the handler.
 */
package com.Zalsabex.service;

import com.Zalsabex.Messenger.ApplicationContext;
import com.Zalsabex.channels.MyChannel;
import com.Zalsabex.utilities.MyNotification;

public class DisplayChannelNotification implements Runnable {
    String channelName = "";
    String channelJId = "";
    MyChannel mychannel;
    DisplayChannelNotification(String channelName, String channelJId,MyChannel mychannel) {
        this.channelName = channelName;
        this.channelJId = channelJId;
        this.mychannel= mychannel;

    }

    @Override
    public void run() {
        try {
            MyNotification.Defaultnotification(ApplicationContext.getContext(),channelName,mychannel);
        } catch (Exception x) {
            x.getMessage();
        }

    }
}
