/*
 * Wires the three drawer icons to their pages, and set needs the drawer's layout to contain all
 * three view ids.
 */
package com.dormerio.util;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.dormerio.R;

/**
 * The social-network icons of the drawer, each opening its page in the browser.
 */
public class SocialNetworks {

    public static void set(Context context, DrawerLayout drawer) {
        setLink(context, drawer.findViewById(R.id.telegram), R.string.telegram_page);
        setLink(context, drawer.findViewById(R.id.instagram), R.string.instagram_page);
        setLink(context, drawer.findViewById(R.id.aparat), R.string.aparat_page);
    }

    /**
     * address is a string resource id, resolved at each click, and the tap animation runs before
     * the browser opens.
     */
    private static void setLink(final Context context, View icon, final int address) {
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.animateView(view);
                Util.openWebAddress(context, context.getString(address));
            }
        });
    }
}
