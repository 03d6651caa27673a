/*
 * Shows one image, given as a path in the intent, full screen in a zoomable TouchImageView, and
 * closes when that view reports back through the activity handler.
 */
package com.ixvera.launchersub.app.family.chat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.ui.view.TouchImageView;

/**
 * @Description: 查看选择的图片
 */
public class ShowPhotoActivity extends BaseActivity {
    public static final String INTENT_PATH = "intent_path";
    private TouchImageView touchIv;
    private String mPath;
    private HxHeadControll mHxHeadControll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no intent or an empty path, no layout is set and the screen backs out immediately.
        if (getIntent() == null) {
            onBackPressed();
        } else {
            mPath = getIntent().getStringExtra(INTENT_PATH);
            if (TextUtils.isEmpty(mPath)) {
                onBackPressed();
            } else {
                setContentView(R.layout.activity_show_photo);
                touchIv = (TouchImageView) findViewById(R.id.show_pic_view);
                touchIv.setPhotoHandler(getHandler());
                // The tag is set to 1, the same id passed to loadImage below, which marks the view
                // as the target of that load.
                touchIv.setTag(1);
                NewImageLoader.getInstance().loadImage(touchIv, mPath,1, new ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long id) {
                        imageView.setImageBitmap(imageBitmap);
                    }
                });
                mHxHeadControll = (HxHeadControll) findViewById(R.id.show_photo_head_ly);
                mHxHeadControll.setLeft(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                // The header is found and wired to back out but then hidden, so the image fills
                // the screen.
                mHxHeadControll.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void handleStateSendMessage(Message msg) {
        super.handleStateSendMessage(msg);
        switch (msg.what) {
            // Message 27 arrives through the handler given to touchIv in onCreate and closes the
            // screen.
            case 27:
                onBackPressed();
                finish();
                break;
        }
    }
}
