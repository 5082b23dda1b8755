/*
 * Lets the user pick photos from a folder image list passed in as the "dataList" extra. Each tap
 * toggles the item's selected flag and mirrors the choice in tmpDataList. The done button turns
 * the picks into maps keyed "img" holding each image path, returns them as the "photos" extra with
 * RESULT_OK, and closes the screen.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.braroria.app.adapter.ShowFolderPhotoAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowFolderPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    //相册展示grid
    private GridView photoGrid;
    //相册adapter
    private ShowFolderPhotoAdapter myAdapter;
    //显示数据集合
    private List<ImageItem> dataList;
    //临时存储被选中的照片
    private List<ImageItem> tmpDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_folder_photo);

        photoGrid = (GridView) findViewById(R.id.show_folder_photo_grid);
        //得到跳转到该Activity时传过来的Intent
        Intent intent = getIntent();
        //获取传过来的数据集合
        dataList = (List<ImageItem>) intent.getSerializableExtra("dataList");
        myAdapter = new ShowFolderPhotoAdapter(this, dataList, imageLoader);
        photoGrid.setAdapter(myAdapter);

        photoGrid.setOnItemClickListener(this);
        tmpDataList = new ArrayList<>();
        //设置选中照片完成的点击事件
        mBtnFn.setVisibility(View.VISIBLE);
        mBtnFn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //定义一个List集合，用来存储要返回给Activity的数据
                List<Map<String, Object>> displayData = new ArrayList<Map<String, Object>>();
                Map<String, Object> map;
                // Paths come out in the order the photos were selected, not grid order, because
                // each selection is appended to tmpDataList.
                for (ImageItem imageItem : tmpDataList) {
                    map = new HashMap<String, Object>();
                    map.put("img", imageItem.imagePath);
                    displayData.add(map);
                }
                //声明一个Intent用来封装返回给Activity的数据
                Intent intent = new Intent(getApplicationContext(), AddCommentActivity.class);
                //放入数据
                intent.putExtra("photos", (Serializable) displayData);
                // The intent serves only as result data for the caller's onActivityResult; the
                // class it names is not launched.
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageItem item = dataList.get(position);
        if (item.isSelected()) {
            item.setSelected(false);
            // Deselecting drops the entry, so selecting it again appends it at the end of the
            // returned order.
            tmpDataList.remove(dataList.get(position));
        } else {
            item.setSelected(true);
            tmpDataList.add(dataList.get(position));
        }
        // Redraws the grid so the changed selection mark shows.
        myAdapter.notifyDataSetChanged();
    }
}
