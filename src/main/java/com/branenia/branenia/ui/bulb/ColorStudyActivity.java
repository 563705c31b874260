/*
 * Builds a scrolling list of 361 colour swatches, one for each whole hue from 0 to 360, at full
 * saturation. Each swatch pairs the colour at full brightness with the same hue at 10% brightness.
 * initViews sets up the screen and attaches an anonymous BaseQuickAdapter that binds each
 * ColorSwatch to a row. It then fills the list, passes it through JSON.toJSONString to AppLogger,
 * and hands it to the adapter with setNewData.
 */
package com.branenia.branenia.ui.bulb;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.logging.util.AppLogger;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ColorStudyActivity extends MBaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_change_channel_name);

        getTitleLayout().setTitle("Color");

        BaseQuickAdapter<ColorSwatch, BaseViewHolder> adapter = new BaseQuickAdapter<ColorSwatch, BaseViewHolder>(R.layout.item_color_pallete) {
            @Override
            protected void convert(BaseViewHolder holder, ColorSwatch item) {
                bindSwatch(holder,item);
            }
            protected void bindSwatch(BaseViewHolder holder, ColorSwatch colorSwatch){
                // The hue goes in as its decimal text, and each colour fills one block.
                holder.setText(R.id.tv_hue,colorSwatch.hue+"");
                holder.setBackgroundColor(R.id.color_block1,colorSwatch.brightColor);
                holder.setBackgroundColor(R.id.color_block2,colorSwatch.darkColor);
                // strip the alpha channel to show the RGB value
                holder.setText(R.id.tv_r1,String.format("%06x",(colorSwatch.brightColor- 0xff000000)));
                // This is the same alpha removal for the dark colour. For example, bright red at
                // hue 0 is 0xffff0000; minus 0xff000000 that leaves 0xff0000, which %06x prints as
                // "ff0000".
                holder.setText(R.id.tv_r2,String.format("%06x",(colorSwatch.darkColor- 0xff000000)));
            }


        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // one swatch per hue degree, at full and at 10% brightness
        float[] hsv = {0.0f,1.0f,1.0f};
        List<ColorSwatch> swatches = new ArrayList<>();
        // The bound is inclusive, so the list has 361 rows, for hues 0 through 360.
        for(int i=0;i<=360;i++){
            hsv[0] = i;
            // The hsv array is reused across passes, so brightness must be set back to 1.0 here;
            // the previous pass left it at 0.1.
            hsv[2] = 1.0f;
            int brightColor = Color.HSVToColor(hsv);
            hsv[2] = 0.1f;
            int darkColor = Color.HSVToColor(hsv);
            swatches.add( new ColorSwatch(i,brightColor,darkColor));
        }
        AppLogger.log(JSON.toJSONString(swatches));
        adapter.setNewData(swatches);
    }

    /**
     * ColorSwatch is a non-static inner holder with one hue and two ARGB ints. The adapter reads
     * its fields directly.
     */
    class ColorSwatch{
        ColorSwatch(int hue , int brightColor , int darkColor){
            this.hue = hue;
            this.brightColor = brightColor;
            this.darkColor = darkColor;
        }

        int hue;
        int brightColor;
        int darkColor;
    }
}
