/*
 * Wires up a shared top bar and right-side navigation drawer for an activity through chained calls
 * on one instance. grab must run first because every other method reads the view and context it
 * stores. setDrawer then stores the drawer, fills its header from the login state and rebuilds its
 * eight menu rows, while setLogo and setSecondary switch on optional parts of the bar. Menu rows
 * and dialogs start activities, open web pages or share text, and signing out rebuilds the drawer
 * by calling setDrawer again.
 */
package com.dormerio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerio.AboutUsActivity;
import com.dormerio.ContactActivity;
import com.dormerio.MainActivity;
import com.dormerio.MessagesActvity;
import com.dormerio.R;
import com.dormerio.SettingsActivity;
import com.dormerio.UserActivity;

public class ToolBar
{
/**
 * Bar layout given to grab; every bar lookup goes through it.
 */
View mainView;
Context context;
/**
 * Set by setDrawer and read later by the home row and sign-out, so those need setDrawer to have
 * run.
 */
DrawerLayout drawer;

    /**
     * The context is cast to Activity for the back button, so it must be an Activity; the tap
     * animates the button, then hands off to the activity's back handling.
     */
    public ToolBar grab(final Context context, View view)
    {
        this.context = context;
        this.mainView = view;
        mainView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Util.animateView(view);
                ((Activity) context).onBackPressed();
            }
        });
        return this;
    }

    public ToolBar setTitle(String text)
    {
        TextView title = (TextView) mainView.findViewById(R.id.title);
        title.setTypeface(Util.getPrimaryTypeFace(context));
        title.setText(text);
        return this;
    }

    /**
     * Safe to call again as a refresh, as the sign-out dialog does; the header and rows are
     * rebuilt from current state each time.
     */
    public ToolBar setDrawer(final DrawerLayout drawer)
    {
        this.drawer = drawer;
        ImageView profile = (ImageView) drawer.findViewById(R.id.profile);
        profile.setColorFilter(context.getResources().getColor(android.R.color.white));
        // Toggles the drawer anchored at the right edge: opens it when closed, closes it when
        // open.
        mainView.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Util.animateView(view);
                if (drawer.isDrawerOpen(Gravity.RIGHT))
                {
                    drawer.closeDrawer(Gravity.RIGHT);
                }
                else
                {
                    drawer.openDrawer(Gravity.RIGHT);
                }
            }
        });
        drawer.findViewById(R.id.navigationLogo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Util.animateView(view);
                Util.openHaamimWeb(context);
            }
        });
        TextView user = (TextView) drawer.findViewById(R.id.user);
        TextView login_signup = (TextView) drawer.findViewById(R.id.login_signup);
        user.setTypeface(Util.getPrimaryTypeFace(context));
        login_signup.setTypeface(Util.getPrimaryTypeFace(context));
        // A stored session id decides the header: with one, the user details and a sign-out action
        // that asks for confirmation; without one, a guest label and a tap that opens
        // UserActivity.
        if (DBManager.getSessionId(context) != null)
        {
            String userName = DBManager.getUserDetails(context);
            user.setText(userName);
            login_signup.setText("خروج از کاربری");
            login_signup.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showSignoutDialoge();
                }
            });
        }
        else
        {
            user.setText("مهمان");
            login_signup.setText("ورود/عضویت");
            login_signup.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Util.animateView(view);
                    Intent intent = new Intent(context, UserActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        LinearLayout items = (LinearLayout) drawer.findViewById(R.id.drawer_list);
        // Clearing first keeps a repeated setDrawer from stacking a second set of rows.
        items.removeAllViews();

        // Indices 0 to 6 map to named cases in getDrawerItem and 7 falls to the default exit row,
        // so raising the bound would add more exit rows.
        for (int i = 0; i < 8; i++)
        {
            View item = getDrawerItem(i);
            items.addView(item);
        }
        SocialNetworks.set(context, drawer);
        return this;
    }

    /**
     * Replaces the back button with a logo that runs the same web action as the drawer logo; it
     * touches only the bar, so it can be chained before or after setDrawer.
     */
    public ToolBar setLogo()
    {
        mainView.findViewById(R.id.back).setVisibility(View.GONE);
        mainView.findViewById(R.id.logo).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.logo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Util.animateView(view);
                Util.openHaamimWeb(context);
            }
        });
        return this;
    }

    /**
     * Returns void, so it must end a chain. Shows the message icon and divider, fetches news once
     * per stored flag and sets the unread badge.
     */
    public void setSecondary()
    {
        mainView.findViewById(R.id.secondaryImageBox).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.secondaryImageBox).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Util.animateView(view);
                // The badge hides on tap before the messages screen opens; its count is only
                // recomputed on the next setSecondary call.
                mainView.findViewById(R.id.notifIndicator).setVisibility(View.GONE);
                Intent intent = new Intent(context, MessagesActvity.class);
                context.startActivity(intent);
            }
        });
        try
        {
            // The flag is saved before fetching, so a fetch that throws is not retried on later
            // calls; the exception is ignored so the bar still finishes setting up.
            if (!DBManager.isNewsGot(context))
            {
                DBManager.newsGot(context, true);
                DBManager.getNews(context);
            }
        }
        catch (Exception e)
        {

        }
        TextView notifIndicator = (TextView) mainView.findViewById(R.id.notifIndicator);
        notifIndicator.setTypeface(Util.getPrimaryTypeFace(context));

        // Positive counts show as text, e.g. 3 becomes "3"; zero or less hides the badge.
        int notifCount = DBManager.allNotificationsCount(context);
        if (notifCount > 0)
        {
            notifIndicator.setVisibility(View.VISIBLE);
            notifIndicator.setText("" + notifCount);
        }
        else
        {
            notifIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one drawer row for the given index: each case picks a label, an icon and a click
     * action, which are applied after the switch.
     */
    private View getDrawerItem(int number)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout attributes on the row's root are not applied and
        // addView gives it default params.
        View v = layoutInflater.inflate(R.layout.navigation_drawer_item, null);
        TextView textView = (TextView) v.findViewById(R.id.text);
        ImageView iconView = (ImageView) v.findViewById(R.id.icon);
        textView.setTypeface(Util.getPrimaryTypeFace(context));
        String text;
        int icon;
        View.OnClickListener listener;
        switch (number)
        {
            case 0:
                text = "خانه";
                icon = R.drawable.home;
                listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Util.animateView(view);
                        // Already on the main screen, so the drawer is just closed instead of
                        // starting another MainActivity.
                        if (context instanceof MainActivity)
                        {
                            drawer.closeDrawer(Gravity.RIGHT);
                        }
                        else
                        {
                            Intent intent = new Intent(context, MainActivity.class);
                            context.startActivity(intent);
                        }
                    }
                };
                break;
            case 1:
                text = "پیام‌ها و سوابق آموزشی";
                icon = R.drawable.message1;
                listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Util.animateView(view);
                        Intent intent = new Intent(context, MessagesActvity.class);
                        context.startActivity(intent);
                    }
                };
                break;
            case 2:
                text = "اشتراک گذاری";
                icon = R.drawable.share;
                listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Util.animateView(view);
                        Util.log(context, "user clicks share app", null);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        String shareText = "";
                        // The share text comes from the first of five app constants that equals
                        // the literal checked here; if none matches, the text sent is empty.
                        if ("talavat".equals(HaamimApps.namaz))
                        {
                            shareText = context.getResources().getString(R.string.share_text);
                        }
                        else if ("talavat".equals(HaamimApps.rookhani))
                        {
                            shareText = context.getResources().getString(R.string.share_text_rookhani);
                        }
                        else if ("talavat".equals(HaamimApps.tajvid))
                        {
                            shareText = context.getResources().getString(R.string.share_text_tajvid);
                        }
                        else if ("talavat".equals(HaamimApps.talavat))
                        {
                            shareText = context.getResources().getString(R.string.share_text_talavat);
                        }
                        else if ("talavat".equals(HaamimApps.telavatziba))
                        {
                            shareText = context.getResources().getString(R.string.share_text_telavatziba);
                        }
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        context.startActivity(shareIntent);
                    }
                };
                break;
            case 3:
                text = "تنظیمات";
                icon = R.drawable.setting;
                listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Unlike the other rows, this one opens its screen without the tap
                        // animation.
                        Intent intent = new Intent(context, SettingsActivity.class);
                        context.startActivity(intent);
                    }
                };
                break;
            case 4:
                text = "سایر محصولات";
                icon = R.drawable.other;

                listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Util.animateView(view);
                        Util.openWebAddress(context, "https://app-host.example/page/applications");
                    }
                };
                break;
            case 5:
                text = "درباره ما";
                icon = R.drawable.about;
                listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Util.animateView(view);
                        Intent intent = new Intent(context, AboutUsActivity.class);
                        context.startActivity(intent);
                    }
                };
                break;
            case 6:
                text = "ارتباط با ما";
                icon = R.drawable.contanct;
                listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Util.animateView(view);
                        Intent intent = new Intent(context, ContactActivity.class);
                        context.startActivity(intent);
                    }
                };
                break;
            // Index 7, and any index outside 0 to 6, becomes the exit row.
            default:
                text = "خروج از برنامه";
                icon = R.drawable.exit;
                listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Util.animateView(view);
                        showExitDialoge();
                    }
                };
                break;
        }
        iconView.setImageResource(icon);
        textView.setText(text);
        v.setOnClickListener(listener);
        return v;
    }

    /**
     * Data is deleted only on the positive button; Cancel just closes the dialog.
     */
    private void showSignoutDialoge()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("آزمون‌ها و فایل‌های ضبط ‌شده شما پاک خواهند شد")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // After user data is deleted, setDrawer reruns on the stored drawer so the
                        // header re-checks the session id and the rows are rebuilt.
                        DBManager.deleteAllUserBasedData(context);
                        setDrawer(drawer);
                        Util.log(context, "user signed out", null);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                });
        builder.show();
    }

    /**
     * The negative button only closes the dialog; the positive one routes back to MainActivity.
     */
    private void showExitDialoge()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("می‌خواهید از برنامه خارج شوید؟")
                .setPositiveButton("بله", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TOP finishes activities above an existing MainActivity in the
                        // task, and the "exit" extra set to true is passed along to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("exit", true);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("خیر", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                });
        builder.show();
    }
}
