/*
 * Binds comments, each a string map, into rows with an avatar, star flag, nickname, optional
 * replied-to nickname, content, date and reply button. Each row view owns one MyOnClick listener,
 * stored on the view and given the current position on every bind, so taps always resolve against
 * dataList at that position. Tapping reply puts the commenter's nickname into the shared EditText
 * hint and records the comment id for getCommentId. Tapping the avatar or a nickname opens
 * UserProfileActivity for the matching user.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.R;
import com.braroria.app.UserProfileActivity;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.util.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class FocusedCommentListAdapter extends AutoListBaseAdapter<List<Map<String, String>>> {
  /**
   * Null until a reply button is tapped; each later tap overwrites it.
   */
  private String commentId;
  private Context context;
  private List<Map<String, String>> dataList;
  private ImageLoader imageLoader;
  private EditText commentContent;
  /**
   * The viewer's id; rows whose "userid" matches it get no reply button.
   */
  private String userid;

  public FocusedCommentListAdapter(Context context, List<Map<String, String>> dataList,
      ImageLoader imgloader, String userid, EditText comment) {
    this.dataList = dataList;
    this.imageLoader = imgloader;
    this.userid = userid;
    this.commentContent = comment;
    this.context = context;
  }

  @Override
  public int getCount() {
    return dataList == null ? 0 : dataList.size();
  }

  @Override
  public Object getItem(int position) {
    return dataList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    MyOnClick onclick;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
      holder.imageView = (ImageView) convertView.findViewById(R.id.comment_head_image);
      holder.starImageView = (ImageView) convertView.findViewById(R.id.starImageView);
      holder.nicknameView = (TextView) convertView.findViewById(R.id.comment_nickname);
      holder.replyTxt = (TextView) convertView.findViewById(R.id.comment_reply_txt);
      holder.nicknameView2 = (TextView) convertView.findViewById(R.id.comment_nickname2);
      holder.replyView = (TextView) convertView.findViewById(R.id.comment_reply);
      holder.contentView = (TextView) convertView.findViewById(R.id.comment_content);
      holder.commentDateView = (TextView) convertView.findViewById(R.id.comment_date);
      holder.imageView.setTag(position);
      onclick = new MyOnClick();
      // the click listener is kept on the row view so recycled rows reuse it
      convertView.setTag(holder.nicknameView.getId(), onclick);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
      holder.imageView.setTag(position);
      onclick = (MyOnClick) convertView.getTag(holder.nicknameView.getId());
    }
    // Updating the position on each bind makes the recycled listener act on the row now shown
    // rather than the one it was created for.
    onclick.setPosition(position);

    Map<String, String> data = dataList.get(position);
    // Own comments hide the reply button; a null userid matches nothing, so every row then offers
    // reply.
    if (userid != null && userid.equals(data.get("userid")))
      holder.replyView.setVisibility(View.INVISIBLE);
    else {
      holder.replyView.setVisibility(View.VISIBLE);
      holder.replyView.setOnClickListener(onclick);
    }

    String url = data.get("headimg");
    // A missing or empty avatar URL shows the male placeholder.
    if (url == null || url.isEmpty()) {
      holder.imageView.setImageResource(R.drawable.default_male);
    } else {
      if (position == (Integer) holder.imageView.getTag()) {
        imageLoader.displayImage(dataList.get(position).get("headimg"), holder.imageView);
      }
    }

    if ("1".equals(data.get("isstart"))) {
      holder.starImageView.setVisibility(View.VISIBLE);
    } else {
      holder.starImageView.setVisibility(View.INVISIBLE);
    }

    // For a reply row ("isreply" "1"), the second nickname shows who was replied to and opens that
    // user's profile.
    if ("1".equals(data.get("isreply"))) {
      holder.nicknameView.setText(convertName(data.get("nickname")));
      holder.replyTxt.setVisibility(View.VISIBLE);
      holder.nicknameView2.setText(convertName(data.get("nickname2")));
      holder.nicknameView2.setOnClickListener(onclick);
    } else {
      holder.nicknameView.setText(convertName(data.get("nickname")));
      holder.replyTxt.setVisibility(View.INVISIBLE);
      holder.nicknameView2.setText("");
    }
    holder.nicknameView.setOnClickListener(onclick);
    holder.imageView.setOnClickListener(onclick);

    holder.contentView.setText(data.get("content"));
    holder.commentDateView.setText(DateUtil.convertDatetimeInShort(data.get("createtime")));
    return convertView;
  }

  /**
   * Null or empty names get a fixed placeholder, so no row shows a blank nickname.
   */
  private String convertName(String name) {
    if (name == null || name.isEmpty())
      return "新注册用户";
    else
      return name;
  }

  @Override
  public void setDataList(List<Map<String, String>> dataList) {
    this.dataList = dataList;
    notifyDataSetChanged();
  }

  private static class ViewHolder {
    ImageView imageView;
    ImageView starImageView;
    TextView nicknameView;
    TextView replyTxt;
    TextView nicknameView2;
    TextView contentView;
    TextView commentDateView;
    TextView replyView;
  }

  class MyOnClick implements View.OnClickListener {

    private int position;

    public int getPosition() {
      return position;
    }

    public void setPosition(int position) {
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      Intent intent = null;
      // position is the one set at the last bind of this row view.
      Map<String, String> data = dataList.get(position);
      switch (v.getId()) {
        case R.id.comment_reply:
          // Only the hint changes; typed text stays, and the comment id is held until another
          // reply tap replaces it.
          commentContent.setHint("回复: " + data.get("nickname"));
          commentId = data.get("id");

          break;

        default:
          intent = new Intent(context, UserProfileActivity.class);
          // The second nickname opens "userid2"; the avatar and the first nickname open "userid".
          if (v.getId() == R.id.comment_nickname2) {
            intent.putExtra("targetUserId", data.get("userid2"));
          } else {
            intent.putExtra("targetUserId", data.get("userid"));
          }
          context.startActivity(intent);
          break;
      }
    }

  }

  /**
   * Returns the id of the last comment whose reply button was tapped, or null if none was.
   */
  public String getCommentId() {
    return commentId;
  }
}
