/*
 * Builds a six-page pager of emoji grids. Each page inflates the emoji grid layout and fills its
 * GridView with a category image adapter chosen by page index. Every adapter gets the same
 * activity and key-click listener passed to the constructor. A page is added to the ViewPager when
 * created and removed when destroyed, and the page view doubles as its key object; an icon per
 * page supplies the tab indicator.
 */
package com.obmeza.emoji.keyboard;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.Zalsabex.Messenger.R;
import com.actionbarsherlock.app.SherlockListActivity;
import com.viewpagerindicator.IconPagerAdapter;

public class EmoticonsPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    /**
     * Indexed by page position, in the same order as the constants below and the adapter chain in
     * instantiateItem.
     */
    private static final int[] ICONS = new int[] {R.drawable.ic_emoji_recent, R.drawable.ic_emoji_smile,
            R.drawable.ic_emoji_bell, R.drawable.ic_emoji_car, R.drawable.ic_emoji_flower, R.drawable.ic_emoji_symbol};

    public static final int RECENT = 0;
    public static final int SMILEY = 1;
    public static final int EVENTS = 2;
    public static final int PLACES = 3;
    public static final int NATURE = 4;
    public static final int SYMBOLES = 5;

    SherlockListActivity mActivity;
    EmoticonsKeyClick.KeyClickListener mListener;

    public EmoticonsPagerAdapter(SherlockListActivity activity, EmoticonsKeyClick.KeyClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // Must match the length of ICONS, since getIconResId indexes that array directly.
        return 6;
    }

    @Override
    public Object instantiateItem(View collection, final int position) {
        View emojis = mActivity.getLayoutInflater().inflate(R.layout.emoji_gridview, null);
        GridView gridview = (GridView) emojis.findViewById(R.id.emoji_new_gridview);

        // Positions 0 to 4 each pick their own adapter; any other position, such as 5, falls
        // through to the symbols adapter.
        if (position == 0)
            gridview.setAdapter(new Recent_ImageAdapter(mActivity, mListener));

        else if (position == 1)
            gridview.setAdapter(new Smileys_ImageAdapter(mActivity, mListener));

        else if (position == 2)
            gridview.setAdapter(new Events_ImageAdapter(mActivity, mListener));

        else if (position == 3)
            gridview.setAdapter(new Places_ImageAdapter(mActivity, mListener));

        else if (position == 4)
            gridview.setAdapter(new Nature_ImageAdapter(mActivity, mListener));

        else
            gridview.setAdapter(new Symboles_ImageAdapter(mActivity, mListener));

        ((ViewPager) collection).addView(emojis);
        // The returned view is the key that isViewFromObject compares by identity and destroyItem
        // casts back and removes.
        return emojis;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages carry no text title and are labeled only by their icons.
        return null;
    }

    @Override
    public int getIconResId(int index) {
        // An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return ICONS[index];
    }
}
