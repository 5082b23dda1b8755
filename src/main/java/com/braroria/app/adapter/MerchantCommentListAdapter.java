/*
 * Binds merchant comment rows, each a map of string fields, into a list showing avatar, star
 * marker, nickname, text, rating, formatted time and a grid of attached pictures. getView reuses
 * recycled rows through a ViewHolder and two id-keyed tags that carry a per-row MyGridViewAdapter
 * and MyOnClick listener, so neither is rebuilt while scrolling. The comma-separated "pic" field
 * feeds the grid, and a tap on a grid cell opens the image viewer at that cell. setDataList swaps
 * the backing list and refreshes; pageNum is only stored for callers.
 */
package com.braroria.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.MerchantCommentListActivity;
import com.braroria.app.R;
import com.braroria.app.common.image.ImageDetailActivity;
import com.braroria.app.common.view.SimpleRatingBar;
import com.braroria.app.util.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class MerchantCommentListAdapter extends BaseAdapter {

    /**
     * Rows keyed by field names such as "headimg", "nickname", "start" and "pic"; a null list
     * makes getCount report zero rows.
     */
    private List<Map<String, String>> dataList;

    private ImageLoader imageLoader;

    private MerchantCommentListActivity context;

    /**
     * Page counter kept for the caller's paging, starting at 1; nothing in this class changes it.
     */
    private int pageNum = 1;

    public MerchantCommentListAdapter(MerchantCommentListActivity context, List<Map<String, String>> dataList,
            ImageLoader imageLoader) {
        this.dataList = dataList;
        this.imageLoader = imageLoader;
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
        MyGridViewAdapter myAdapter = null;
        MyOnClick onclick = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.merchant_comment_list_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.head_image);
            holder.starImageView = (ImageView) convertView.findViewById(R.id.starImageView);
            holder.nickName = (TextView) convertView.findViewById(R.id.nickname);
            holder.content = (TextView) convertView.findViewById(R.id.merchant_comment_content);
            holder.ratingBar = (SimpleRatingBar) convertView.findViewById(R.id.starrating);
            holder.createTime = (TextView) convertView.findViewById(R.id.merchant_comment_date);
            holder.imageGridview = (GridView) convertView.findViewById(R.id.images_gridview);

            myAdapter = new MyGridViewAdapter(context, imageLoader);
            // Keyed tags use the grid's and avatar's resource ids as keys, letting one row view
            // carry the grid adapter and click listener next to the holder.
            convertView.setTag(holder.imageGridview.getId(), myAdapter);

            onclick = new MyOnClick();
            convertView.setTag(holder.imageView.getId(), onclick);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row brings back its own listener and grid adapter, and both are rebound
            // to the new position below.
            onclick = (MyOnClick) convertView.getTag(holder.imageView.getId());
            myAdapter = (MyGridViewAdapter) convertView.getTag(holder.imageGridview.getId());
        }

        Map<String, String> data = dataList.get(position);

        String headimg = data.get("headimg");
        if (headimg != null && !headimg.isEmpty()) {
            imageLoader.displayImage(headimg, holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.default_male);
        }

        if ("1".equals(data.get("isstart"))) {
            holder.starImageView.setVisibility(View.VISIBLE);
        } else {
            holder.starImageView.setVisibility(View.INVISIBLE);
        }

        String nickname = data.get("nickname");
        if (nickname != null && !nickname.isEmpty()) {
            holder.nickName.setText(nickname);
        } else {
            // A missing or empty nickname shows a fixed placeholder name instead of a blank.
            holder.nickName.setText("新注册用户");
        }

        holder.content.setText(data.get("content"));

        // The rating is parsed from the "start" text; for example "4.5" gives 4.5 stars, and an
        // absent or empty value falls back to one star.
        String star = data.get("start");
        if (star != null && !star.isEmpty()) {
            holder.ratingBar.setRating(Float.parseFloat(star));
        } else {
            holder.ratingBar.setRating(1);
        }
        holder.createTime.setText(DateUtil.getHHmmFormatDate(data.get("createtime")));

        holder.imageGridview.setAdapter(myAdapter);
        // The reused grid adapter is handed this row's "pic" value on every bind.
        myAdapter.initData(data.get("pic"));

        // Updating the index on every bind keeps a reused listener pointing at the row now shown,
        // not the row it was created for.
        onclick.setIndex(position);
        holder.imageGridview.setOnItemClickListener(onclick);

        return convertView;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setDataList(List<Map<String, String>> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    static private class ViewHolder {
        ImageView imageView;

        ImageView starImageView;

        TextView nickName;

        TextView content;

        TextView createTime;

        SimpleRatingBar ratingBar;

        GridView imageGridview;

    }

    /**
     * Opens the image viewer for the row recorded in index; the tapped grid cell position selects
     * the starting picture.
     */
    private class MyOnClick implements AdapterView.OnItemClickListener {

        private int index;

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For "pic" = "a.jpg,b.jpg" and a tap on cell 1, the viewer receives both URLs and
            // starts at b.jpg.
            String[] img = dataList.get(index).get("pic").split(",");
            Intent intent = new Intent(context, ImageDetailActivity.class);
            intent.putExtra("IMAGE_URL_ARRAY", img);
            intent.putExtra("IMAGE_POSITION", position);
            context.startActivity(intent);
        }

    }
}
