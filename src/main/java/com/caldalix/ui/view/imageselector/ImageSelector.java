package com.caldalix.ui.view.imageselector;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of picked images followed by an "add" slot (while fewer than MAX_COUNT are picked).
 * Tapping a slot hands its bean to mOnImageClickListener; the host picks an image into the bean
 * and calls loadItemImage(bean) to show it. Java, so that Kotlin callers can use both the
 * property form (mList, mOnImageClickListener, images) and the getter/setter form.
 */
public class ImageSelector extends RecyclerView {

    public static final int MAX_COUNT = 9;
    private static final int SPAN_COUNT = 3;

    public interface OnImageClickListener {
        void onImageClick(ImageBean bean);
    }

    private final List<ImageBean> mList = new ArrayList<>();
    private ImageBean mAddBean = new ImageBean();
    private OnImageClickListener mOnImageClickListener;

    public ImageSelector(@NonNull Context context) {
        this(context, null);
    }

    public ImageSelector(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        setAdapter(new SlotAdapter());
    }

    /** The picked images, in order, without the add slot. */
    public List<ImageBean> getMList() {
        return mList;
    }

    /** Server paths of the picked images that have been uploaded. */
    public List<String> getImages() {
        List<String> images = new ArrayList<>();
        for (ImageBean bean : mList) {
            if (!bean.getRemotePath().isEmpty()) images.add(bean.getRemotePath());
        }
        return images;
    }

    public OnImageClickListener getMOnImageClickListener() {
        return mOnImageClickListener;
    }

    public void setMOnImageClickListener(OnImageClickListener listener) {
        mOnImageClickListener = listener;
    }

    /**
     * Shows bean's image. When bean was the add slot it joins the picked images and a new add slot
     * follows.
     */
    public void loadItemImage(ImageBean bean) {
        if (bean == mAddBean) {
            mList.add(bean);
            mAddBean = new ImageBean();
        }
        getAdapter().notifyDataSetChanged();
    }

    private class SlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Square slots: as high as they are wide.
            ImageView imageView = new ImageView(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            int margin = (int) (4 * parent.getResources().getDisplayMetrics().density);
            GridLayoutManager.LayoutParams params = new GridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ImageBean bean = position < mList.size() ? mList.get(position) : mAddBean;
            ImageView imageView = (ImageView) holder.itemView;
            if (bean == mAddBean) {
                Glide.with(imageView).clear(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setBackgroundColor(0xFFEEEEEE);
                imageView.setImageResource(android.R.drawable.ic_input_add);
                imageView.setContentDescription("添加图片");
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(0);
                imageView.setContentDescription(null);
                Glide.with(imageView).load(new File(bean.getPath())).into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClickListener != null) mOnImageClickListener.onImageClick(bean);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size() < MAX_COUNT ? mList.size() + 1 : mList.size();
        }
    }
}
