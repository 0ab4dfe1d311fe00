/*
 * Defines a fragment that adds nothing to its base class and is created through a static factory.
 */
package com.Zalsabex.Messenger;

import com.actionbarsherlock.app.SherlockFragment;

public class AllChannelsFragment extends SherlockFragment {
    public static AllChannelsFragment newInstance() {
        return new AllChannelsFragment();
    }
}
