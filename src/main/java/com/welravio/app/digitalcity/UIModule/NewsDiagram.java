/*
 * Shows one cover image for a news item's picture set and opens an image browser on tap.
 * showImages makes the view visible, sets placeholder and error drawables, loads the first URL of
 * the array as the cover, and attaches a click handler that passes the whole array to
 * ImageBrowerActivity.
 */
package com.welravio.app.digitalcity.UIModule;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.diagram.ImageBrowerActivity;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

public class NewsDiagram extends LinearLayout {

    private String[] images;

    public NewsDiagram(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.layout_news_diagram, this);
    }

    public NewsDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_news_diagram, this);
    }

    /**
     * The click handler captures the images parameter, so calling showImages again replaces both
     * the cover and the array the browser will receive.
     */
    public void showImages(final String[] images) {
        this.setVisibility(View.VISIBLE);
        this.images = images;
        RoundNetworkImageView diagram = (RoundNetworkImageView) findViewById(R.id.iv_news_diagram_cover);
        diagram.setDefaultImageResId(R.drawable.content_image_test);
        diagram.setErrorImageResId(R.drawable.content_image_test);
        diagram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ImageBrowerActivity.class);
                intent.putExtra("INTENT_KEY_PARAM", images);
                getContext().startActivity(intent);
            }
        });
        ImageUtils.loadImage(diagram, images, 0);
    }
}
