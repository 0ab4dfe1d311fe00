/*
 * Groups up to three SubChannelBean references in fixed slots. Each slot stays null until its
 * setter is called.
 */
package com.Zalsabex.channels;

public class SubChannelObject {

    private SubChannelBean firstchannel;
    private SubChannelBean secondchannel;
    private SubChannelBean thirdchannel;

    /**
     * Package-private, so only code in com.Zalsabex.channels can create one; all three slots start
     * null.
     */
    SubChannelObject() {
    }


    public SubChannelBean getFirstChannel() {
        return firstchannel;
    }

    public SubChannelBean getSecondChannel() {
        return secondchannel;
    }

    public SubChannelBean getThirdChannel() {
        return thirdchannel;
    }

    public void setFirstChannel(SubChannelBean firstchannel) {

        this.firstchannel = firstchannel;
    }

    public void setSecondChannel(SubChannelBean secondchannel) {

        this.secondchannel = secondchannel;
    }

    public void setThirdChannel(SubChannelBean thirdchannel) {

        this.thirdchannel = thirdchannel;
    }


}
