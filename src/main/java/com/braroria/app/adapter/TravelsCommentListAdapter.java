/*
 * Binds travel comments, one string map each, into rows with avatar, star mark, author name, an
 * optional second name for the user replied to, text, time and a reply button. A row is inflated
 * once. It keeps a ViewHolder tag and a single MyOnClick listener under the name view's id, and
 * the listener is re-pointed at the row's position on each bind. A reply tap sets the hint of the
 * host's EditText and stores the comment id in commentId for getCommentId. Taps on names or the
 * avatar open UserProfileActivity for the matching user id.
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

public class TravelsCommentListAdapter extends AutoListBaseAdapter<List<Map<String, String>>> {
    private List<Map<String, String>> dataList;
    private ImageLoader imageLoader;
    /**
     * Input box owned by the host. Only its hint is changed here.
     */
    private EditText commentContent;
    private Context context;
    /**
     * Id of the comment most recently picked for reply. It is null until a reply tap happens.
     */
    private String commentId;
    /**
     * Viewing user's id. When it is null, no row counts as the user's own and all rows show reply.
     */
    private String userid;

    public TravelsCommentListAdapter(Context context, List<Map<String, String>> dataList,ImageLoader imageLoader,String userid,EditText commentContent) {
        this.dataList = dataList;
        this.imageLoader = imageLoader;
        this.userid = userid;
        this.commentContent = commentContent;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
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

        ViewHolder holder = null;
        MyOnClick listener = null;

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
            // The avatar's tag records the position this row is bound for.
            holder.imageView.setTag(position);
            listener = new MyOnClick();
            // Stored as a keyed tag on the row view, so recycled rows fetch the same listener
            // instead of making a new one.
            convertView.setTag(holder.nicknameView.getId(), listener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.imageView.setTag(position);
            listener = (MyOnClick) convertView.getTag(holder.nicknameView.getId());
        }

        listener.setPosition(position);
        Map<String, String> data = dataList.get(position);
        // users cannot reply to their own comments
		if (userid != null && userid.equals(data.get("userid"))) {
			holder.replyView.setVisibility(View.INVISIBLE);
		} else {
			holder.replyView.setVisibility(View.VISIBLE);
			// The reply listener is set only while the button is visible.
			holder.replyView.setOnClickListener(listener);
		}
        String url = data.get("headimg");
        if (url==null||url.isEmpty()) {
            holder.imageView.setImageResource(R.drawable.default_male);
        } else {
            // The avatar is loaded through the loader only when a URL is present. Otherwise the
            // default drawable is set above.
            if (position == (Integer) holder.imageView.getTag()) {
                imageLoader.displayImage(dataList.get(position).get("headimg"), holder.imageView);
            }
        }
        if ("1".equals(data.get("isstart"))) {
            holder.starImageView.setVisibility(View.VISIBLE);
        } else {
            holder.starImageView.setVisibility(View.INVISIBLE);
        }
        // For a reply, the second name and reply label show. Otherwise the second name is emptied
        // and the label hidden, clearing what a recycled row showed before.
        if ("1".equals(data.get("isreply"))) {
            holder.nicknameView.setText(convertName(data.get("nickname")));
            holder.replyTxt.setVisibility(View.VISIBLE);
            holder.nicknameView2.setText(convertName(data.get("nickname2")));
            holder.nicknameView2.setOnClickListener(listener);
        } else {
            holder.nicknameView.setText(convertName(data.get("nickname")));
            holder.replyTxt.setVisibility(View.INVISIBLE);
            holder.nicknameView2.setText("");
        }
        holder.nicknameView.setOnClickListener(listener);
        holder.imageView.setOnClickListener(listener);
        holder.contentView.setText(data.get("content"));
        // The displayed time comes from DateUtil applied to createtime.
        holder.commentDateView.setText(DateUtil.getHHmmFormatDate(data.get("createtime")));

        return convertView;
    }
    
    /**
     * Null or empty gives the fixed placeholder, and anything else is returned as is. For example,
     * null gives the placeholder and "abc" stays "abc".
     */
    private String convertName(String name){
        if(name==null || name.isEmpty()){
            return "新注册用户";
        }else{
            return name;
        }
    }



    private static class ViewHolder {
        TextView nicknameView;
        TextView nicknameView2;
        TextView replyTxt;
        TextView contentView;
        ImageView imageView;
        TextView replyView;
        TextView commentDateView;
        ImageView starImageView;
    }

    @Override
    public void setDataList(List<Map<String, String>> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

   /**
    * The host reads this to learn which comment a reply targets. It is null before any reply tap.
    */
   public String getCommentId(){
       return commentId;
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
            Map<String, String> data = dataList.get(position);
            // The reply button records the target, and every other view opens a profile.
            switch (v.getId()) {
                case R.id.comment_reply:
                    // The hint uses the nickname as stored, without convertName.
                    commentContent.setHint("回复: " + data.get("nickname"));
                    // Replaces any earlier target, so only the last reply tap counts.
                    commentId = data.get("id");
                    break;
                default:
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    // The second name opens userid2, while the first name and avatar open userid.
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
}
