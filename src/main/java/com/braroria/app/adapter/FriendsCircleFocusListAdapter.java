/*
 * Binds each post JSON object in a feed list to a row showing the author's avatar and star badge,
 * nickname, text, date, like and comment counts, and an image grid of up to nine cells. The
 * constructor's type chooses which keys are read: 0 reads id and pic, and any other value reads
 * talkid and picstr. Each row's ViewHolder records the position it was last bound to. getView
 * resets the images when that position changes, and the asynchronous like callback checks it
 * before touching any views. A like tap sends an OperationTalkZan request and, on success, flips
 * iszan and zancount in the list's own object. A comment tap records that row's views and opens
 * the comment screen for a result.
 */
package com.braroria.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.FriendsCommentActivity;
import com.braroria.app.BraroRia;
import com.braroria.app.R;
import com.braroria.app.UserProfileActivity;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.common.image.ImageDetailActivity;
import com.braroria.app.util.CallApi;
import com.braroria.app.util.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsCircleFocusListAdapter extends AutoListBaseAdapter<List<JSONObject>> {
    private final static String TAG = FriendsCircleFocusListAdapter.class.getSimpleName();
    private List<JSONObject> dataList;
    private LayoutInflater inflater;
    /**
     * Kept as an Activity rather than a plain Context because the comment click calls
     * startActivityForResult on it.
     */
    private Activity context;
    private ImageLoader imageLoader;
    /**
     * 0 selects the id/pic keys for requests and images; any other value selects talkid/picstr.
     */
    private int dataType;
    /**
     * These three are the views of the row whose comment button was tapped last. setCurrentViews
     * fills them just before the comment screen opens, so they stay null until the first such tap.
     */
    public ImageView zanImageView;
    public TextView zanCount;
    public TextView commCount;

    public FriendsCircleFocusListAdapter(Context context, List<JSONObject> dataList, ImageLoader imageLoader) {
        this(context, dataList, imageLoader, 0);
    }

    /**
     * @param context   所有者Activity
     * @param dataList  数据list
     * @param type      数据类型,0:好友圈, 其它:特定用户圈
     */
    public FriendsCircleFocusListAdapter(Context context, List<JSONObject> dataList, ImageLoader imageLoader, int type) {
        this.dataList = dataList;
        // The cast throws ClassCastException unless the caller passes an Activity.
        this.context = (Activity) context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.dataType = type;
    }

    public void setCurrentViews(ImageView zanImageView, TextView zanCount, TextView commCount) {
        this.zanImageView = zanImageView;
        this.zanCount = zanCount;
        this.commCount = commCount;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final JSONObject object = dataList.get(position);
        ViewHolder holder;

        // A new row gets its holder filled once here. Recycled rows reuse the holder stored in the
        // view's tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.layout_friends_focused, null);

            holder.comment_head_image = ((ImageView)view.findViewById(R.id.comment_head_image));
            holder.starImageView = (ImageView)view.findViewById(R.id.starImageView);
            holder.liked_logo = ((ImageView)view.findViewById(R.id.liked_logo));
            holder.commented_logo = ((ImageView)view.findViewById(R.id.commented_logo));

            holder.imageView11 = ((ImageView)view.findViewById(R.id.imageView11));
            holder.imageView12 = ((ImageView)view.findViewById(R.id.imageView12));
            holder.imageView13 = ((ImageView)view.findViewById(R.id.imageView13));

            holder.imageView21 = ((ImageView)view.findViewById(R.id.imageView21));
            holder.imageView22 = ((ImageView)view.findViewById(R.id.imageView22));
            holder.imageView23 = ((ImageView)view.findViewById(R.id.imageView23));

            holder.imageView31 = ((ImageView)view.findViewById(R.id.imageView31));
            holder.imageView32 = ((ImageView)view.findViewById(R.id.imageView32));
            holder.imageView33 = ((ImageView)view.findViewById(R.id.imageView33));

            holder.comment_nickname = (TextView)view.findViewById(R.id.comment_nickname);
            holder.comment_content = (TextView)view.findViewById(R.id.comment_content);
            holder.liked_nums = (TextView)view.findViewById(R.id.liked_nums);
            holder.commented_nums = (TextView)view.findViewById(R.id.commented_nums);

            holder.comment_date = (TextView)view.findViewById(R.id.comment_date);

            holder.imageRow1 = view.findViewById(R.id.imageRow1);
            holder.imageRow2 = view.findViewById(R.id.imageRow2);
            holder.imageRow3 = view.findViewById(R.id.imageRow3);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
            //样式复用-数据重置
            if(position != holder.getPosition()) {
                holder.reset();
            }
        }

        //标记当前position对象,用于区分viewholder是否重绑过
        holder.setPosition(position);

        viewGroup.indexOfChild(view);

        //装载用户头像
        if(!TextUtils.isEmpty(object.optString("headimg"))) {
            imageLoader.displayImage(object.optString("headimg"), holder.comment_head_image);
        } else {
            //设置成默认图片
            holder.comment_head_image.setImageResource(R.drawable.default_male);
        }

        //用户头像点击事件绑定
        holder.comment_head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("targetUserId", object.optString("userid"));
                context.startActivity(intent);
            }
        });

        //用户头像明星标识处理
        if(object.optString("isstart").equals("1")) {
            holder.starImageView.setVisibility(View.VISIBLE);
            holder.starImageView.setImageResource(R.drawable.newstar);
        } else {
            holder.starImageView.setVisibility(View.INVISIBLE);
        }

        //更新数据显示
        int dataCount = 0;
        if(dataType == 0) {
            //主动态/关注动态的图片数量计算
            if(object.optString("pic").length() > 0) {
                dataCount = object.optString("pic").split(",").length;
            }
        } else {
            //其它数据图片数量计算
            if(object.optString("picstr").length() > 0) {
                dataCount = object.optString("picstr").split(",").length;
            }
        }
        holder.comment_nickname.setText(object.optString("nickname"));
        holder.comment_nickname.setClickable(true);
        holder.comment_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("targetUserId", object.optString("userid"));
                context.startActivity(intent);
            }
        });
        holder.comment_content.setText(object.optString("content"));
        holder.liked_nums.setText(object.optString("zancount"));
        holder.commented_nums.setText(object.optString("comcount"));
        // iszan "1" means the current user already likes the post. Any other value, including a
        // missing key, shows the not-liked icon.
        if(object.optString("iszan").equals("1")) {
            holder.liked_logo.setImageResource(R.drawable.like_yes);
        } else {
            holder.liked_logo.setImageResource(R.drawable.like_no);
        }

        // The listeners keep this holder because the same holder may be rebound to another post
        // before the network reply arrives. Its stored position shows whether it still belongs to
        // this post.
        final ViewHolder rowHolder = holder;

        //Zan点击事件处理
        holder.liked_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "Clicked zan!"+object.optString("comcount"));

                final ImageView v = (ImageView)view;
                final JSONObject json = object;
                // Type "1" likes and type "2" cancels. The choice depends on the iszan value at
                // click time, which onSuccess sets to the state the request asked for.
                String type = "1";

                if(json.optString("iszan").equals("1")) {
                    type = "2";
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("requestCommand", "OperationTalkZan");
                // The post id sits under a different key in each data type, matching the keys
                // chosen by dataType.
                if(dataType == 0) {
                    //主/关注动态
                    map.put("id", json.optString("id"));
                } else {
                    //其它动态
                    map.put("id", json.optString("talkid"));
                }
                map.put("userid", BraroRia.userId);
                map.put("type", type);
                map.put("sign", "1");

                // Only onSuccess is handled here. Any other outcome leaves iszan, zancount and the
                // views unchanged.
                CallApi.callApi(map, new CallApi.ApiResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A reply that finds the state it asked for already set, as after a second
                        // quick tap, changes nothing.
                        if(object.optString("iszan").equals("1".equals(map.get("type")) ? "1" : "0")) {
                            return;
                        }
                        // zancount must hold a decimal integer, because Integer.valueOf throws on
                        // an empty or non-numeric string. The list's own JSON object is updated,
                        // so the new state survives when the row is bound again. The views change
                        // only while the row still shows this post.
                        int newZanNum = Integer.valueOf(object.optString("zancount"));
                        // For example, if iszan is "1" and zancount is "3", the post ends with
                        // iszan "0" and zancount "2". A count of "0" stays at 0 rather than going
                        // negative.
                        if(object.optString("iszan").equals("1")) {
                            if(newZanNum > 0) {
                                newZanNum = newZanNum - 1;
                            }
                            try {
                                object.put("iszan", "0");
                                object.put("zancount", String.valueOf(newZanNum));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //修改成取消状态状态
							if(rowHolder.getPosition() == position) v.setImageResource(R.drawable.like_no);
                            Toast.makeText(context, R.string.dialogue_cancel_zan, Toast.LENGTH_SHORT).show();
                        } else {
                            // For example, if iszan is "0" and zancount is "3", the post ends with
                            // iszan "1" and zancount "4".
                            newZanNum = newZanNum + 1;
                            try {
                                object.put("iszan", "1");
                                object.put("zancount", String.valueOf(newZanNum));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
							if(rowHolder.getPosition() == position) v.setImageResource(R.drawable.like_yes);
                            Toast.makeText(context, R.string.dialogue_zan_success, Toast.LENGTH_SHORT).show();
                        }
                        // The count text is read back from the JSON object, so it shows the value
                        // just stored.
                        if(rowHolder.getPosition() == position) rowHolder.liked_nums.setText(object.optString("zancount"));
                    }
                });
            }
        });

        //Comment点击事件处理
        holder.commented_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Goto comment!"+object.optString("comcount"));
                // This records the views of the row being commented on, where other code holding
                // this adapter can reach them through the public fields.
                setCurrentViews(rowHolder.liked_logo, rowHolder.liked_nums, rowHolder.commented_nums);
                Intent intent = new Intent(context, FriendsCommentActivity.class);
                if(dataType == 0) {
                    //主状态/关注列表 动态
                    intent.putExtra("id", object.optString("id"));
                } else {
                    //用户指定动态
                    intent.putExtra("id", object.optString("talkid"));
                }
                intent.putExtra("type", "1");
                // The row index travels as a string and the request code is 0. The receiving
                // screen can use them to name the post that was commented on.
                intent.putExtra("dataIndex", String.valueOf(position));
                context.startActivityForResult(intent,0);
            }
        });

        // The raw createtime string is passed to DateUtil for a short display form.
        holder.comment_date.setText(DateUtil.convertDatetimeInShort(object.optString("createtime")));

        //填充图片
        if(dataType == 0) {
            //主动态/关注动态
            fillUserPostPicture(holder, imageLoader, object.optString("pic"));
        } else {
            //其它动态
            fillUserPostPicture(holder, imageLoader, object.optString("picstr"));
        }

        return view;
    }

    /**
     * Splits the comma-separated address list and lays the images out in up to three rows of
     * three. Rows and cells beyond the count are hidden, and every filled cell opens the image
     * viewer at its own index. For example, a count of 5 hides row 3 and cell 23, then fills cells
     * 22, 21, 13, 12 and 11 with pictures 4 down to 0.
     */
    private void fillUserPostPicture(ViewHolder holder, ImageLoader imageLoader, String pictureAddressInfo) {

        final String[] pictures = pictureAddressInfo.split(",");
        final String pictureAddress = pictureAddressInfo;
        int picCount = pictures.length;

        //根据图片地址数组长度进行显示控制
        if(pictureAddress.length() == 0) {
            // Splitting an empty string gives one empty element, so the length check is what turns
            // "no pictures" into 0.
            picCount = 0;
        }
        // All rows are made visible first because a recycled row may still have rows hidden by the
        // previous post.
        holder.imageRow3.setVisibility(View.VISIBLE);
        holder.imageRow2.setVisibility(View.VISIBLE);
        holder.imageRow1.setVisibility(View.VISIBLE);
        if(picCount <= 6) {
            holder.imageRow3.setVisibility(View.GONE);
        }
        if(picCount <= 3) {
            holder.imageRow2.setVisibility(View.GONE);
        }
        if(picCount == 0) {
            holder.imageRow1.setVisibility(View.GONE);
        } else {
            //进行第一行的显示控制
            switch (picCount) {
                // These cases fall through on purpose. A count of 1 hides cells 12 and 13, and a
                // count of 2 hides only cell 13.
                case 1:
                    //仅显示第一行第一列
                    holder.imageView12.setVisibility(View.INVISIBLE);
                case 2:
                    //仅显示第一行第二列
                    holder.imageView13.setVisibility(View.INVISIBLE);
                default:
                    //显示所有
                    break;
            }

            //进行第二行的显示控制
            switch (picCount) {
                // These cases fall through the same way for row 2: a count of 4 hides cells 22 and
                // 23, and a count of 5 hides only cell 23.
                case 4:
                    //仅显示第一列
                    holder.imageView22.setVisibility(View.INVISIBLE);
                case 5:
                    //仅显示第一、二列
                    holder.imageView23.setVisibility(View.INVISIBLE);
                default:
                    //显示所有
                    break;
            }

            //进行第三行的显示控制
            switch (picCount) {
                // Row 3 works the same way: a count of 7 hides cells 32 and 33, and a count of 8
                // hides only cell 33.
                case 7:
                    //仅显示第一列
                    holder.imageView32.setVisibility(View.INVISIBLE);
                case 8:
                    //仅显示第一、二列
                    holder.imageView33.setVisibility(View.INVISIBLE);
                default:
                    //显示所有
                    break;
            }

            //图片填充
            switch (picCount) {
                // Each case falls through to the next lower one, so a count of n fills cells for
                // pictures n-1 down to 0. Setting each filled cell VISIBLE undoes any INVISIBLE
                // left from a previous bind of this row.
                case 9:
                    imageLoader.displayImage(pictures[8], holder.imageView33);
                    holder.imageView33.setVisibility(View.VISIBLE);
                    // Each click listener passes the whole address string and its own fixed index,
                    // so the viewer gets every picture and opens on the one tapped.
                    holder.imageView33.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Image: " + pictures[8] + " clicked!");
                            openImageDetailActivity(pictureAddress, "8");
                        }
                    });
                case 8:
                    imageLoader.displayImage(pictures[7], holder.imageView32);
                    holder.imageView32.setVisibility(View.VISIBLE);
                    holder.imageView32.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Image: " + pictures[7] + " clicked!");
                            openImageDetailActivity(pictureAddress, "7");
                        }
                    });
                case 7:
                    imageLoader.displayImage(pictures[6], holder.imageView31);
                    holder.imageView31.setVisibility(View.VISIBLE);
                    holder.imageView31.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Image: " + pictures[6] + " clicked!");
                            openImageDetailActivity(pictureAddress, "6");
                        }
                    });
                case 6:
                    imageLoader.displayImage(pictures[5], holder.imageView23);
                    holder.imageView23.setVisibility(View.VISIBLE);
                    holder.imageView23.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Image: " + pictures[5] + " clicked!");
                            openImageDetailActivity(pictureAddress, "5");
                        }
                    });
                case 5:
                    imageLoader.displayImage(pictures[4], holder.imageView22);
                    holder.imageView22.setVisibility(View.VISIBLE);
                    holder.imageView22.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Image: " + pictures[4] + " clicked!");
                            openImageDetailActivity(pictureAddress, "4");
                        }
                    });
                case 4:
                    imageLoader.displayImage(pictures[3], holder.imageView21);
                    holder.imageView21.setVisibility(View.VISIBLE);
                    holder.imageView21.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Image: " + pictures[3] + " clicked!");
                            openImageDetailActivity(pictureAddress, "3");
                        }
                    });
                case 3:
                    imageLoader.displayImage(pictures[2], holder.imageView13);
                    holder.imageView13.setVisibility(View.VISIBLE);
                    holder.imageView13.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Image: " + pictures[2] + " clicked!");
                            openImageDetailActivity(pictureAddress, "2");
                        }
                    });
                case 2:
                    imageLoader.displayImage(pictures[1], holder.imageView12);
                    holder.imageView12.setVisibility(View.VISIBLE);
                    holder.imageView12.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Image: " + pictures[1] + " clicked!");
                            openImageDetailActivity(pictureAddress, "1");
                        }
                    });
                // This branch is reached directly for a count of 1, and through fall-through for
                // every count from 2 to 9.
                default:
                    //正常运行，默认最少有一张图
                    imageLoader.displayImage(pictures[0], holder.imageView11);
                    holder.imageView11.setVisibility(View.VISIBLE);
                    holder.imageView11.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Image: " + pictures[0] + " clicked!");
                            openImageDetailActivity(pictureAddress, "0");
                        }
                    });
            }
        }
    }

    @Override
    public void setDataList(List<JSONObject> list) {
        // This swaps in the new list and refreshes, which also reports an empty or filled state to
        // the listener.
        this.dataList = list;
        this.notifyDataSetChanged();
    }

    private void openImageDetailActivity(String imagesUrl, String currentIndex) {

        // A null index opens the first picture. Any other value must be a decimal integer, because
        // parseInt throws otherwise.
        if(currentIndex == null) {
            currentIndex = "0";
        }

        Intent intent = new Intent(context, ImageDetailActivity.class);
        // The viewer gets the addresses as an array, in the same order as the grid cells.
        intent.putExtra("IMAGE_URL_ARRAY", imagesUrl.split(","));
        intent.putExtra("IMAGE_POSITION", Integer.parseInt(currentIndex));
        context.startActivity(intent);
    }

    /**
     * This holds the views of one row plus the position it was last bound to. The position tells a
     * recycled row apart from a rebind of the same post.
     */
    private static class ViewHolder {
        ImageView comment_head_image;
        ImageView starImageView;
        ImageView liked_logo;
        ImageView commented_logo;

        ImageView imageView11;
        ImageView imageView12;
        ImageView imageView13;

        ImageView imageView21;
        ImageView imageView22;
        ImageView imageView23;

        ImageView imageView31;
        ImageView imageView32;
        ImageView imageView33;

        TextView comment_nickname;
        TextView comment_content;
        TextView liked_nums;
        TextView commented_nums;

        TextView comment_date;

        View imageRow1;
        View imageRow2;
        View imageRow3;

        /**
         * A new holder starts at 0. getView sets the real position right after creating it.
         */
        private int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * 绑定位置复用错位现象，数据重置
         */
        public void reset() {
            // Only the image contents go back to their defaults. Visibility and click listeners
            // are set again by every bind.
            comment_head_image.setImageResource(R.drawable.default_male);

            imageView11.setImageResource(R.drawable.ic_default);
            imageView12.setImageResource(R.drawable.ic_default);
            imageView13.setImageResource(R.drawable.ic_default);

            imageView21.setImageResource(R.drawable.ic_default);
            imageView22.setImageResource(R.drawable.ic_default);
            imageView23.setImageResource(R.drawable.ic_default);

            imageView31.setImageResource(R.drawable.ic_default);
            imageView32.setImageResource(R.drawable.ic_default);
            imageView33.setImageResource(R.drawable.ic_default);
        }
    }

    /**
     * @see AutoListBaseAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged() {
        // Observers are notified first so the list refreshes. The empty-state or content callbacks
        // run after that.
        super.notifyDataSetChanged();
        //数据为空时，显示容器提示图。
        if(null != listener) {
            // A null list and an empty list both count as having nothing to show.
            if(dataList == null || dataList.size() == 0) {
                listener.nothingShow(this);
            }
            //数据不为空，显示内容布局
            if(dataList != null && dataList.size() > 0) {
                listener.showNormal(this);
            }
        }
    }

}
