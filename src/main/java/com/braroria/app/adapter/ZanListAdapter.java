/*
 * Fills a list with one row per user, each built from a string map: avatar, star mark, nickname
 * and a follow button. Rows are recycled through a ViewHolder kept as the row's plain tag. Each
 * row also keeps one click listener under a second tag keyed by the follow button's id, and
 * getView sets that listener's position on every bind. When the host is a ZanListActivity, a
 * follow-button click is passed to it by position; an avatar click opens UserProfileActivity for
 * that row's user id. setDataList swaps the whole list and redraws.
 */
package com.braroria.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.R;
import com.braroria.app.UserProfileActivity;
import com.braroria.app.ZanListActivity;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ZanListAdapter extends AutoListBaseAdapter<List<Map<String, String>>> {

    private Activity context;
    private List<Map<String, String>> dataList;
    /**
     * Id of the viewing user, compared with each row's "userid" to hide the follow button on the
     * user's own row; it must not be null, since equals is called on it.
     */
    private String userid;
    /**
     * 加载图片加载器
     */
    private ImageLoader imageLoader;

    public ZanListAdapter(Activity context, List<Map<String, String>> dataList,
                          ImageLoader imageLoader , String userid) {
        super();
        this.dataList = dataList;
        this.imageLoader = imageLoader;
        this.context = context;
        this.userid = userid;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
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
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.zan_list_item, null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.head_image);
            holder.starImageView = (ImageView)convertView.findViewById(R.id.starImageView);
            holder.nickName = (TextView)convertView.findViewById(R.id.nickname);
            holder.attentBtn = (TextView)convertView.findViewById(R.id.attent_btn);
            onclick = new MyOnClick();
            // The keyed tag lets a recycled row reuse its listener instead of creating one on each
            // bind; the key is a resource id, which keyed tags require.
            convertView.setTag(holder.attentBtn.getId(), onclick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            onclick = (MyOnClick) convertView.getTag(holder.attentBtn.getId());
        }
        // Must run on every bind: a recycled row's listener still holds the position of the row it
        // last showed.
        onclick.setPosition(position);
        Map<String, String> data = dataList.get(position);
        String headImage = data.get("headimg");
        // With no avatar URL, the default picture is chosen by "sex": "2" gives the female image,
        // and any other value, missing included, gives the male one.
        if (headImage == null || headImage.isEmpty()) {
            if("2".equals(data.get("sex"))){
                holder.imageView.setImageResource(R.drawable.default_female);
            }else{
                holder.imageView.setImageResource(R.drawable.default_male);
            }
        }else {
            imageLoader.displayImage(data.get("headimg"), holder.imageView);
        }
        // INVISIBLE rather than GONE keeps the star's space, so the nickname does not shift
        // between starred and plain rows.
        if("1".equals(data.get("isstart"))){
            holder.starImageView.setVisibility(View.VISIBLE);
        }else{
            holder.starImageView.setVisibility(View.INVISIBLE);
        }
        holder.nickName.setText(data.get("nickname"));
        if(userid.equals(data.get("userid"))){//如果是自己则不显示
            holder.attentBtn.setVisibility(View.INVISIBLE);
        }else {
            // Shown again, as a recycled row may come from the own row that hid it.
            holder.attentBtn.setVisibility(View.VISIBLE);
            // "1" in "isattent" shows the already-following text on a grey border; anything else
            // shows the follow text on a red border.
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
        // One listener serves both views; onClick tells them apart by view id.
        holder.attentBtn.setOnClickListener(onclick);
        holder.imageView.setOnClickListener(onclick);
        return convertView;
    }

    private static class ViewHolder{
        ImageView imageView;
        ImageView starImageView;
        TextView nickName;
        TextView attentBtn;
    }

    /**
     * 设置新的list列表，并刷新adapter
     * @param dataList
     */
    @Override
    public void setDataList(List<Map<String, String>> dataList) {
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

     /**
      * Holds the row position and reads the adapter's current dataList when clicked, so after
      * setDataList it indexes into the new list.
      */
     private class MyOnClick implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the follow button has its own case; any other view this listener is set on,
            // here the avatar, goes to the default branch.
            switch(v.getId()){
                case R.id.attent_btn:
                    if(context instanceof ZanListActivity){
                        ((ZanListActivity) context).attentOperation(position);
                    }
                    break;
                default://如果点击的是头像，则跳转到用户个人信息界面
                    Map<String, String> data = dataList.get(position);
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("targetUserId", data.get("userid"));
                    context.startActivity(intent);
                    break;
            }
        }
    }
}
