/*
 * Shows one of three pages (loading, retry or the single content child) by matching each child's
 * id against mCurrentPage. The loading and retry views get ids 0 and 1 when they are built, and a
 * child with no id becomes the content page, id 2. showLoading, showRetry and showContent set the
 * page and call upDataView, which shows the matching child, hides the rest and brings the match to
 * the front. Tapping retry, when a listener is set, switches to loading before the listener is
 * called.
 */
package com.zallador.jzwebview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 基础加载布局
 */
public class BaseLoadingLayout extends FrameLayout {

    private final static int PAGE_LOADING = 0;
    private final static int PAGE_RETRY = 1;
    private final static int PAGE_CONTENT = 2;

    //当前页面状态
    private int mCurrentPage = PAGE_CONTENT;
    private Context mContext;
    private OnRetryClickListener onRetryClickListener;

    public BaseLoadingLayout(Context context) {
        super(context);
        initViews(context, null);
    }

    public BaseLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public BaseLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * The loading and retry views are added here, before any content child can be added, so they
     * always exist as the pages with ids 0 and 1.
     */
    private void initViews(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View loadingView = layoutInflater.inflate(R.layout.include_view_loading, this, false);
        View retryView = layoutInflater.inflate(R.layout.include_view_retry, this, false);
        loadingView.setId(PAGE_LOADING);
        retryView.setId(PAGE_RETRY);
        super.addView(loadingView);
        super.addView(retryView);
        //retryView 点击后触发重新获取接口
        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onRetryClickListener) {
                    showLoading(false);
                    onRetryClickListener.onRetryClickListener(v);
                }
            }
        });

        // The lookup searches this whole layout, so include_view_loading must contain
        // image_loading or Glide gets a null target.
        ImageView image= findViewById(R.id.image_loading);

        Glide.with(this).load(R.mipmap.ico_loading).into(image);

    }



    /**
     * When true, the loading page is drawn partly transparent and the content child stays visible
     * beneath it; only showLoading sets it.
     */
    private boolean isTran=false;
    //根据状态改变页面展示
    private void upDataView() {
        View topView = null; //会出现在顶部的view
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A content child added without an id is given id 2 here on the first update, so it
            // stays the content page afterwards.
            if (child.getId() == NO_ID)
                child.setId(PAGE_CONTENT);
            if (child.getId() == mCurrentPage) {
                if (child.getId() == PAGE_LOADING) {
                    // An alpha of 173 out of 255 leaves the background about 68% opaque, so the
                    // content shows through; the loading view needs a background or this call
                    // fails.
                    child.getBackground().setAlpha(!isTran ? 255 : 173);
                }
                child.setVisibility(View.VISIBLE);
                topView = child;
            } else {
                // Under the translucent loading page the content view (by id) stays visible.
                boolean isCheckchild = mCurrentPage == PAGE_LOADING && child.getId() == PAGE_CONTENT && isTran;

                child.setVisibility(isCheckchild ? View.VISIBLE : View.GONE);
            }
        }
        if (topView != null) {
            // bringToFront moves the child to the end of the child list.
            topView.bringToFront();
        }
    }

    public void showLoading(boolean translucent) {
        isTran=translucent;
        mCurrentPage = PAGE_LOADING;
        upDataView();
    }

    public void showRetry() {
        mCurrentPage = PAGE_RETRY;
        upDataView();
    }

    public void showContent() {
        mCurrentPage = PAGE_CONTENT;
        upDataView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loading and retry take two child slots, so more than three children means more than one
        // content view.
        if (getChildCount() > 3) {
            throw new IllegalStateException("BaseLoadingLayout必须且只能含有一个内容子视图");
        }
        upDataView();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }


    public interface OnRetryClickListener {
        void onRetryClickListener(View v);
    }

    public void setOnRetryClickListener(OnRetryClickListener onRetryClickListener) {
        this.onRetryClickListener = onRetryClickListener;
    }
}
