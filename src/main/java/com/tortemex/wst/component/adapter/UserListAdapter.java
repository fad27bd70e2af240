/*
 * Binds a list of User records to list rows. getCount and getItem read straight from the list
 * passed to the constructor, which is held by reference, so the caller's later changes to it are
 * seen on the next call. getView builds a row from one layout and fills in the name, a
 * sex/location/fan-count line, the head image and the VIP details.
 */
package com.tortemex.wst.component.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.wst.activity.R;
import com.tortemex.wst.entity.User;
import com.tortemex.wst.util.AsyncImageLoader;

import java.util.List;

public class UserListAdapter extends BaseAdapter
{
	private List<User> userList;

	private LayoutInflater inflater;

	/**
	 * Replaced by a new loader on every getView call, so no loader instance is shared between
	 * rows.
	 */
	private AsyncImageLoader asyncImageLoader;

	public UserListAdapter(Context context, List<User> users)
	{

		userList = users;
		inflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		return userList.size();
	}

	public Object getItem(int position)
	{
		return userList.get(position);
	}

	/**
	 * The id is simply the row position, so an item's id changes if the list is reordered.
	 */
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Inflates a fresh row on every call and ignores convertView. The holder is only a local
	 * bundle of view references and is never stored as the row's tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WatchingUserListViewHolder wuHolder = new WatchingUserListViewHolder();
		asyncImageLoader = new AsyncImageLoader();

		View view = inflater.inflate(R.layout.watching_listitem_userinfo_layout,
		                             null);

		User user = userList.get(position);
		wuHolder.username_txt = (TextView) view
		        .findViewById(R.id.watching_listitem_userinfo_username_imageview);
		wuHolder.userinfo_txt = (TextView) view
		        .findViewById(R.id.watching_listitem_userinfo_userinfo_imageview);
		wuHolder.attention_btn = (Button) view
		        .findViewById(R.id.watching_listitem_action_btn);
		wuHolder.watching_listitem_userinfo_usertype_img = (ImageView) view
		        .findViewById(R.id.watching_listitem_userinfo_usertype_img);
		wuHolder.watching_listitem_userinfo_userjob_txt = (TextView) view
		        .findViewById(R.id.watching_listitem_userinfo_userjob_txt);

		// The follow button is hidden on every row this adapter builds.
		wuHolder.attention_btn.setVisibility(View.GONE);
		wuHolder.username_txt.setText(user.getUserName());
		// Sex 1 picks R.string.man and any other value picks R.string.female. For example, sex 1,
		// province "A", city "B" and favCount 12 give "<man> , A B , 12<unitfans>".
		wuHolder.userinfo_txt.setText(
		        inflater.getContext().getString(user.getSex() == 1 ? R.string.man : R.string.female) + " , "
		                + user.getProvince() + " " + user.getCity()
		                + " , " + user.getFavCount() + inflater.getContext().getString(R.string.unitfans));
		wuHolder.userhead_img = (ImageView) view
		        .findViewById(R.id.watching_listitem_userinfo_userhead_imageview);
		// A non-null return is a drawable the loader can supply at once. The callback, when the
		// loader invokes it, sets the loaded drawable on the ImageView it receives.
		Drawable cachedImage = asyncImageLoader.loadDrawable(
		        user.getUserImageUrl(), wuHolder.userhead_img,
		        new AsyncImageLoader.ImageCallback()
		{

			public void imageLoaded(Drawable imageDrawable,
			                        ImageView imageView, String imageUrl)
			{
				imageView.setImageDrawable(imageDrawable);
			}
		});

		// With nothing returned, the default head image fills the slot until the callback replaces
		// it.
		if (cachedImage == null)
		{
			wuHolder.userhead_img.setImageResource(R.drawable.userhead);
		}
		else
		{
			wuHolder.userhead_img.setImageDrawable(cachedImage);
		}

		// Only isVIP == 1 shows the type icon and the VIP text. Any other value hides both, and
		// the text is then left unset.
		if (user.getIsVIP() == 1)
		{
			wuHolder.watching_listitem_userinfo_usertype_img
			        .setVisibility(View.VISIBLE);
			wuHolder.watching_listitem_userinfo_userjob_txt
			        .setVisibility(View.VISIBLE);
			wuHolder.watching_listitem_userinfo_userjob_txt
			        .setText(user.getVipInfo());
		}
		else
		{
			wuHolder.watching_listitem_userinfo_usertype_img
			        .setVisibility(View.GONE);
			wuHolder.watching_listitem_userinfo_userjob_txt
			        .setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * the ViewHolder of this list
	 *
	 */
	static class WatchingUserListViewHolder
	{
		ImageView userhead_img;
		TextView username_txt;
		TextView userinfo_txt;
		Button attention_btn;
		ImageView watching_listitem_userinfo_usertype_img;
		TextView watching_listitem_userinfo_userjob_txt;
	}
}
