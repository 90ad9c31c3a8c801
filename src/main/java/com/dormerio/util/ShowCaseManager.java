/*
 * Shows tutorial overlays that spotlight a target with styled text and a custom end button, one at
 * a time or as a queue. showIt builds and shows one overlay and reports the end-button press and
 * the finished hide through a Callback. showThem uses that hide report to step through a list,
 * removing the shown item and recursing until the list is empty.
 */
package com.dormerio.util;

import android.app.Activity;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.dormerio.R;

import java.util.List;

public class ShowCaseManager
{
    /**
     * One queued overlay: content text, end button label and the target to spotlight; showThem
     * reads the fields directly.
     */
    public static class Item
    {
        String text;
        String buttonText;
        Target target;

        public Item(String text, String buttonText, Target target)
        {
            this.text = text;
            this.buttonText = buttonText;
            this.target = target;
        }
    }

    /**
     * onButtonClick fires only for the end button, while onHide fires once the overlay has
     * finished hiding by any route.
     */
    public static interface Callback
    {
        void onButtonClick();

        void onHide();
    }

    /**
     * callback must be non-null, since both listeners call it without a check. The end button is
     * built here so it shares the primary typeface and gray text, then handed to the builder to
     * replace the default one.
     */
    public static void showIt(final Activity context, Target target, String text, String endButtonText, final Callback callback)
    {
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(Util.getPrimaryTypeFace(context));
        textPaint.setColor(context.getResources().getColor(R.color.gray));
        textPaint.setTextSize(context.getResources().getDimensionPixelOffset(R.dimen.show_case_text_size));

        Button closeButton = new Button(context);
        closeButton.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        closeButton.setTextColor(context.getResources().getColor(R.color.gray));
        closeButton.setTypeface(Util.getPrimaryTypeFace(context));
        final ShowcaseView showcae = new ShowcaseView.Builder(context)
                .withMaterialShowcase()
                .setStyle(R.style.custom_show_case)
                .setTarget(target)
                .setContentText(text)
                .setContentTextPaint(textPaint)
                .replaceEndButton(closeButton)
                .hideOnTouchOutside()
                .build();
        // Tapping the overlay itself also hides it, so this path, like touching outside, still
        // ends in onHide.
        showcae.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    showcae.hide();
                }
                catch (Exception e)
                {
                }
            }
        });
        closeButton.setText(endButtonText);
        // onButtonClick runs before hide, so the callback sees the overlay still shown; onHide
        // follows when hiding completes.
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                callback.onButtonClick();
                showcae.hide();
            }
        });

        showcae.setOnShowcaseEventListener(new OnShowcaseEventListener()
        {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView)
            {

            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView)
            {
                callback.onHide();
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView)
            {

            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent)
            {

            }
        });
        showcae.show();
    }

    /**
     * Consumes the caller's list: each finished overlay removes its item, so a list of three items
     * is empty after the third hide. Each next overlay waits for the previous one's did-hide
     * event.
     */
    public static void showThem(final Activity context, final List<Item> list)
    {
        if (list == null || list.size() < 1)
            return;
        Item firstItem = list.get(0);
        showIt(context, firstItem.target, firstItem.text, firstItem.buttonText, new Callback()
        {
            @Override
            public void onButtonClick()
            {

            }

            @Override
            public void onHide()
            {
                // Removing first makes the next call show the following item at index 0 and stop
                // once nothing remains.
                list.remove(0);
                showThem(context, list);
            }
        });
    }
}
