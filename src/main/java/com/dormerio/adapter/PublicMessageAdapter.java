/*
 * Shows each News entry of a list as a newly inflated message row, with its title, date and
 * content set in the primary typeface and a picture chosen from the entry's image key. The adapter
 * only reads the list it is given, so count, item and id all follow that list as it stands each
 * time the list view asks.
 */
package com.dormerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerio.R;
import com.dormerio.VideoActivity;
import com.dormerio.structure.News;
import com.dormerio.util.HaamimApps;
import com.dormerio.util.Servers;
import com.dormerio.util.Util;

import java.util.List;

public class PublicMessageAdapter extends BaseAdapter
{

	Context context;

	List<News> newsList;

	public PublicMessageAdapter(Context context, List<News> newsList)
	{
		this.newsList = newsList;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// The convertView passed in is never reused, so every call inflates a new row even when
		// the list view offers a recycled one.
		final News item = newsList.get(position);

		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_public_message, null);

		TextView title = (TextView) v.findViewById(R.id.title);
		TextView date = (TextView) v.findViewById(R.id.date);
		TextView content = (TextView) v.findViewById(R.id.content);
		// LinkMovementMethod lets links inside the content text receive taps instead of being
		// plain text.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		ImageView image = (ImageView) v.findViewById(R.id.image);
		title.setTypeface(Util.getPrimaryTypeFace(context));
		date.setTypeface(Util.getPrimaryTypeFace(context));
		content.setTypeface(Util.getPrimaryTypeFace(context));

		// equals is called on the entry's image key, so getImage must not return null here. Only
		// this first key also attaches a click listener, which opens VideoActivity in mode 1 with
		// a help video URL built on the app host.
		if (item.getImage().equals("rahnama"))
		{
			image.setImageResource(R.drawable.rahnama);
			v.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(context, VideoActivity.class);
					intent.putExtra("mode", 1);
					intent.putExtra("url",
							Servers.appHost() + "/content/video/Help3.mp4");
					context.startActivity(intent);
				}
			});
		}
		else if (item.getImage().equals("mosabeghe"))
		{
			image.setImageResource(R.drawable.mosabeghe);
		}
		else if (item.getImage().equals("other_apps"))
		{
			image.setImageResource(R.drawable.msg_pic);
		}
		else if (item.getImage().equals("mosabeghe_aftab_sharghi"))
		{
			image.setImageResource(R.drawable.mosabeghe_aftab_sharghi);
		}
		else if (item.getImage().equals("finished_levels"))
		{
			image.setImageResource(R.drawable.darakhast_hamkari);
		}
		else if ("talavat".equals(HaamimApps.rookhani))
		{
			image.setImageResource(R.drawable.welcome_rookhani);
		}
		else if ("talavat".equals(HaamimApps.tajvid))
		{
			image.setImageResource(R.drawable.welcome_tajvid);
		}
		else if ("talavat".equals(HaamimApps.talavat)
				|| "talavat".equals(HaamimApps.telavatziba))
		{
			image.setImageResource(R.drawable.welcome_tajvid);
		}
		else if ("talavat".equals(HaamimApps.namaz))
		{
			image.setImageResource(R.drawable.welcome_image);
		}

		title.setText(item.getTitle());
		date.setText(item.getDate());
		content.setText(item.getContent());
		return v;

	}

	@Override
	public Object getItem(int position)
	{
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it is not stable if the list is reordered.
		return position;
	}

	@Override
	public int getCount()
	{
		return newsList.size();
	}

}
