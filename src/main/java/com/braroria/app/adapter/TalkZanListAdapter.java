/*
 * Shows a list of users as rows of avatar, star mark, nickname and a follow button, built from one
 * string map per user. Rows are recycled through a ViewHolder tag plus one MyOnClick listener
 * stored under the button's id. Each bind re-points that listener at the current position. The
 * follow button is hidden on the viewing user's own row and otherwise styled from the isattent
 * flag. Tapping the button hands the position to the owning TalkZanListActivity, and tapping the
 * avatar opens that user's profile.
 */
package com.braroria.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.R;
import com.braroria.app.TalkZanListActivity;
import com.braroria.app.UserProfileActivity;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class TalkZanListAdapter extends AutoListBaseAdapter<List<Map<String, String>>> {

    private List<Map<String, String>> dataList;
    private ImageLoader imageLoader;
    /**
     * Typed as TalkZanListActivity rather than a plain Context, because the click listener calls
     * its attentOperation.
     */
    private TalkZanListActivity context;
    /**
     * Id of the viewing user. It is compared with each row's userid by calling equals on it, so it
     * must not be null.
     */
    private String userid;

    public TalkZanListAdapter(TalkZanListActivity context, List<Map<String, String>> dataList, ImageLoader imageLoader, String userid) {
        this.dataList = dataList;
        this.imageLoader = imageLoader;
        this.context = context;
        this.userid = userid;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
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
        MyOnClick onclick = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.zan_list_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.head_image);
            holder.starImageView = (ImageView) convertView.findViewById(R.id.starImageView);
            holder.nickName = (TextView) convertView.findViewById(R.id.nickname);
            holder.attentBtn = (TextView) convertView.findViewById(R.id.attent_btn);
            onclick = new MyOnClick();
            // Keyed tag: the row keeps its own listener, so later binds fetch and reuse it instead
            // of creating one per bind.
            convertView.setTag(holder.attentBtn.getId(), onclick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            onclick = (MyOnClick) convertView.getTag(holder.attentBtn.getId());
        }

        onclick.setPosition(position);

        Map<String, String> data = dataList.get(position);
        String url = data.get("headimg");
        // A missing or empty URL sets the default avatar directly. This also replaces any picture
        // left from the row's earlier use.
        if (url == null || url.isEmpty()) {
            holder.imageView.setImageResource(R.drawable.default_male);
        } else {
            imageLoader.displayImage(data.get("headimg"), holder.imageView);
        }

        // Only the exact string "1" shows the star. INVISIBLE keeps the star's space, so rows line
        // up whether or not it shows.
        if ("1".equals(data.get("isstart"))) {
            holder.starImageView.setVisibility(View.VISIBLE);
        } else {
            holder.starImageView.setVisibility(View.INVISIBLE);
        }

        holder.nickName.setText(data.get("nickname"));

        // no follow button on the current user's own row
        if (userid.equals(data.get("userid"))) {
            holder.attentBtn.setVisibility(View.INVISIBLE);
        } else {
            holder.attentBtn.setVisibility(View.VISIBLE);
            // "1" gives the followed style: grey border and black text. Any other value, including
            // a missing one, gives the red style with white text.
            if ("1".equals(data.get("isattent"))) {
                holder.attentBtn.setText(R.string.txt_is_attent);
                holder.attentBtn.setTextColor(context.getResources().getColor(R.color.black));
                holder.attentBtn.setBackgroundResource(R.drawable.textview_grey_border);
            } else {
                holder.attentBtn.setText(R.string.txt_attent);
                holder.attentBtn.setTextColor(context.getResources().getColor(R.color.white));
                holder.attentBtn.setBackgroundResource(R.drawable.textview_red_border);
            }
        }
        // Both views share one listener, and onClick tells them apart by view id.
        holder.attentBtn.setOnClickListener(onclick);
        holder.imageView.setOnClickListener(onclick);

        return convertView;
    }

    private static class ViewHolder {
        TextView nickName;
        ImageView imageView;
        ImageView starImageView;
        TextView attentBtn;
    }

    @Override
    public void setDataList(List<Map<String, String>> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    private class MyOnClick implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.attent_btn:
                    // The follow action is handed to the activity with just the row position. The
                    // adapter does not restyle the button itself; the style comes from isattent on
                    // the next bind.
                    context.attentOperation(position);
                    break;
                default:
                    // Any view other than the follow button, here the avatar, opens the profile of
                    // the row's userid.
                    Map<String, String> data = dataList.get(position);
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("targetUserId", data.get("userid"));
                    context.startActivity(intent);
                    break;
            }
        }
    }
}
