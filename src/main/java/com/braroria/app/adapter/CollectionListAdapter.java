/*
 * Binds saved items, given as JSON objects, into rows with an image, title, type label and, for
 * one kind of item, a star rating. The label wording depends on the pagetype fixed at construction
 * and on each item's "bytype". Items with bytype "1" use their "classname" as the label and show
 * the rating instead. Rows are recycled through a ViewHolder, so every bind sets each view's text
 * or visibility afresh. setDataList replaces the list and redraws.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.R;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.common.view.SimpleRatingBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class CollectionListAdapter extends AutoListBaseAdapter<List<JSONObject>> {
  private List<JSONObject> dataList;
  private LayoutInflater inflater;
  private ImageLoader imageLoader;
  private String pagetype;

  public CollectionListAdapter(Context context, List<JSONObject> dataList, ImageLoader imgloader,
      String pagetype) {
    this.dataList = dataList;
    this.inflater = LayoutInflater.from(context);
    this.imageLoader = imgloader;
    this.pagetype = pagetype;
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the adapter can be built before data arrives.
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
    JSONObject object = dataList.get(position);
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.collection_list_item, null);
      holder.destImage = (ImageView) convertView.findViewById(R.id.destImage);
      holder.destType = (TextView) convertView.findViewById(R.id.destType);
      holder.destTitle = (TextView) convertView.findViewById(R.id.destTitle);
      holder.star = (SimpleRatingBar) convertView.findViewById(R.id.starrating);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Image and title are set for every item regardless of type; a missing key yields the empty
    // string from optString.
    imageLoader.displayImage(object.optString("byimg"), holder.destImage);
    holder.destTitle.setText(object.optString("bytitle"));

    // pagetype "0" gives bytype "2" and "3" one pair of labels; any other pagetype gives a
    // different pair. The label is cleared first, so a bytype given no label keeps none from a
    // recycled row.
    holder.destType.setText("");
    if ("0".equals(pagetype)) {
      if ("2".equals(object.optString("bytype"))) {
        holder.destType.setText("专题");
      } else if ("3".equals(object.optString("bytype"))) {
        holder.destType.setText("游记");
      }
    } else {
      if ("2".equals(object.optString("bytype"))) {
        holder.destType.setText("玩转当地");
      } else if ("3".equals(object.optString("bytype"))) {
        holder.destType.setText("城市攻略");
      }
    }
    // This runs after the pagetype labels, so for bytype "1" the classname replaces whatever label
    // was set.
    if ("1".equals(object.optString("bytype"))) {
      holder.destType.setText(object.optString("classname"));
      holder.star.setVisibility(View.VISIBLE);
      // optString gives "" for a missing key, which sets rating 0. "3.5" gives 3.5, and a
      // non-numeric value makes parseFloat throw NumberFormatException.
      String starval = object.optString("start");
      if (starval == null || starval.isEmpty())
        holder.star.setRating(0);
      else
        holder.star.setRating(Float.parseFloat(starval));
    } else {
      // Hiding it keeps a recycled row's rating from showing on other item types.
      holder.star.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  @Override
  public void setDataList(List<JSONObject> dataList) {
    this.dataList = dataList;
    notifyDataSetChanged();
  }

  private static class ViewHolder {
    ImageView destImage;
    TextView destType;
    TextView destTitle;
    SimpleRatingBar star;
  }
}
