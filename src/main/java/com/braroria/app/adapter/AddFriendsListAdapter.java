/*
 * Binds rows of a people list from JSON objects, each row showing an avatar, nickname, star flag
 * and follow button. getView reuses row views through a ViewHolder, falls back to a default avatar
 * chosen by sex when "headimg" is empty, and resets the button to its unfollowed look on every
 * bind. A tap calls switchFocus, which sends an "OperationAtten" request for that row's "userid".
 * On success it restyles the button only if the button's tag still points at the same JSON object.
 * setDataList swaps the backing list and redraws.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.BraroRia;
import com.braroria.app.R;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.util.CallApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddFriendsListAdapter extends AutoListBaseAdapter<List<JSONObject>> {
  private static String TAG = AddFriendsListAdapter.class.getSimpleName();

  private Context context;
  private ImageLoader imageLoader;
  /**
   * Replaced wholesale by setDataList; getCount and getItem read from it directly.
   */
  private List<JSONObject> dataList;

  public AddFriendsListAdapter(Context context, List<JSONObject> list, ImageLoader imageLoader) {
    super();
    this.context = context;
    this.imageLoader = imageLoader;
    this.dataList = list;
    this.imageLoader = imageLoader;
  }

  @Override
  public int getCount() {
    return dataList.size();
  }

  @Override
  public Object getItem(int position) {
    return dataList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids shift whenever the list changes.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // Only a new row inflates the layout; a recycled row carries its holder in its tag.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.layout_friend_item, null);
      holder.headimage = (ImageView) convertView.findViewById(R.id.headimage);
      holder.focus_btn = (TextView) convertView.findViewById(R.id.focus_btn);
      holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
      holder.starimage = (ImageView) convertView.findViewById(R.id.starimage);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    final JSONObject data = (JSONObject) getItem(position);

    if (!TextUtils.isEmpty(data.optString("headimg"))) {
      imageLoader.displayImage(data.optString("headimg"), holder.headimage);
    } else {
      // Sex "2" picks the female placeholder; any other value, including a missing one, picks the
      // male one.
      if ("2".equals(data.optString("sex"))) {
        holder.headimage.setImageResource(R.drawable.default_female);
      } else {
        holder.headimage.setImageResource(R.drawable.default_male);
      }
    }
    holder.nickname.setText(data.optString("nickname"));
    if ("1".equals(data.optString("isstart"))) {
      holder.starimage.setVisibility(View.VISIBLE);
    } else {
      holder.starimage.setVisibility(View.INVISIBLE);
    }
    // holder is reassigned above, so this final copy is what the click listener below captures.
    final ViewHolder rowHolder = holder;
    // isFocused lives in this listener, which is replaced every time the row is bound. It starts
    // false, so after any rebind the next tap sends type "1", and the button is reset to match.
    holder.focus_btn.setText("关注");
    holder.focus_btn.setTextColor(Color.parseColor("#ffffff"));
    holder.focus_btn.setBackgroundResource(R.drawable.textview_red_border);
    // The tag is the row's JSON object itself; switchFocus compares against it by reference to
    // tell whether the button still shows this row.
    holder.focus_btn.setTag(data);
    holder.focus_btn.setOnClickListener(new View.OnClickListener() {
      private boolean isFocused = false;

      @Override
      public void onClick(View v) {
        switchFocus(rowHolder.focus_btn, data, isFocused);
        // The flag flips as soon as the request is sent, before any reply, so a quick second tap
        // sends the opposite type.
        isFocused = !isFocused;
      }
    });

    return convertView;
  }

  @Override
  public void setDataList(List<JSONObject> list) {
    this.dataList = list;
    notifyDataSetChanged();
  }

  class ViewHolder {
    ImageView headimage;
    TextView focus_btn;
    TextView nickname;
    ImageView starimage;
  }

  /**
   * isFocused true sends type "2", false sends "1". On success the button shows the opposite
   * state while it still shows this row, and the server's "message" appears as a toast.
   */
  private void switchFocus(View v, final JSONObject data, final boolean isFocused) {
    // The request is built as a plain string map rather than a JSONObject.
    HashMap<String, String> map = new HashMap<String, String>();

    final TextView changeFocus = (TextView) v;
    map.put("requestCommand", "OperationAtten");
    map.put("userid", BraroRia.userId);
    map.put("userid2", data.optString("userid"));
    if (isFocused)
      map.put("type", "2");
    else
      map.put("type", "1");

    CallApi.callApi(map, new CallApi.ApiResponseListener() {
      @Override
      public void onSuccess(JSONObject response) {
        // A button recycled meanwhile for another row keeps that row's state.
        if (isFocused && changeFocus.getTag() == data) {
          changeFocus.setText("关注");
          changeFocus.setTextColor(Color.parseColor("#ffffff"));
          changeFocus.setBackgroundResource(R.drawable.textview_red_border);
        } else if (changeFocus.getTag() == data) {
          changeFocus.setText("已关注");
          changeFocus.setTextColor(Color.parseColor("#000000"));
          changeFocus.setBackgroundResource(R.drawable.textview_grey_border);
        }

        // The toast shows even when the button has meanwhile moved to another row.
        Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
      }
    });
  }
}
